// Stand-in for the game's start: the example.
package net.minecraft.client.main;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.fml.ModLoader;
import snownee.snow.SnowAccumulation;
import snownee.snow.SnowCommonConfig;
import snownee.snow.SnowRealMagic;
import snownee.snow.client.SnowRealMagicClient;

public final class Main {
	static final Minecraft MC = Minecraft.getInstance();
	static final ServerLevel SERVER = new ServerLevel(Level.OVERWORLD);
	static final ClientLevel CLIENT = new ClientLevel(Level.OVERWORLD);
	static final List<BlockPos> LEAVES = List.of(new BlockPos(2, 7, 2), new BlockPos(6, 7, 6), new BlockPos(10, 7, 10), new BlockPos(14, 7, 14), new BlockPos(-10, 7, 4));

	/**
	 * Runs a scripted tour of the mod and prints each step, unlike the game's Main, which parses
	 * launch arguments and starts the client.
	 */
	public static void main(String[] args) throws Exception {
		ModLoader.load(SnowRealMagic.class, SnowRealMagicClient.class);
		MC.reloadResourcePacks();
		System.out.println("Supported blocks: " + SnowAccumulation.supportedBlocks());
		LevelChunk cold = new LevelChunk(SERVER, new ChunkPos(0, 0), () -> new Biome(new Biome.ClimateSettings(true, -0.5f, 0.45f)));
		LevelChunk warm = new LevelChunk(SERVER, new ChunkPos(-1, 0), () -> new Biome(new Biome.ClimateSettings(true, 0.8f, 0.4f)));
		var kinds = List.of(Blocks.OAK_LEAVES, Blocks.BIRCH_LEAVES, Blocks.SPRUCE_LEAVES, Blocks.CHERRY_LEAVES, Blocks.OAK_LEAVES);
		for (int i = 0; i < 5; i++) {
			for (int y = -3; y < 8; y++) {
				(i < 4 ? cold : warm).setBlockState(LEAVES.get(i).atY(y), (y < 5 ? Blocks.STONE : kinds.get(i)).defaultBlockState());
			}
		}
		SERVER.addChunk(cold);
		SERVER.addChunk(warm);
		print("Seeded on chunk load (oak, birch, spruce, cherry; warm oak)", SERVER);
		System.out.println("maxSnowState: " + SnowAccumulation.maxSnowState(SERVER, LEAVES.get(0)) + ", warm " + SnowAccumulation.maxSnowState(SERVER, LEAVES.get(4)));
		SnowAccumulation.increase(cold, LEAVES.get(0));
		SnowAccumulation.clear(cold, LEAVES.get(1));
		SnowAccumulation.set(cold, LEAVES.get(2), 20);
		SERVER.tick();
		print("Increased oak, cleared birch, set spruce to 20, ticked", SERVER);
		SERVER.reloadChunk(cold.getPos());
		print("Saved and loaded", SERVER);
		SERVER.addClient(CLIENT);
		print("Client copy", CLIENT);

		List<Identifier> generated = generated();
		for (Identifier id : generated) {
			Path file = Path.of("sprites", id.getPath() + ".png");
			Files.createDirectories(file.getParent());
			MC.getModelManager().getAtlas(TextureAtlas.LOCATION_BLOCKS).getSprite(id).contents().originalImage().writeToFile(file);
		}
		System.out.println(generated.size() + " sprites generated, written under sprites/: " + generated);
		MC.tick();
		draw();
		SnowAccumulation.increase(SERVER.getChunk(0, 0), LEAVES.get(1));
		SnowAccumulation.increase(warm, LEAVES.get(4));
		SERVER.tick();
		MC.levelRenderer.dirtySections.clear();
		MC.tick();
		System.out.println("Raised birch and the warm oak; sections marked dirty: " + MC.levelRenderer.dirtySections);

		SnowCommonConfig.supportedBlockBlacklist = List.of("minecraft:cherry_leaves");
		SnowAccumulation.invalidateSupportedBlocks();
		MC.tick();
		System.out.println("Blacklisted cherry leaves; reloads: " + MC.reloadCount);
		Thread.sleep(450);
		MC.tick();
		System.out.println("450 ms later; reloads: " + MC.reloadCount + ", sprites generated: " + generated().size());
	}

	private static List<Identifier> generated() {
		return MC.getModelManager().getAtlas(TextureAtlas.LOCATION_BLOCKS).sprites().keySet().stream().filter(id -> id.getNamespace().equals(SnowRealMagic.MODID)).sorted(Comparator.comparing(Identifier::toString)).toList();
	}

	private static void print(String title, Level level) {
		System.out.println(title + ": " + LEAVES.stream().map(pos -> SnowAccumulation.get(level.getChunk(pos), pos)).toList());
	}

	private static void draw() {
		System.out.println("Sprites drawn (up, north, down; particle):");
		for (BlockPos pos : LEAVES) {
			BlockState state = CLIENT.getBlockState(pos);
			BlockStateModel model = MC.getModelManager().getBlockStateModelSet().get(state);
			var quads = model.getQuads(CLIENT, pos, state);
			System.out.println("  " + quads.get(1).sprite() + ", " + quads.get(2).sprite() + ", " + quads.get(0).sprite() + "; " + model.particleIcon(CLIENT, pos, state));
		}
	}
}
