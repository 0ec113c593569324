// Stand-in for the host: leaf colours.
package net.minecraft.world.level;

public class FoliageColor {
	public static final int FOLIAGE_DEFAULT = 0xFF48B518;
}
