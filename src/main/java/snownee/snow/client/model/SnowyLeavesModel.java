/*
 * Wraps the baked model of a supported block and rewrites its quads per position. It asks
 * SnowyLeaves for the snow level at the block, and if that level's intensity is above zero, it
 * rebuilds each up or side quad on the matching generated sprite from the block atlas. The
 * particle icon goes through SnowyLeaves too, so break particles can show snow. The wrapped model
 * is asked for every result first, so its quads and particle are always the fallback.
 */
package snownee.snow.client.model;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

import snownee.snow.client.SnowyLeaves;

/**
 * Draws a supported block with the snowy sprites of its snow level: top on the up face, side on the
 * four side faces. The down face, and faces without a generated sprite, keep the original.
 */
public class SnowyLeavesModel implements BlockStateModel {

	private final BlockStateModel wrapped;
	private final Block block;

	public SnowyLeavesModel(BlockStateModel wrapped, Block block) {
		this.wrapped = wrapped;
		this.block = block;
	}

	@Override
	public List<BakedQuad> getQuads(BlockAndTintGetter level, BlockPos pos, BlockState state) {
		List<BakedQuad> quads = wrapped.getQuads(level, pos, state);
		int snowLevel = SnowyLeaves.snowLevel(level, pos, state);
		// Zero or negative intensity returns the original quads untouched. For example, a level
		// whose configured intensity is 0 draws plain leaves even though a snow state is stored.
		if (SnowyLeaves.intensityForLevel(snowLevel) <= 0) {
			return quads;
		}
		// Each quad is mapped on its own, so a face whose texture has no generated sprite keeps
		// the original while the other faces turn snowy.
		return quads.stream().map(quad -> {
			TextureAtlasSprite sprite = quad.direction() == Direction.DOWN ? null : snowySprite(quad.sprite(), quad.direction() != Direction.UP, snowLevel);
			// A null here comes either from the down face or from an atlas miss. Only the sprite
			// and the face direction are passed into the new quad.
			return sprite == null ? quad : new BakedQuad(sprite, quad.direction());
		}).toList();
	}

	@Override
	public TextureAtlasSprite particleIcon() {
		// Without a position there is no snow level to read, so the plain particle is used.
		return wrapped.particleIcon();
	}

	@Override
	public TextureAtlasSprite particleIcon(BlockAndTintGetter level, BlockPos pos, BlockState state) {
		// SnowyLeaves picks the snowy particle for this position and state; null falls back to the
		// wrapped model's positional particle.
		TextureAtlasSprite sprite = SnowyLeaves.particleSprite(pos, state);
		return sprite != null ? sprite : wrapped.particleIcon(level, pos, state);
	}

	// The top variant of the particle texture, if one was generated.
	public TextureAtlasSprite particleSprite(int level) {
		// Always asks for the top variant (side is false), and returns the plain particle when
		// none was generated, so this never gives null.
		TextureAtlasSprite sprite = snowySprite(wrapped.particleIcon(), false, level);
		return sprite != null ? sprite : wrapped.particleIcon();
	}

	private @Nullable TextureAtlasSprite snowySprite(TextureAtlasSprite base, boolean side, int level) {
		// The sprite id is built by SnowyLeaves from this block, the base texture name, the face
		// kind and the level. The atlas gives null for an id that was not generated, which every
		// caller treats as keep the original.
		return Minecraft.getInstance().getModelManager().getAtlas(TextureAtlas.LOCATION_BLOCKS)
				.getSprite(SnowyLeaves.snowySprite(block, base.contents().name(), side, level));
	}

}
