/*
 * Tracks a snow level from 0 to MAX_STATE for each supported block position in a chunk, stored as
 * a chunk data attachment. On server levels, reads go through states(), which checks the level's
 * pending map before the attachment. set() copies the attachment's map into a pending entry and
 * edits that copy; flushPending later writes every pending entry back as a fresh attachment and
 * empties the map. Supported blocks come from registry ids filtered by the config's regex lists
 * and are cached until invalidated. initializeChunk seeds new chunks from the surface biome's
 * precipitation, temperature and downfall.
 */
package snownee.snow;

import it.unimi.dsi.fastutil.longs.Long2ByteMap;
import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jspecify.annotations.Nullable;

import snownee.snow.util.CommonProxy;

public final class SnowAccumulation {

	public static final int MAX_STATE = SnowAccumulationData.MAX_STATE;

	private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS = DeferredRegister.create(
			NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
			"snowrealmagic");

	/**
	 * The attachment defaults to EMPTY, is saved under a "states" field and is synced with the
	 * stream codec.
	 */
	public static final DeferredHolder<AttachmentType<?>, AttachmentType<SnowAccumulationData>> CHUNK_DATA = ATTACHMENTS.register(
			"snow_accumulation",
			() -> AttachmentType.builder(() -> SnowAccumulationData.EMPTY)
					.serialize(SnowAccumulationData.CODEC.fieldOf("states"))
					.sync(SnowAccumulationData.STREAM_CODEC)
					.build());

	/**
	 * The level itself is cast to this interface, so every level passed to states, pending or
	 * flushPending must implement it or the cast throws; keys are packed chunk positions.
	 */
	public interface PendingHolder {
		Long2ObjectMap<@Nullable Pending> srm$pendingSnow();
	}

	/**
	 * Keeps the chunk so flushPending can write the map back without looking the chunk up again;
	 * states is a mutable copy, not the attachment's map.
	 */
	public record Pending(LevelChunk chunk, Long2ByteOpenHashMap states) {
	}

	/**
	 * Volatile so the unlocked read in supportedBlocks sees a fully built set published by another
	 * thread.
	 */
	private static volatile @Nullable Set<Block> supportedBlocksCache;

	private SnowAccumulation() {
	}

	public static void init() {
	}

	public static void register(IEventBus eventBus) {
		ATTACHMENTS.register(eventBus);
	}

	public static @Nullable SnowAccumulationData getData(ChunkAccess chunk) {
		return chunk.getExistingDataOrNull(CHUNK_DATA);
	}

	/**
	 * Double-checked locking: the fast path skips the lock, and the second read under the lock
	 * ensures only one thread builds the set.
	 */
	public static Set<Block> supportedBlocks() {
		Set<Block> cache = supportedBlocksCache;
		if (cache != null) {
			return cache;
		}
		synchronized (SnowAccumulation.class) {
			cache = supportedBlocksCache;
			if (cache == null) {
				cache = buildSupportedBlocks();
				supportedBlocksCache = cache;
			}
		}
		return cache;
	}

	/**
	 * The next supportedBlocks call rebuilds the set from the config lists as they are then.
	 */
	public static void invalidateSupportedBlocks() {
		supportedBlocksCache = null;
	}

	private static Set<Block> buildSupportedBlocks() {
		List<Pattern> whitelist = compilePatterns(SnowCommonConfig.supportedBlockWhitelist);
		List<Pattern> blacklist = compilePatterns(SnowCommonConfig.supportedBlockBlacklist);
		Set<Block> blocks = new HashSet<>();
		for (Block block : BuiltInRegistries.BLOCK) {
			Identifier id = BuiltInRegistries.BLOCK.getKey(block);
			// A block is kept only if some whitelist pattern matches its id and no blacklist
			// pattern does, so an empty whitelist admits no blocks.
			if (!matches(whitelist, id) || matches(blacklist, id)) {
				continue;
			}
			blocks.add(block);
		}
		return Set.copyOf(blocks);
	}

	private static List<Pattern> compilePatterns(List<String> regexes) {
		List<Pattern> patterns = new ArrayList<>(regexes.size());
		for (String regex : regexes) {
			// Blank entries are skipped, and a bad regex is logged and dropped rather than failing
			// the whole build.
			if (regex.isBlank()) {
				continue;
			}
			try {
				patterns.add(Pattern.compile(regex));
			} catch (PatternSyntaxException e) {
				SnowRealMagic.LOGGER.warn("Invalid block regex '{}' in config", regex, e);
			}
		}
		return patterns;
	}

	private static boolean matches(List<Pattern> patterns, Identifier id) {
		String value = id.toString();
		for (Pattern pattern : patterns) {
			// matches() needs the whole id to match, e.g. "minecraft:.*_leaves" accepts
			// "minecraft:oak_leaves" but "oak_leaves" alone would not.
			if (pattern.matcher(value).matches()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isSupported(BlockState state) {
		return supportedBlocks().contains(state.getBlock());
	}

	public static int defaultIntensityForLevel(int level) {
		// Maps a level to a percentage, e.g. with MAX_STATE 8 level 4 gives round(4*100/8) = 50,
		// level 12 clamps to 8 and gives 100, and -1 gives 0.
		return Math.round(Mth.clamp(level, 0, MAX_STATE) * 100f / MAX_STATE);
	}

	public static int get(ChunkAccess chunk, BlockPos pos) {
		Long2ByteMap states = states(chunk);
		return states == null ? 0 : states.get(pos.asLong());
	}

	public static boolean isEmpty(LevelChunk chunk) {
		Long2ByteMap states = states(chunk);
		return states == null || states.isEmpty();
	}

	private static @Nullable Long2ByteMap states(ChunkAccess chunk) {
		// Staged changes exist only on server levels; client chunks read the synced attachment
		// directly.
		if (chunk instanceof LevelChunk levelChunk && levelChunk.getLevel() instanceof ServerLevel level) {
			Pending pending = ((PendingHolder) level).srm$pendingSnow().get(levelChunk.getPos().pack());
			if (pending != null) {
				return pending.states();
			}
		}
		SnowAccumulationData data = getData(chunk);
		return data == null ? null : data.states();
	}

	// Changes are staged in the level's pending map until flushPending writes them to the chunk.
	public static void set(LevelChunk chunk, BlockPos pos, int state) {
		// Returning early when the value is unchanged avoids creating a pending entry for a chunk
		// that doesn't change.
		state = Mth.clamp(state, 0, MAX_STATE);
		if (get(chunk, pos) == state) {
			return;
		}
		Pending pending = pending(chunk);
		// Zero is stored as an absent key, so a chunk with no snow ends with an empty map and
		// flushPending removes its attachment.
		if (state <= 0) {
			pending.states().remove(pos.asLong());
		} else {
			pending.states().put(pos.asLong(), (byte) state);
		}
	}

	private static Pending pending(LevelChunk chunk) {
		Long2ObjectMap<@Nullable Pending> pending = ((PendingHolder) chunk.getLevel()).srm$pendingSnow();
		long chunkPos = chunk.getPos().pack();
		Pending entry = pending.get(chunkPos);
		if (entry == null) {
			SnowAccumulationData data = getData(chunk);
			// The attachment's map is a read-only view, so edits need this copy.
			entry = new Pending(chunk, data == null ? new Long2ByteOpenHashMap() : new Long2ByteOpenHashMap(data.states()));
			pending.put(chunkPos, entry);
		}
		return entry;
	}

	public static void flushPending(ServerLevel level) {
		Long2ObjectMap<@Nullable Pending> pending = ((PendingHolder) level).srm$pendingSnow();
		if (pending.isEmpty()) {
			return;
		}
		for (Long2ObjectMap.Entry<Pending> entry : pending.long2ObjectEntrySet()) {
			Pending chunkData = entry.getValue();
			Long2ByteOpenHashMap states = chunkData.states();
			LevelChunk chunk = chunkData.chunk();
			// An empty map removes the attachment instead of storing an empty one; markUnsaved
			// makes the chunk get saved with the change.
			if (states.isEmpty()) {
				chunk.removeData(CHUNK_DATA);
			} else {
				chunk.setData(CHUNK_DATA, SnowAccumulationData.wrap(states));
			}
			chunk.markUnsaved();
		}
		// Clearing afterwards makes later reads fall back to the attachments just written.
		pending.clear();
	}

	/**
	 * At MAX_STATE the clamp in set keeps the value equal, so this becomes a no-op.
	 */
	public static void increase(LevelChunk chunk, BlockPos pos) {
		set(chunk, pos, get(chunk, pos) + 1);
	}

	public static void clear(LevelChunk chunk, BlockPos pos) {
		set(chunk, pos, 0);
	}

	/**
	 * Runs only on the server with the config option on, and only for chunks without the
	 * attachment. A first pass marks the columns that hold any supported block, so heightmap and
	 * biome lookups happen once per column and not once per block.
	 */
	public static void initializeChunk(LevelChunk chunk) {
		Level level = chunk.getLevel();
		if (level.isClientSide() || !SnowCommonConfig.initialSnowOnLeaves) {
			return;
		}
		if (chunk.hasData(CHUNK_DATA)) {
			return;
		}
		ChunkPos chunkPos = chunk.getPos();
		boolean[] columnsWithBlocks = new boolean[256]; // index = x | (z << 4)
		boolean found = false;
		for (int sectionIndex = 0; sectionIndex < chunk.getSectionsCount(); sectionIndex++) {
			LevelChunkSection section = chunk.getSection(sectionIndex);
			// maybeHas checks the section palette, letting sections without a supported block skip
			// the 4096-block scan.
			if (!section.maybeHas(SnowAccumulation::isSupported)) {
				continue;
			}
			for (int y = 0; y < 16; y++) {
				for (int z = 0; z < 16; z++) {
					for (int x = 0; x < 16; x++) {
						if (isSupported(section.getBlockState(x, y, z))) {
							columnsWithBlocks[x | (z << 4)] = true;
							found = true;
						}
					}
				}
			}
		}
		if (!found) {
			return;
		}
		int minY = chunk.getMinY();
		int maxY = chunk.getMaxY();
		int[] columnStates = new int[256];
		for (int z = 0; z < 16; z++) {
			for (int x = 0; x < 16; x++) {
				if (!columnsWithBlocks[x | (z << 4)]) {
					continue;
				}
				int worldX = chunkPos.getMinBlockX() + x;
				int worldZ = chunkPos.getMinBlockZ() + z;
				// The heightmap ignores leaves, so the sample point is below any canopy; clamping
				// keeps it inside the chunk's height range.
				int surfaceY = Mth.clamp(chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, worldX, worldZ), minY, maxY);
				// QuartPos converts block coordinates to the 4-block cells that biomes are stored
				// in.
				Holder<Biome> biome = chunk.getNoiseBiome(QuartPos.fromBlock(worldX), QuartPos.fromBlock(surfaceY), QuartPos.fromBlock(worldZ));
				columnStates[x | (z << 4)] = initialSnowState(level, biome, worldX, surfaceY, worldZ);
			}
		}
		Long2ByteOpenHashMap states = new Long2ByteOpenHashMap();
		for (int sectionIndex = 0; sectionIndex < chunk.getSectionsCount(); sectionIndex++) {
			LevelChunkSection section = chunk.getSection(sectionIndex);
			if (!section.maybeHas(SnowAccumulation::isSupported)) {
				continue;
			}
			// World y of the section's bottom, e.g. section y -4 gives -64.
			int baseY = SectionPos.sectionToBlockCoord(chunk.getSectionYFromSectionIndex(sectionIndex));
			for (int y = 0; y < 16; y++) {
				for (int z = 0; z < 16; z++) {
					for (int x = 0; x < 16; x++) {
						if (!isSupported(section.getBlockState(x, y, z))) {
							continue;
						}
						// Every supported block in a column gets the same state, whatever its
						// height.
						int state = columnStates[x | (z << 4)];
						if (state > 0) {
							states.put(BlockPos.asLong(chunkPos.getMinBlockX() + x, baseY + y, chunkPos.getMinBlockZ() + z), (byte) state);
						}
					}
				}
			}
		}
		if (!states.isEmpty()) {
			chunk.setData(CHUNK_DATA, SnowAccumulationData.wrap(states));
			chunk.markUnsaved();
		}
	}

	/**
	 * Returns 0 for biomes without precipitation, or when it is too warm to snow and the config
	 * doesn't force snow everywhere.
	 */
	private static int initialSnowState(Level level, Holder<Biome> holder, int x, int y, int z) {
		Biome biome = holder.value();
		if (!biome.hasPrecipitation()) {
			return 0;
		}
		BlockPos surfacePos = new BlockPos(x, y, z);
		if (SnowCommonConfig.worldGenSnowAndFreezeEverywhere || CommonProxy.coldEnoughToSnow(level, surfacePos, holder)) {
			return layerForDownfall(Mth.clamp(biome.getModifiedClimateSettings().downfall(), 0f, 1f));
		}
		return 0;
	}

	/**
	 * Counts how many thresholds the downfall reaches, stopping at the first one above it and
	 * looking at no more than MAX_STATE of them. With thresholds [0.2, 0.5, 0.8] and downfall 0.6,
	 * it gets 1, then 2, then breaks at 0.8, so the result is 2.
	 */
	private static int layerForDownfall(float downfall) {
		List<Number> thresholds = SnowCommonConfig.initialSnowDownfallThresholds;
		int state = 0;
		for (int i = 0, limit = Math.min(thresholds.size(), MAX_STATE); i < limit; i++) {
			if (downfall < thresholds.get(i).floatValue()) {
				break;
			}
			state = i + 1;
		}
		return state;
	}

	/**
	 * Uses the same calculation as chunk initialization, taken at the surface above pos.
	 */
	public static int maxSnowState(Level level, BlockPos pos) {
		BlockPos surfacePos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos);
		Holder<Biome> biome = level.getBiome(surfacePos);
		return initialSnowState(level, biome, surfacePos.getX(), surfacePos.getY(), surfacePos.getZ());
	}

}
