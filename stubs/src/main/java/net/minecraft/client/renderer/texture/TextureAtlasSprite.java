// Stand-in for the host: a sprite placed in a texture atlas.
package net.minecraft.client.renderer.texture;

public record TextureAtlasSprite(SpriteContents contents) {
	@Override
	public String toString() {
		return contents.name().toString();
	}
}
