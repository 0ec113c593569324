// Stand-in for the host: a block position.
package net.minecraft.core;

public record BlockPos(int getX, int getY, int getZ) {
	public static long asLong(int x, int y, int z) {
		return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | y & 0xFFF;
	}

	public static BlockPos of(long packed) {
		return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
	}

	public BlockPos atY(int y) {
		return new BlockPos(getX, y, getZ);
	}

	public long asLong() {
		return asLong(getX, getY, getZ);
	}
}
