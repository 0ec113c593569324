// Stand-in for the host: a level as models see it.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockAndTintGetter {
	BlockState getBlockState(BlockPos pos);
}
