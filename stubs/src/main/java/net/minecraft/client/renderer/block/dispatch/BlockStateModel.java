// Stand-in for the host: the baked model of a block state.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockStateModel {
	List<BakedQuad> getQuads(BlockAndTintGetter level, BlockPos pos, BlockState state);

	TextureAtlasSprite particleIcon();

	default TextureAtlasSprite particleIcon(BlockAndTintGetter level, BlockPos pos, BlockState state) {
		return particleIcon();
	}
}
