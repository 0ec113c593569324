// Stand-in for the host: a chunk loaded in a level.
package net.minecraft.world.level.chunk;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class LevelChunk extends ChunkAccess {
	private final Level level;

	public LevelChunk(Level level, ChunkPos pos, Holder<Biome> biome) {
		// Always five sections here; the real count follows the level's height.
		super(pos, biome, Stream.generate(LevelChunkSection::new).limit(5).toArray(LevelChunkSection[]::new));
		this.level = level;
	}

	public LevelChunk(Level level, LevelChunk blocks) {
		super(blocks.pos, blocks.biome, blocks.sections);
		this.level = level;
	}

	public Level getLevel() {
		return level;
	}
}
