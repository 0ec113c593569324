// Stand-in for the host: block tints.
package net.minecraft.client.color.block;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
	/**
	 * Oak's tint is fixed here; the game's follows biome.
	 */
	private final Map<Block, BlockTintSource> sources = Map.of(
			Blocks.OAK_LEAVES, state -> 0xFF48B518,
			Blocks.BIRCH_LEAVES, state -> 0xFF80A755,
			Blocks.SPRUCE_LEAVES, state -> 0xFF619961);

	public BlockTintSource getTintSource(BlockState state, int tintIndex) {
		return sources.get(state.getBlock());
	}
}
