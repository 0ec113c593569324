// Stand-in for the host: an ARGB image over java.awt.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
	private BufferedImage image;

	public NativeImage(int width, int height, boolean clear) {
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	public static NativeImage read(InputStream in) throws IOException {
		NativeImage result = new NativeImage(1, 1, false);
		result.image = ImageIO.read(in);
		return result;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public int getPixel(int x, int y) {
		return image.getRGB(x, y);
	}

	public void setPixel(int x, int y, int argb) {
		image.setRGB(x, y, argb);
	}

	public void writeToFile(Path file) throws IOException {
		ImageIO.write(image, "png", file.toFile());
	}

	/**
	 * Does nothing here, unlike the game's NativeImage, whose close frees native memory.
	 */
	public void close() {
	}
}
