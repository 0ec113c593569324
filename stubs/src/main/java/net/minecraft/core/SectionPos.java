// Stand-in for the host: the position of a 16-block cube section.
package net.minecraft.core;

public record SectionPos(int x, int y, int z) {
	public static int sectionToBlockCoord(int section) {
		return section << 4;
	}

	public static int blockToSectionCoord(int block) {
		return block >> 4;
	}
}
