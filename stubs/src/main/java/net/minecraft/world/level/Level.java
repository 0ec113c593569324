// Stand-in for the host: a dimension's loaded chunks.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class Level {
	public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(Identifier.parse("dimension"), Identifier.parse("overworld"));
	protected final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
	private final ResourceKey<Level> dimension;

	protected Level(ResourceKey<Level> dimension) {
		this.dimension = dimension;
	}

	public boolean isClientSide() {
		return !(this instanceof ServerLevel);
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	public LevelChunk getChunk(int x, int z) {
		return chunks.get(ChunkPos.pack(x, z));
	}

	public LevelChunk getChunk(BlockPos pos) {
		return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
	}

	public BlockState getBlockState(BlockPos pos) {
		// Needs a loaded chunk and y within its sections; the game's level answers void air
		// outside the build height.
		return getChunk(pos).getBlockState(pos);
	}

	public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
		return new BlockPos(pos.getX(), getChunk(pos).getHeight(type, pos.getX(), pos.getZ()) + 1, pos.getZ());
	}

	public Holder<Biome> getBiome(BlockPos pos) {
		// Takes the cell straight from block >> 2; the game's biome manager also jitters positions
		// across neighbouring cells by seed.
		return getChunk(pos).getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
	}
}
