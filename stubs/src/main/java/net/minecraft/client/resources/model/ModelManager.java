// Stand-in for the host: the block atlas and cube models.
package net.minecraft.client.resources.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ModelEvent;

public class ModelManager {
	private TextureAtlas atlas = new TextureAtlas(Map.of());
	private Map<BlockState, BlockStateModel> models = Map.of();

	public TextureAtlas getAtlas(Identifier location) {
		// The location is ignored and the block atlas always comes back, unlike the game, which
		// looks the atlas up by location.
		return atlas;
	}

	public Map<BlockState, BlockStateModel> getBlockStateModelSet() {
		return models;
	}

	public void reload(ResourceManager resources, Map<Identifier, MapCodec<? extends SpriteSource>> sourceTypes) {
		Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();
		Map<BlockState, BlockStateModel> baked = new HashMap<>();
		try (Reader reader = resources.getResource(Identifier.parse("atlases/blocks.json")).get().openAsReader()) {
			for (JsonElement source : GsonHelper.parse(reader).getAsJsonArray("sources")) {
				JsonObject json = source.getAsJsonObject();
				sourceTypes.get(Identifier.parse(json.get("type").getAsString())).decode(json)
						.run(resources, (id, loader) -> sprites.put(id, new TextureAtlasSprite(loader.apply(null))));
			}
			// Unlike the game, which bakes from blockstate and model JSON for every state, this
			// gives each block that has a textures/block png one cube, with that texture on all
			// six faces, for its default state only.
			for (Block block : BuiltInRegistries.BLOCK) {
				Identifier id = BuiltInRegistries.BLOCK.getKey(block);
				Identifier texture = Identifier.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath());
				Optional<Resource> file = resources.getResource(Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/block/" + id.getPath() + ".png"));
				if (file.isPresent()) {
					NativeImage image;
					try (InputStream in = file.get().open()) {
						image = NativeImage.read(in);
					}
					TextureAtlasSprite sprite = new TextureAtlasSprite(new SpriteContents(texture, new FrameSize(image.getWidth(), image.getHeight()), image, Optional.empty(), List.of(), Optional.empty()));
					sprites.put(texture, sprite);
					baked.put(block.defaultBlockState(), new Cube(Arrays.stream(Direction.values()).map(face -> new BakedQuad(sprite, face)).toList(), sprite));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ModLoader.postEvent(new ModelEvent.ModifyBakingResult(new ModelBakery.BakingResult(baked)));
		atlas = new TextureAtlas(sprites);
		models = baked;
	}

	private record Cube(List<BakedQuad> quads, TextureAtlasSprite particleIcon) implements BlockStateModel {
		public List<BakedQuad> getQuads(BlockAndTintGetter level, BlockPos pos, BlockState state) {
			return quads;
		}
	}
}
