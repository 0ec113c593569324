// Stand-in for the host: a chunk position.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
	public static long pack(int x, int z) {
		return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
	}

	public long pack() {
		return pack(x, z);
	}

	public int getMinBlockX() {
		return x << 4;
	}

	public int getMinBlockZ() {
		return z << 4;
	}
}
