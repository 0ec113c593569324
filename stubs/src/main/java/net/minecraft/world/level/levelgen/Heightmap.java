// Stand-in for the host: height scans.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
	public enum Types {
		MOTION_BLOCKING_NO_LEAVES;

		public boolean isOpaque(BlockState state) {
			// Real check also needs motion blocking or fluid.
			return state.getBlock() != Blocks.AIR && !BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().endsWith("_leaves");
		}
	}
}
