// Stand-in for the host: a model's JSON.
package net.minecraft.client.resources.model;

import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.resources.Identifier;

public record UnbakedModel(TextureSlots.Data textureSlots, Identifier parent) {
}
