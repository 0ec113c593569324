// Stand-in for the host: a texture of the block atlas.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

public record Material(Identifier sprite) {
}
