// Stand-in for the host: the animation section of a texture's metadata; a size of 0 is unset.
package net.minecraft.client.resources.metadata.animation;

import net.minecraft.server.packs.metadata.MetadataSectionType;

public record AnimationMetadataSection(int frameWidth, int frameHeight) {
	public static final MetadataSectionType<AnimationMetadataSection> TYPE = new MetadataSectionType<>("animation",
			json -> new AnimationMetadataSection(json.has("width") ? json.get("width").getAsInt() : 0, json.has("height") ? json.get("height").getAsInt() : 0));

	// Without a set size the frames are squares as wide as the smaller side of the image.
	public FrameSize calculateFrameSize(int width, int height) {
		if (frameWidth > 0 || frameHeight > 0) {
			return new FrameSize(frameWidth > 0 ? frameWidth : width, frameHeight > 0 ? frameHeight : height);
		}
		int size = Math.min(width, height);
		return new FrameSize(size, size);
	}
}
