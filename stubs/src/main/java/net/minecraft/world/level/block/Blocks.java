// Stand-in for the host: a few of the game's blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Blocks {
	public static final Block AIR = register("air");
	public static final Block STONE = register("stone");
	/**
	 * Plain Block here; the game's leaves have many block states.
	 */
	public static final Block OAK_LEAVES = register("oak_leaves");
	public static final Block BIRCH_LEAVES = register("birch_leaves");
	public static final Block SPRUCE_LEAVES = register("spruce_leaves");
	public static final Block CHERRY_LEAVES = register("cherry_leaves");

	private static Block register(String name) {
		return BuiltInRegistries.BLOCK.register(Identifier.parse(name), new Block());
	}

	public static void bootstrap() {
	}
}
