/*
 * Keeps a client-side cache of per-chunk snow accumulation data for supported leaf blocks, keyed
 * by packed chunk position, and answers render-time queries for a block's snow level, snowy sprite
 * identifier, intensity and particle sprite. Chunk load and unload events fill and drop the cache,
 * and a change of dimension empties it first. tick re-reads the data of every loaded chunk and
 * marks dirty the render section of any position whose level changed. It also watches the
 * supported-block set and debounces resource-pack reloads so that requests within 400 ms of each
 * other cause one reload.
 */
package snownee.snow.client;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.FoliageColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

import snownee.snow.SnowAccumulation;
import snownee.snow.SnowAccumulationData;
import snownee.snow.SnowRealMagic;
import snownee.snow.client.model.SnowyLeavesModel;

public final class SnowyLeaves {
    /**
     * tint is a fixed RGB colour used only when biomeTint is false; biome-tinted and untinted
     * leaves carry white.
     */
    public record Leaf(Block block, boolean biomeTint, int tint) {
    }

    /**
     * Holds entries only for chunks whose data was non-null at their last sync; a missing entry
     * reads as snow level 0.
     */
    private static final ConcurrentMap<Long, SnowAccumulationData> CHUNK_DATA = new ConcurrentHashMap<>();
    /**
     * Every chunk loaded in cachedDimension, kept so tick can re-sync it.
     */
    private static final ConcurrentMap<Long, LevelChunk> LOADED_CHUNKS = new ConcurrentHashMap<>();

    /**
     * Dimension both maps belong to; null after clear, so the next chunk load always resets them.
     */
    @Nullable
    private static ResourceKey<Level> cachedDimension;
    @Nullable
    private static Set<Block> lastSupportedBlocks;
    /**
     * Stays false until the first tick, so scheduleReload is ignored before then.
     */
    private static boolean clientReady;

    private static boolean reloadPending;
    private static long reloadRequestedAt;

    private SnowyLeaves() {
    }

    /**
     * Returns null for blocks outside the supported set. Only tint layer 0 of the default state is
     * read; a block without a tint source gets an untinted white leaf.
     */
    @Nullable
    public static Leaf leaf(Block block) {
        if (!SnowAccumulation.supportedBlocks().contains(block)) {
            return null;
        }
        BlockState state = block.defaultBlockState();
        BlockTintSource source = Minecraft.getInstance().getBlockColors().getTintSource(state, 0);
        if (source == null) {
            return new Leaf(block, false, 0xFFFFFF);
        }
        int tint = source.color(state);
        // this tint value marks a biome-dependent leaf colour
        if (tint == FoliageColor.FOLIAGE_DEFAULT) {
            return new Leaf(block, true, 0xFFFFFF);
        }
        return new Leaf(block, false, tint);
    }

    /**
     * Example: block minecraft:oak_leaves, texture minecraft:block/oak_leaves, top, level 2 gives
     * the path block/snowy_leaves/minecraft/oak_leaves/top/minecraft/block/oak_leaves_2, passed to
     * SnowRealMagic.id.
     */
    public static Identifier snowySprite(Block block, Identifier baseTexture, boolean side, int level) {
        Identifier blockId = BuiltInRegistries.BLOCK.getKey(block);
        return SnowRealMagic.id("block/snowy_leaves/" + blockId.getNamespace() + "/" + blockId.getPath() + "/" +
                (side ? "side" : "top") + "/" + baseTexture.getNamespace() + "/" + baseTexture.getPath() + "_" + level);
    }

    /**
     * Configured entries beyond the list or null fall back to the default for that state. Example:
     * configured [0, 30.6], level 1, snowyLeavesIntensity 20 gives round 31, clamped to 0..100,
     * then max(20, 31) = 31.
     */
    public static int intensityForLevel(int level) {
        int state = Mth.clamp(level, 0, SnowAccumulation.MAX_STATE);
        var configured = SnowClientConfig.snowyLeavesStateIntensities;
        Number configuredValue = state < configured.size() ? configured.get(state) : null;
        int intensity = configuredValue == null
                ? SnowAccumulation.defaultIntensityForLevel(state)
                : Math.round(configuredValue.floatValue());
        return Math.max(SnowClientConfig.snowyLeavesIntensity, Mth.clamp(intensity, 0, 100));
    }

    public static int snowLevel(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        // A placed block that differs from the state's block has no snow, even if cached data
        // holds a level at pos.
        if (level.getBlockState(pos).getBlock() != state.getBlock()) {
            return 0;
        }
        return snowLevelAt(pos, state);
    }

    private static int snowLevelAt(BlockPos pos, BlockState state) {
        if (!SnowAccumulation.isSupported(state)) {
            return 0;
        }
        // Shifting by 4 gives the 16-block chunk index and floors negatives, so x = -1 falls in
        // chunk -1.
        SnowAccumulationData data = CHUNK_DATA.get(ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4));
        return data == null ? 0 : data.get(pos.asLong());
    }

    @Nullable
    public static TextureAtlasSprite particleSprite(BlockPos pos, BlockState state) {
        if (!SnowAccumulation.isSupported(state)) {
            return null;
        }
        BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state);
        if (model instanceof SnowyLeavesModel snowyModel) {
            int snowLevel = snowLevelAt(pos, state);
            // A level whose intensity is 0 shows no snow, so no snowy particle either.
            if (intensityForLevel(snowLevel) <= 0) {
                return null;
            }
            return snowyModel.particleSprite(snowLevel);
        }
        return null;
    }

    public static void onChunkLoad(ClientLevel level, LevelChunk chunk) {
        ResourceKey<Level> dimension = level.dimension();
        // On a dimension switch both maps are emptied before the new chunk is added, so chunks of
        // the old dimension are dropped.
        if (!dimension.equals(cachedDimension)) {
            cachedDimension = dimension;
            CHUNK_DATA.clear();
            LOADED_CHUNKS.clear();
        }
        LOADED_CHUNKS.put(chunk.getPos().pack(), chunk);
        syncChunkData(chunk);
    }

    public static void onChunkUnload(ClientLevel level, LevelChunk chunk) {
        // Unloads from a dimension other than the cached one are ignored, as the maps no longer
        // hold its chunks.
        if (!level.dimension().equals(cachedDimension)) {
            return;
        }
        long chunkKey = chunk.getPos().pack();
        LOADED_CHUNKS.remove(chunkKey);
        CHUNK_DATA.remove(chunkKey);
    }

    private static void syncChunkData(LevelChunk chunk) {
        long chunkKey = chunk.getPos().pack();
        SnowAccumulationData data = SnowAccumulation.getData(chunk);
        // put and remove return the previous entry; if it is the same object as data, nothing is
        // marked dirty.
        SnowAccumulationData old = data == null ? CHUNK_DATA.remove(chunkKey) : CHUNK_DATA.put(chunkKey, data);
        if (old != data) {
            markDirty(old, data);
        }
    }

    public static void clear() {
        cachedDimension = null;
        CHUNK_DATA.clear();
        LOADED_CHUNKS.clear();
    }

    /**
     * Marks every position found in either data whose level differs between them; a changed
     * position present in both is marked twice.
     */
    private static void markDirty(@Nullable SnowAccumulationData oldData, @Nullable SnowAccumulationData newData) {
        if (oldData != null) {
            for (var entry : oldData.states().long2ByteEntrySet()) {
                long pos = entry.getLongKey();
                if (newData == null || newData.get(pos) != oldData.get(pos)) {
                    markDirty(pos);
                }
            }
        }
        if (newData != null) {
            for (var entry : newData.states().long2ByteEntrySet()) {
                long pos = entry.getLongKey();
                if (oldData == null || oldData.get(pos) != newData.get(pos)) {
                    markDirty(pos);
                }
            }
        }
    }

    private static void markDirty(long pos) {
        BlockPos blockPos = BlockPos.of(pos);
        // Converts each block coordinate to its section coordinate, e.g. y = -1 lies in section
        // -1.
        Minecraft.getInstance().levelRenderer.setSectionDirty(
                SectionPos.blockToSectionCoord(blockPos.getX()),
                SectionPos.blockToSectionCoord(blockPos.getY()),
                SectionPos.blockToSectionCoord(blockPos.getZ()));
    }

    public static void scheduleReload() {
        if (!clientReady) {
            return;
        }
        reloadPending = true;
        // Each request moves the time forward, so repeated requests keep postponing the reload.
        reloadRequestedAt = System.currentTimeMillis();
    }

    public static void tick() {
        clientReady = true;
        // Re-syncing each call picks up data objects replaced after the chunk was loaded.
        for (LevelChunk chunk : LOADED_CHUNKS.values()) {
            syncChunkData(chunk);
        }
        Set<Block> supportedBlocks = SnowAccumulation.supportedBlocks();
        if (lastSupportedBlocks == null) {
            lastSupportedBlocks = supportedBlocks;
        } else if (lastSupportedBlocks != supportedBlocks) {
            lastSupportedBlocks = supportedBlocks;
            scheduleReload();
        }
        // reload only once requests have settled for a short while
        if (reloadPending && System.currentTimeMillis() - reloadRequestedAt >= 400) {
            // Cleared before the reload so it runs once per settled request.
            reloadPending = false;
            Minecraft.getInstance().reloadResourcePacks();
        }
    }
}
