// Stand-in for the host: a section position.
package net.minecraft.core;

public record SectionPos(int x, int y, int z) {
	public static int sectionToBlockCoord(int section) {
		return section << 4;
	}

	public static int blockToSectionCoord(int block) {
		return block >> 4;
	}
}
