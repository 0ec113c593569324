// Stand-in for the host: the size of one frame of a texture.
package net.minecraft.client.resources.metadata.animation;

public record FrameSize(int width, int height) {
}
