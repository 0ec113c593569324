// Stand-in for the host: the image and metadata of a sprite.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.resources.metadata.animation.AnimationMetadataSection;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.client.resources.metadata.texture.TextureMetadataSection;
import net.minecraft.resources.Identifier;

public record SpriteContents(Identifier name, FrameSize size, NativeImage originalImage, Optional<AnimationMetadataSection> animation, List<?> additionalMetadata, Optional<TextureMetadataSection> textureMetadata) {
}
