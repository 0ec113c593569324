// Stand-in for the host: square animation frames.
package net.minecraft.client.resources.metadata.animation;

import com.google.gson.JsonObject;

import net.minecraft.server.packs.metadata.MetadataSectionType;

public record AnimationMetadataSection(JsonObject json) {
	public static final MetadataSectionType<AnimationMetadataSection> TYPE = new MetadataSectionType<>("animation", AnimationMetadataSection::new);

	public FrameSize calculateFrameSize(int width, int height) {
		// Frame width and height from the JSON are ignored here; the game uses them when set and
		// falls back to this square only otherwise.
		int size = Math.min(width, height);
		return new FrameSize(size, size);
	}
}
