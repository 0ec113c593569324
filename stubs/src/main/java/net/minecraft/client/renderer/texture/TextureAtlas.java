// Stand-in for the host: a texture atlas, its sprites by id.
package net.minecraft.client.renderer.texture;

import java.util.Map;

import net.minecraft.resources.Identifier;

public record TextureAtlas(Map<Identifier, TextureAtlasSprite> sprites) {
	public static final Identifier LOCATION_BLOCKS = Identifier.parse("textures/atlas/blocks.png");

	public TextureAtlasSprite getSprite(Identifier id) {
		// An id with no sprite gives null in this stub, unlike the game's atlas, which returns its
		// missing-texture sprite.
		return sprites.get(id);
	}
}
