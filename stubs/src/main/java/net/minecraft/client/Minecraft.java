// Stand-in for the host: the game client.
package net.minecraft.client;

import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
	private static final Minecraft INSTANCE = new Minecraft();
	public final Map<Identifier, MapCodec<? extends SpriteSource>> spriteSourceTypes = new HashMap<>();
	public final LevelRenderer levelRenderer = new LevelRenderer();
	private final BlockColors blockColors = new BlockColors();
	private final ModelManager modelManager = new ModelManager();
	public int reloadCount;

	public static Minecraft getInstance() {
		return INSTANCE;
	}

	public BlockColors getBlockColors() {
		return blockColors;
	}

	public ModelManager getModelManager() {
		return modelManager;
	}

	// The folders in resourcepacks/, by name, over the game's own resources.
	public ResourceManager getResourceManager() {
		return id -> {
			String path = "assets/" + id.getNamespace() + "/" + id.getPath();
			try (Stream<Path> packs = Files.list(Path.of("resourcepacks"))) {
				Optional<Path> file = packs.sorted().map(pack -> pack.resolve(path)).filter(Files::isRegularFile).findFirst();
				if (file.isPresent()) {
					return Optional.of(new Resource(file.get().toUri().toURL()));
				}
			} catch (IOException e) {
				// no resourcepacks folder
			}
			return Optional.ofNullable(Minecraft.class.getClassLoader().getResource(path)).map(Resource::new);
		};
	}

	/**
	 * Only posts the post-tick event, unlike the game's tick, which also advances the level,
	 * screens and input.
	 */
	public void tick() {
		NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
	}

	public void disconnect() {
		NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
	}

	public void reloadResourcePacks() {
		reloadCount++;
		// Reloads synchronously, whereas the game's reloadResourcePacks returns a future and
		// reloads in the background.
		modelManager.reload(getResourceManager(), spriteSourceTypes);
	}
}
