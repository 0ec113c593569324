// Stand-in for the host: what a model bake yields.
package net.minecraft.client.resources.model;

import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public final class ModelBakery {
	public record BakingResult(Map<BlockState, BlockStateModel> blockStateModels) {
	}
}
