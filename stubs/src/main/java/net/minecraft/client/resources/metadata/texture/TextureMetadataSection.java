// Stand-in for the host: texture metadata.
package net.minecraft.client.resources.metadata.texture;

import com.google.gson.JsonObject;

import net.minecraft.server.packs.metadata.MetadataSectionType;

/**
 * Raw JSON; the game parses fields.
 */
public record TextureMetadataSection(JsonObject json) {
	public static final MetadataSectionType<TextureMetadataSection> TYPE = new MetadataSectionType<>("texture", TextureMetadataSection::new);
}
