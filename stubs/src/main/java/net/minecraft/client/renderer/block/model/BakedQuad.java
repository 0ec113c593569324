// Stand-in for the host: one face of a baked model.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public record BakedQuad(TextureAtlasSprite sprite, Direction direction) {
}
