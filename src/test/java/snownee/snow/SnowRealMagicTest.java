/*
 * Drives the whole mod end to end. The static block loads both mod entries and reloads resources
 * once. Each test instance builds a server and a client level with a cold chunk at (-1, -1), and
 * restore puts every config field back and reloads so that no test leaks settings. The tests cover
 * config parsing, seeding on chunk load, staged writes, save, load and sync, sprite generation and
 * blending, model resolution, the client cache, and the delayed reload.
 */
package snownee.snow;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import io.netty.buffer.Unpooled;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import snownee.snow.client.SnowClientConfig;
import snownee.snow.client.SnowRealMagicClient;
import snownee.snow.client.SnowyLeaves;

class SnowRealMagicTest {

	static final Minecraft MC = Minecraft.getInstance();
	static final BlockState OAK = Blocks.OAK_LEAVES.defaultBlockState();
	/**
	 * Cold and wet, with downfall 0.45. Four of the default thresholds (0.1 to 0.4) lie below it,
	 * matching the seeded level 4 the tests expect.
	 */
	static final Holder<Biome> COLD = biome(true, -0.5f, 0.45f);
	final ServerLevel server = new ServerLevel(Level.OVERWORLD);
	final ClientLevel client = new ClientLevel(Level.OVERWORLD);
	/**
	 * ChunkPos(-1, -1) covers blocks -16 to -1 on x and z, so leaf below is at (-15, 2, -15).
	 */
	final LevelChunk chunk = chunk(server, -1, -1, COLD);
	final BlockPos leaf = leaf(chunk);

	static {
		try {
			// Constructing both entries registers their listeners. The reload then bakes models
			// and generates the sprites that the sprite tests read.
			ModLoader.load(SnowRealMagic.class, SnowRealMagicClient.class);
			MC.reloadResourcePacks();
		} catch (ReflectiveOperationException e) {
			// A static initializer cannot throw a checked exception, so it is wrapped.
			throw new ExceptionInInitializerError(e);
		}
	}

	@AfterEach
	void restore() {
		SnowCommonConfig.supportedBlockBlacklist = List.of();
		SnowCommonConfig.worldGenSnowAndFreezeEverywhere = false;
		SnowCommonConfig.initialSnowOnLeaves = true;
		SnowCommonConfig.initialSnowDownfallThresholds = List.of(0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8);
		SnowClientConfig.snowyLeavesIntensity = 0;
		SnowClientConfig.snowyLeavesStateIntensities = List.of();
		SnowClientConfig.snowyLeavesMinOpacity = 30;
		// Rebuilds the supported set from the restored lists before reloading, so the sprites
		// match the defaults again. Disconnecting clears the client cache.
		SnowAccumulation.invalidateSupportedBlocks();
		MC.reloadResourcePacks();
		MC.disconnect();
	}

	static Holder<Biome> biome(boolean precipitation, float temperature, float downfall) {
		Biome biome = new Biome(new Biome.ClimateSettings(precipitation, temperature, downfall));
		return () -> biome;
	}

	// Stone at y 0..1 and oak leaves at y 2..3 in the column x = z = 1.
	static LevelChunk chunk(Level level, int x, int z, Holder<Biome> biome) {
		LevelChunk chunk = new LevelChunk(level, new ChunkPos(x, z), biome);
		for (int y = 0; y < 4; y++) {
			chunk.setBlockState(leaf(chunk).atY(y), y < 2 ? Blocks.STONE.defaultBlockState() : OAK);
		}
		return chunk;
	}

	static BlockPos leaf(LevelChunk chunk) {
		return new BlockPos(chunk.getPos().getMinBlockX() + 1, 2, chunk.getPos().getMinBlockZ() + 1);
	}

	static int get(LevelChunk chunk, BlockPos pos) {
		return SnowAccumulation.get(chunk, pos);
	}

	static SnowAccumulationData stored(LevelChunk chunk, String states) {
		// Feeds a saved attachment through the chunk's reader, the same path a chunk loaded from
		// disk takes. states is a flat list of position and state pairs.
		chunk.readAttachments(JsonParser.parseString("{'snowrealmagic:snow_accumulation': {'states': [" + states + "]}}").getAsJsonObject());
		return SnowAccumulation.getData(chunk);
	}

	static TextureAtlas atlas() {
		return MC.getModelManager().getAtlas(TextureAtlas.LOCATION_BLOCKS);
	}

	static TextureAtlasSprite sprite(Block block, String texture, boolean side, int level) {
		return atlas().getSprite(SnowyLeaves.snowySprite(block, Identifier.parse(texture), side, level));
	}

	int snow() {
		// The client's snow level at the test leaf, through a level view that reports oak
		// everywhere.
		return SnowyLeaves.snowLevel(pos -> OAK, leaf, OAK);
	}

	// The sprites of the down, up and four side faces, then the break particle.
	List<String> draw(BlockPos pos, BlockState state) {
		BlockStateModel model = MC.getModelManager().getBlockStateModelSet().get(state);
		return Stream.concat(model.getQuads(client, pos, state).stream().map(quad -> quad.sprite()), Stream.of(model.particleIcon(client, pos, state))).map(Object::toString).toList();
	}

	@Test
	void supportedBlocksComeFromTheConfigRegexes() throws Exception {
		Path config = Path.of("config/snowrealmagic-common.json");
		// The test expects only oak to survive. The empty and unparsable patterns drop out, and
		// 'spruce_leaves' matches no id because patterns must cover the whole namespace:path. The
		// blacklist removes birch.
		Files.writeString(config, "{'supportedBlockWhitelist': ['', '[bad', 'minecraft:(oak|birch)_leaves', 'spruce_leaves'], 'supportedBlockBlacklist': ['.*:birch.*']}");
		SnowCommonConfig.load();
		assertEquals(Set.of(Blocks.OAK_LEAVES), SnowAccumulation.supportedBlocks());
		// The file's list replaces the default rather than adding to it, so an empty whitelist
		// supports nothing.
		Files.writeString(config, "{'supportedBlockWhitelist': []}");
		SnowCommonConfig.load();
		assertEquals(Set.of(), SnowAccumulation.supportedBlocks());
		Files.delete(config);
		// restore does not reset the whitelist, so it is put back by hand here.
		SnowCommonConfig.supportedBlockWhitelist = List.of(".*:.*_leaves");
	}

	@Test
	void chunkLoadSeedsSupportedBlocksFromTheColumnClimate() {
		// warm is too hot and dry has no precipitation, so neither is expected to get any data.
		LevelChunk warm = chunk(server, 1, 0, biome(true, 0.8f, 0.9f));
		LevelChunk dry = chunk(server, 2, 0, biome(false, -0.5f, 0.9f));
		List.of(chunk, warm, dry).forEach(server::addChunk);
		// Stone below the leaves stays 0 and the cold leaf seeds to 4. maxSnowState reports 4 in
		// the cold chunk and 0 in the warm one.
		assertEquals(List.of(0, 4, 4, 0), List.of(get(chunk, leaf.atY(1)), get(chunk, leaf), SnowAccumulation.maxSnowState(server, leaf), SnowAccumulation.maxSnowState(server, leaf(warm))));
		assertTrue(chunk.unsaved);
		assertNull(SnowAccumulation.getData(warm));
		assertNull(SnowAccumulation.getData(dry));
		LevelChunk stored = chunk(server, 3, 0, COLD);
		// The stored chunk has a saved 7 at its lower leaf. The upper leaf, absent from the list,
		// reads 0 rather than a seeded 4, so saved data prevents seeding.
		stored(stored, leaf(stored).asLong() + ", 7");
		server.addChunk(stored);
		assertEquals(List.of(7, 0), List.of(get(stored, leaf(stored)), get(stored, leaf(stored).atY(3))));
		LevelChunk onClient = chunk(client, 0, 0, COLD);
		// Called directly because the common listener ignores client levels. Even so, a client
		// chunk gets no data.
		SnowAccumulation.initializeChunk(onClient);
		assertNull(SnowAccumulation.getData(onClient));
		SnowCommonConfig.worldGenSnowAndFreezeEverywhere = true;
		// With everywhere on, even the warm biome seeds. With downfall 0.45 and thresholds 0.1,
		// 0.9, 0.2, the test expects 1, so counting stops at the first threshold the downfall does
		// not reach.
		SnowCommonConfig.initialSnowDownfallThresholds = List.of(0.1, 0.9, 0.2);
		LevelChunk everywhere = chunk(server, 4, 0, biome(true, 0.8f, 0.45f));
		server.addChunk(everywhere);
		assertEquals(1, get(everywhere, leaf(everywhere)));
		SnowCommonConfig.initialSnowOnLeaves = false;
		LevelChunk off = chunk(server, 5, 0, COLD);
		// With initialSnowOnLeaves off, no data is created even in the cold biome.
		server.addChunk(off);
		assertNull(SnowAccumulation.getData(off));
	}

	@Test
	void writesAreStagedUntilTheLevelTick() {
		server.addChunk(chunk);
		SnowAccumulationData seeded = SnowAccumulation.getData(chunk);
		// Reset so the check after the tick proves that the flush itself marks the chunk for
		// saving.
		chunk.unsaved = false;
		SnowAccumulation.increase(chunk, leaf);
		SnowAccumulation.set(chunk, leaf.atY(3), 20);
		// increase lifts the seeded 4 to 5. set asks for 20 and reads back 8, the top state.
		assertEquals(List.of(5, 8), List.of(get(chunk, leaf), get(chunk, leaf.atY(3))));
		// Reads already see the staged values, yet the stored data object is still the seeded one
		// until the level tick.
		assertSame(seeded, SnowAccumulation.getData(chunk));
		server.tick();
		assertEquals(5, SnowAccumulation.getData(chunk).get(leaf.asLong()));
		assertTrue(chunk.unsaved);
		SnowAccumulation.set(chunk, leaf, -3);
		SnowAccumulation.clear(chunk, leaf.atY(3));
		// A negative set and a clear leave nothing, and isEmpty already sees that before the tick.
		// The flush then removes the data altogether.
		assertTrue(SnowAccumulation.isEmpty(chunk));
		server.tick();
		assertNull(SnowAccumulation.getData(chunk));
	}

	@Test
	void statesSurviveSaveAndLoadAndReachTheClient() {
		server.addChunk(chunk);
		LevelChunk loaded = server.reloadChunk(chunk.getPos());
		assertNotSame(chunk, loaded);
		assertEquals(SnowAccumulation.getData(chunk), SnowAccumulation.getData(loaded));
		server.addClient(client);
		// addClient sends the chunk across, and the client's copy carries equal data.
		assertEquals(SnowAccumulation.getData(chunk), SnowAccumulation.getData(client.getChunk(-1, -1)));
		SnowAccumulationData data = stored(chunk, "1, 3, 2, 0, 3, -2, 4, 12, 5");
		// The pairs are (1,3), (2,0), (3,-2) and (4,12), and the trailing 5 has no partner. 0 and
		// -2 are dropped and 12 is capped to 8, leaving two entries.
		assertEquals(List.of(3, 0, 8, 2), List.of(data.get(1), data.get(2), data.get(4), data.states().size()));
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
		// Three network entries, each a long position followed by a byte state: (-1,-1), (0,0) and
		// (100,100). Only position 100 survives, with its state capped to 8.
		buf.writeVarInt(3);
		for (int state : new int[] {-1, 0, 100}) {
			buf.writeLong(state);
			buf.writeByte(state);
		}
		data = SnowAccumulationData.STREAM_CODEC.decode(buf);
		assertEquals(List.of(8, 1), List.of(data.get(100), data.states().size()));
	}

	@Test
	void reloadGeneratesATopAndSideSpriteForEachLeafTextureAndLevel() {
		// Four leaf textures times eight levels times top and side gives 64 generated sprites.
		assertEquals(4 * 8 * 2, atlas().sprites().keySet().stream().filter(id -> id.getNamespace().equals(SnowRealMagic.MODID)).count());
	}

	@Test
	void intensityRules() {
		SnowClientConfig.snowyLeavesStateIntensities = Arrays.asList(10, null, 150, -5);
		// Entries are indexed by level from 0. Null and missing entries take the defaults (13 for
		// level 1, 50 for level 4), 150 is capped at 100 and -5 is raised to 0. Level 12 gives 100
		// and level -1 gives level 0's 10.
		assertEquals(List.of(10, 13, 100, 0, 50, 100, 10), Stream.of(0, 1, 2, 3, 4, 12, -1).map(SnowyLeaves::intensityForLevel).toList());
		SnowClientConfig.snowyLeavesIntensity = 20;
		// A floor of 20 lifts 10 and 0 to 20 and leaves level 4's 50 alone.
		assertEquals(List.of(20, 20, 50), Stream.of(0, 3, 4).map(SnowyLeaves::intensityForLevel).toList());
	}

	@Test
	void spritesBlendTheTintedLeafTowardSnowAndKeepTransparency() throws Exception {
		SnowClientConfig.snowyLeavesStateIntensities = Arrays.asList(null, 0, 50);
		SnowClientConfig.snowyLeavesMinOpacity = 100;
		MC.reloadResourcePacks();
		// Level 1 has intensity 0, so no sprite is generated for it.
		assertNull(sprite(Blocks.OAK_LEAVES, "block/oak_leaves", false, 1));
		// Cherry has no tint source, yet it still gets a sprite at the base texture's 16 pixels.
		assertEquals(16, sprite(Blocks.CHERRY_LEAVES, "block/cherry_leaves", false, 2).contents().originalImage().getHeight());
		NativeImage source = atlas().getSprite(Identifier.parse("block/oak_leaves")).contents().originalImage();
		NativeImage snow = NativeImage.read(getClass().getResourceAsStream("/assets/minecraft/textures/block/snow.png"));
		int tint = NativeImage.read(getClass().getResourceAsStream("/assets/minecraft/textures/colormap/foliage.png")).getPixel(255, 255);
		NativeImage top = sprite(Blocks.OAK_LEAVES, "block/oak_leaves", false, 2).contents().originalImage();
		for (int i = 0; i < 256; i++) {
			int pixel = source.getPixel(i % 16, i / 16);
			int expected = 0xFF000000;
			for (int shift = 0; shift < 24; shift += 8) {
				int leafChannel = (pixel >> shift & 0xFF) * (tint >> shift & 0xFF) / 255;
				// Each channel is leaf times tint over 255, moved halfway toward snow and rounded.
				// For example, leaf 200 with tint 100 gives 78, and snow 240 gives 78 + 81 = 159.
				// Alpha is expected fully opaque at min opacity 100, while transparent source
				// pixels stay 0.
				expected |= Math.round(leafChannel + ((snow.getPixel(i % 16, i / 16) >> shift & 0xFF) - leafChannel) * 0.5f) << shift;
			}
			assertEquals(pixel >>> 24 == 0 ? 0 : expected, top.getPixel(i % 16, i / 16));
		}
	}

	@Test
	void blockstateModelsResolveThroughParentsAndBrokenOnesAreSkipped() throws Exception {
		Path pack = Path.of("resourcepacks/test/assets/minecraft/");
		Files.createDirectories(pack.resolve("models/block"));
		Files.createDirectories(pack.resolve("blockstates"));
		String[] files = {"blockstates/spruce_leaves", "{'multipart': [{'apply': {'model': 'block/a'}}, {'apply': [{'model': 'block/b'}, {'model': 'block/c'}, {'model': 'block/d'}]}]}",
				"models/block/a", "{'parent': 'block/p', 'textures': {'x': 'block/birch_leaves'}}", "models/block/p", "{'textures': {'particle': '#x'}}",
				"models/block/b", "{'textures': {'particle': 'block/missing'}}", "models/block/c", "{"};
		for (int i = 0; i < files.length; i += 2) {
			Files.writeString(pack.resolve(files[i] + ".json"), files[i + 1]);
		}
		MC.reloadResourcePacks();
		// Deleted right after the reload, so that later reloads use the game's own blockstate
		// again.
		Files.delete(pack.resolve("blockstates/spruce_leaves.json"));
		// Model a takes its particle '#x' from parent p, and x names birch_leaves, so spruce gets
		// a birch-based sprite and no spruce one. b's missing texture, c's broken JSON and the
		// absent d do not stop the reload, and oak is unaffected.
		assertNotNull(sprite(Blocks.SPRUCE_LEAVES, "block/birch_leaves", true, 8));
		assertNull(sprite(Blocks.SPRUCE_LEAVES, "block/spruce_leaves", true, 8));
		assertNotNull(sprite(Blocks.OAK_LEAVES, "block/oak_leaves", true, 8));
	}

	@Test
	void clientCacheFollowsChunksAndMarksChangesDirty() {
		server.addChunk(chunk);
		server.addClient(client);
		// The copy that addClient sent gives the seeded 4.
		assertEquals(4, snow());
		ClientLevel nether = new ClientLevel(new ResourceKey<>(Level.OVERWORLD.registry(), Identifier.parse("the_nether")));
		// Unloading from a level in another dimension leaves the overworld cache alone.
		NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(nether, chunk));
		assertEquals(4, snow());
		client.unloadChunk(chunk.getPos());
		// Unloading on the client itself drops the cached state.
		assertEquals(0, snow());
		client.receiveChunk(chunk);
		nether.receiveChunk(chunk(server, 0, 0, COLD));
		assertEquals(0, snow());
		client.unloadChunk(chunk.getPos());
		client.receiveChunk(chunk);
		chunk.setBlockState(leaf.atY(20), OAK);
		MC.tick();
		MC.levelRenderer.dirtySections.clear();
		SnowAccumulation.increase(chunk, leaf.atY(20));
		server.tick();
		MC.tick();
		MC.tick();
		// The leaf at y 20 lies in section y 1 (blocks 16 to 31). After the server flush and two
		// client ticks, only that section is marked for redraw.
		assertEquals(Set.of(new SectionPos(-1, 1, -1)), MC.levelRenderer.dirtySections);
		MC.disconnect();
		// Logging out clears the cache.
		assertEquals(0, snow());
	}

	@Test
	void snowyModelDrawsAndBreaksWithTheSpritesOfItsState() {
		server.addChunk(chunk);
		server.addClient(client);
		String top = sprite(Blocks.OAK_LEAVES, "block/oak_leaves", false, 4).toString();
		String side = sprite(Blocks.OAK_LEAVES, "block/oak_leaves", true, 4).toString();
		String original = "minecraft:block/oak_leaves";
		// The order is down, up, four sides, then the particle. The up face and the particle use
		// the top sprite, and the down face keeps the original.
		assertEquals(List.of(original, top, side, side, side, side, top), draw(leaf, OAK));
		// Stone is not wrapped, so its own particle comes back.
		assertEquals("minecraft:block/stone", draw(leaf.atY(0), Blocks.STONE.defaultBlockState()).get(6));
		// Oak asked for at the stone's spot, which holds state 0, draws the original textures.
		assertEquals(List.of(original, original, original), draw(leaf.atY(0), OAK).subList(0, 3));
		SnowClientConfig.snowyLeavesStateIntensities = Arrays.asList(null, null, null, null, 0);
		// A zero intensity for level 4 turns off both the snowy faces and the snowy particle.
		assertEquals(List.of(original, original, original), Stream.of(0, 1, 6).map(draw(leaf, OAK)::get).toList());
	}

	@Test
	void changedSupportedBlocksReloadOnceRequestsHaveSettled() throws Exception {
		MC.tick();
		Thread.sleep(450);
		// These ticks and the wait let any reload requested during setup finish before counting.
		MC.tick();
		int reloads = MC.reloadCount;
		SnowCommonConfig.supportedBlockBlacklist = List.of("minecraft:cherry_leaves");
		SnowAccumulation.invalidateSupportedBlocks();
		MC.tick();
		Thread.sleep(200);
		MC.tick();
		// 200 ms after the change, no reload has happened yet.
		assertEquals(reloads, MC.reloadCount);
		Thread.sleep(250);
		MC.tick();
		MC.tick();
		// After another 250 ms with no new request, the next ticks reload exactly once, and
		// cherry, now blacklisted, has no sprite.
		assertEquals(reloads + 1, MC.reloadCount);
		assertNull(sprite(Blocks.CHERRY_LEAVES, "block/cherry_leaves", false, 8));
	}

}
