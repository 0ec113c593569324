// Stand-in for the host: what a model reads of the level around the block it draws.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockAndTintGetter {
	BlockState getBlockState(BlockPos pos);
}
