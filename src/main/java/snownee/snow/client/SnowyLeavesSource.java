/*
 * Builds snow-covered sprite variants of leaf textures while a texture atlas is being assembled.
 * run reads the snow texture and a foliage tint once, then for each block from
 * SnowAccumulation.supportedBlocks that has a SnowyLeaves.Leaf, it reads the block's blockstate
 * JSON, follows each referenced model up its parent chain to the particle texture, and loads that
 * texture file. For every snow level with a positive intensity it makes a top and a side image by
 * tinting the leaf pixels and blending them toward the snow texture, weighted by each pixel's
 * brightness within the texture's own luminance range. A model cache lives for one run call and is
 * shared by all blocks, and missing or unreadable resources are logged and skipped instead of
 * aborting the run.
 */
package snownee.snow.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.client.model.loading.v1.UnbakedModelDeserializer;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.resources.metadata.animation.AnimationMetadataSection;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.client.resources.metadata.texture.TextureMetadataSection;
import net.minecraft.client.resources.model.ModelDebugName;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceMetadata;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

import snownee.snow.SnowAccumulation;
import snownee.snow.SnowRealMagic;

/**
 * Generates the snow-covered variants of the leaf textures listed by {@link SnowyLeaves}, by
 * blending each leaf texture with the snow block texture.
 */
public final class SnowyLeavesSource implements SpriteSource {
	/**
	 * The codec carries no fields, so every decoded instance behaves the same; all inputs come
	 * from the ResourceManager handed to run.
	 */
	public static final MapCodec<SnowyLeavesSource> CODEC = MapCodec.unit(new SnowyLeavesSource());

	/**
	 * Opaque fallback tint, used when the foliage colormap is absent or cannot be decoded.
	 */
	private static final int DEFAULT_SNOWY_FOLIAGE_COLOR = 0xFF60A17B;
	/**
	 * A texture id rather than a file path; readTexture expands it to
	 * minecraft:textures/block/snow.png.
	 */
	private static final Identifier SNOW_TEXTURE = Identifier.fromNamespaceAndPath("minecraft", "block/snow");

	@Override
	public void run(ResourceManager resourceManager, Output output) {
		// Read once per run and shared by every leaf whose biomeTint flag is set.
		int snowyTint = readSnowyFoliageColor(resourceManager);
		int generated = 0;
		// Parent models are shared between leaves, so each one is parsed only once.
		Map<Identifier, UnbakedModel> modelCache = new HashMap<>();

		// readTexture may return null; try-with-resources skips closing a null resource, and
		// generate then blends toward plain white.
		try (NativeImage snow = readTexture(resourceManager, SNOW_TEXTURE)) {
			for (Block block : SnowAccumulation.supportedBlocks()) {
				// Blocks for which SnowyLeaves.leaf gives null produce no sprites.
				SnowyLeaves.Leaf leaf = SnowyLeaves.leaf(block);
				if (leaf == null) {
					continue;
				}
				// An empty list, from an unreadable blockstate or models, means this block adds
				// nothing; the reason was already logged.
				for (Identifier texture : resolveBaseTextures(resourceManager, block, modelCache)) {
					// Animated textures keep their metadata.
					Identifier textureFile = textureFileId(texture);
					Optional<Resource> optional = resourceManager.getResource(textureFile);
					// Only this texture is skipped; the block's other textures and all other
					// blocks still proceed.
					if (optional.isEmpty()) {
						SnowRealMagic.LOGGER.warn("Missing leaf texture {}, skipping its snowy variant", textureFile);
						continue;
					}
					Resource resource = optional.get();
					try (
							InputStream in = resource.open();
							NativeImage source = NativeImage.read(in)) {
						int frameWidth = source.getWidth();
						int frameHeight = source.getHeight();
						ResourceMetadata metadata = resource.metadata();
						Optional<AnimationMetadataSection> animation = metadata.getSection(AnimationMetadataSection.TYPE);
						if (animation.isPresent()) {
							// For an animated strip only the top-left frame-sized region is read,
							// e.g. with 16x16 frames in a 16x64 strip only rows 0 to 15 are
							// sampled, and each generated image is one frame in size.
							FrameSize frameSize = animation.get().calculateFrameSize(frameWidth, frameHeight);
							frameWidth = frameSize.width();
							frameHeight = frameSize.height();
						}
						Optional<TextureMetadataSection> textureMetadata = metadata.getSection(TextureMetadataSection.TYPE);
						// Biome-tinted leaves use the colormap tone; others use the leaf's own
						// fixed tint.
						int tint = leaf.biomeTint() ? snowyTint : leaf.tint();
						// Computed once per texture and reused for every level and both faces.
						LuminanceRange range = computeLuminanceRange(source, frameWidth, frameHeight);
						// Levels run from 0 to MAX_STATE inclusive; a level whose intensity is
						// zero or below gets no sprite id at all.
						for (int level = 0; level <= SnowAccumulation.MAX_STATE; level++) {
							int intensity = SnowyLeaves.intensityForLevel(level);
							if (intensity <= 0) {
								continue;
							}
							NativeImage top = generate(source, snow, frameWidth, frameHeight, tint, intensity, false, range);
							// The side flag only adds the top-to-bottom row gradient and the
							// boosted side strength; tint and brightness weighting are identical.
							NativeImage side = generate(source, snow, frameWidth, frameHeight, tint, intensity, true, range);
							add(output, SnowyLeaves.snowySprite(block, texture, false, level), frameWidth, frameHeight, top, textureMetadata);
							add(output, SnowyLeaves.snowySprite(block, texture, true, level), frameWidth, frameHeight, side, textureMetadata);
							// Counts once per texture and level, after both its sprites have been
							// added.
							generated++;
						}
					} catch (IOException e) {
						SnowRealMagic.LOGGER.warn("Failed to generate snowy variant for {}", textureFile, e);
					}
				}
			}
		}
		SnowRealMagic.LOGGER.info("Generated snowy variants for {} blocks at minimum intensity {}", generated, SnowClientConfig.snowyLeavesIntensity);
	}

	@Override
	public MapCodec<? extends SpriteSource> codec() {
		return CODEC;
	}

	// Collects the particle textures of every model the blockstate uses.
	private static List<Identifier> resolveBaseTextures(ResourceManager resourceManager, Block block, Map<Identifier, UnbakedModel> modelCache) {
		Identifier blockId = BuiltInRegistries.BLOCK.getKey(block);
		Set<Identifier> textures = new LinkedHashSet<>();
		for (Identifier modelId : readBlockStateModels(resourceManager, blockId)) {
			Identifier texture = readParticleTexture(resourceManager, modelId, modelCache);
			if (texture != null) {
				textures.add(texture);
			}
		}
		if (textures.isEmpty()) {
			SnowRealMagic.LOGGER.warn("Unable to resolve the model texture of {}, skipping its snowy variants", blockId);
		}
		return List.copyOf(textures);
	}

	private static Set<Identifier> readBlockStateModels(ResourceManager resourceManager, Identifier blockId) {
		// Maps ns:path to ns:blockstates/path.json; both variants and multipart sections are read,
		// since either or both may be present.
		Identifier file = Identifier.fromNamespaceAndPath(blockId.getNamespace(), "blockstates/" + blockId.getPath() + ".json");
		Optional<Resource> optional = resourceManager.getResource(file);
		if (optional.isEmpty()) {
			SnowRealMagic.LOGGER.warn("Missing blockstate {}, skipping its snowy variants", file);
			return Set.of();
		}
		Set<Identifier> models = new LinkedHashSet<>();
		try (Reader reader = optional.get().openAsReader()) {
			JsonObject json = GsonHelper.parse(reader);
			// Gson returns null for an absent key and throws on a wrong type; the throw lands in
			// the catch below, which keeps the models collected so far.
			JsonObject variants = json.getAsJsonObject("variants");
			if (variants != null) {
				for (Map.Entry<String, JsonElement> entry : variants.entrySet()) {
					collectModels(entry.getValue(), models);
				}
			}
			JsonArray multipart = json.getAsJsonArray("multipart");
			if (multipart != null) {
				for (JsonElement element : multipart) {
					// A multipart entry that is not an object throws here, ending the scan with a
					// partial result.
					JsonElement apply = element.getAsJsonObject().get("apply");
					if (apply != null) {
						collectModels(apply, models);
					}
				}
			}
		} catch (Exception e) {
			SnowRealMagic.LOGGER.warn("Failed to parse blockstate {}", file, e);
		}
		return models;
	}

	// The entry is either a single model or picked randomly from a list of models.
	private static void collectModels(JsonElement element, Set<Identifier> models) {
		// Arrays are walked recursively; primitives, nulls and objects without a model key add
		// nothing.
		if (element.isJsonArray()) {
			for (JsonElement child : element.getAsJsonArray()) {
				collectModels(child, models);
			}
		} else if (element.isJsonObject()) {
			JsonElement model = element.getAsJsonObject().get("model");
			if (model != null) {
				models.add(Identifier.parse(model.getAsString()));
			}
		}
	}

	/**
	 * Slots are added from the model up to the root of its parent chain; the 64-step cap ends a
	 * cyclic or very deep chain, resolving with the models read so far. Any missing or unparsable
	 * model in the chain returns null, dropping this model's texture entirely.
	 */
	private static @Nullable Identifier readParticleTexture(ResourceManager resourceManager, Identifier modelId, Map<Identifier, UnbakedModel> modelCache) {
		TextureSlots.Resolver resolver = new TextureSlots.Resolver();
		Identifier current = modelId;
		for (int depth = 0; current != null && depth < 64; depth++) {
			UnbakedModel model = loadModel(resourceManager, current, modelCache);
			if (model == null) {
				return null;
			}
			resolver.addLast(model.textureSlots());
			current = model.parent();
		}
		// Used only to label messages from the resolver.
		ModelDebugName debugName = () -> "snowy_leaves/" + modelId;
		Material particle = resolver.resolve(debugName).getMaterial("particle");
		// The sprite id has no textures/ prefix or .png suffix; textureFileId adds them before the
		// file is read.
		return particle == null ? null : particle.sprite();
	}

	private static @Nullable UnbakedModel loadModel(ResourceManager resourceManager, Identifier modelId, Map<Identifier, UnbakedModel> modelCache) {
		// Only successful parses are stored, so a failed model is read and warned about again each
		// time another blockstate entry refers to it.
		if (modelCache.containsKey(modelId)) {
			return modelCache.get(modelId);
		}
		Optional<UnbakedModel> parsed = parseModel(resourceManager, modelId);
		if (parsed.isEmpty()) {
			return null;
		}
		UnbakedModel model = parsed.get();
		modelCache.put(modelId, model);
		return model;
	}

	private static Optional<UnbakedModel> parseModel(ResourceManager resourceManager, Identifier modelId) {
		// Maps ns:block/x to ns:models/block/x.json.
		Identifier file = Identifier.fromNamespaceAndPath(modelId.getNamespace(), "models/" + modelId.getPath() + ".json");
		Optional<Resource> optional = resourceManager.getResource(file);
		if (optional.isEmpty()) {
			SnowRealMagic.LOGGER.warn("Missing model {}, skipping its snowy variants", file);
			return Optional.empty();
		}
		try (Reader reader = optional.get().openAsReader()) {
			return Optional.of(UnbakedModelDeserializer.deserialize(reader));
		} catch (Exception e) {
			SnowRealMagic.LOGGER.warn("Failed to parse model {}", file, e);
			return Optional.empty();
		}
	}

	private static Identifier textureFileId(Identifier texture) {
		// Example: minecraft:block/x becomes minecraft:textures/block/x.png.
		return Identifier.fromNamespaceAndPath(texture.getNamespace(), "textures/" + texture.getPath() + ".png");
	}

	private static void add(Output output, Identifier id, int width, int height, NativeImage image, Optional<TextureMetadataSection> textureMetadata) {
		// The image is wrapped once and the loader callback returns the same contents, ignoring
		// its argument.
		SpriteContents contents = new SpriteContents(id, new FrameSize(width, height), image, Optional.empty(), List.of(), textureMetadata);
		output.add(id, loader -> contents);
	}

	private static int readSnowyFoliageColor(ResourceManager resourceManager) {
		// The colormap is read fresh for each run, so a resource pack that replaces it changes the
		// tint on the next reload.
		Identifier id = Identifier.fromNamespaceAndPath("minecraft", "textures/colormap/foliage.png");
		Optional<Resource> optional = resourceManager.getResource(id);
		if (optional.isEmpty()) {
			return DEFAULT_SNOWY_FOLIAGE_COLOR;
		}
		try (InputStream in = optional.get().open();
				NativeImage image = NativeImage.read(in)) {
			// The snowy tone sits at the bottom right corner of the colormap.
			int x = Math.min(255, image.getWidth() - 1);
			int y = Math.min(255, image.getHeight() - 1);
			// OR-ing in the top byte forces full alpha whatever the colormap stores there.
			return image.getPixel(x, y) | 0xFF000000;
		} catch (IOException e) {
			SnowRealMagic.LOGGER.warn("Failed to read the foliage colormap", e);
			return DEFAULT_SNOWY_FOLIAGE_COLOR;
		}
	}

	/**
	 * Returns null rather than throwing, which the caller's try-with-resources accepts.
	 */
	private static @Nullable NativeImage readTexture(ResourceManager resourceManager, Identifier id) {
		Identifier resourceId = Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/" + id.getPath() + ".png");
		Optional<Resource> optional = resourceManager.getResource(resourceId);
		if (optional.isEmpty()) {
			return null;
		}
		try (InputStream in = optional.get().open()) {
			return NativeImage.read(in);
		} catch (IOException e) {
			SnowRealMagic.LOGGER.warn("Failed to read texture {}", resourceId, e);
			return null;
		}
	}

	private record LuminanceRange(float min, float max) {
		/**
		 * Maps a luminance into 0..1 against the texture's darkest and brightest opaque pixels,
		 * e.g. min 0.2, max 0.6 and luminance 0.4 give 0.5. When all opaque pixels share one
		 * luminance every pixel counts as brightest.
		 */
		private float normalize(float luminance) {
			if (max <= min) {
				return 1;
			}
			return Math.max(0, Math.min(1, (luminance - min) / (max - min)));
		}
	}

	/**
	 * Only pixels with nonzero alpha count; a fully transparent frame gets the range 0 to 1, so
	 * normalize returns the raw luminance.
	 */
	private static LuminanceRange computeLuminanceRange(NativeImage source, int width, int height) {
		float min = 1;
		float max = 0;
		boolean found = false;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = source.getPixel(x, y);
				if (pixel >>> 24 == 0) {
					continue;
				}
				float luminance = luminance(pixel);
				min = Math.min(min, luminance);
				max = Math.max(max, luminance);
				found = true;
			}
		}
		if (!found) {
			return new LuminanceRange(0, 1);
		}
		return new LuminanceRange(min, max);
	}

	/**
	 * Rec. 601 luma weights over the low three bytes, scaled to 0..1, so white gives 1 and alpha
	 * is ignored.
	 */
	private static float luminance(int pixel) {
		int r = pixel >> 16 & 0xFF;
		int g = pixel >> 8 & 0xFF;
		int b = pixel & 0xFF;
		return (0.299f * r + 0.587f * g + 0.114f * b) / 255;
	}

	private static NativeImage generate(
			NativeImage source,
			@Nullable NativeImage snow,
			int width,
			int height,
			int tint,
			int intensity,
			boolean side,
			LuminanceRange range) {
		NativeImage result = new NativeImage(width, height, false);
		// Config values are percentages, each divided by 100 here.
		float strength = intensity / 100f;
		float minOpacity = SnowClientConfig.snowyLeavesMinOpacity / 100f;
		float influence = SnowClientConfig.snowyLeavesBrightnessInfluence / 100f;
		// The gradient weakens as the intensity grows and is gone at 100%.
		float sideGradient = SnowClientConfig.snowyLeavesSideGradient / 100f * (1 - strength);
		int sideGradientSteps = SnowClientConfig.snowyLeavesSideGradientSteps;
		float sideTopBoost = SnowClientConfig.snowyLeavesSideTopBoost / 100f;
		// Raising strength to a power below 1 lifts side snow at low intensity: strength 0.25 with
		// a 100% boost gives exponent 0.5 and side strength 0.5, while strength 1 stays 1.
		float sideStrength = (float) Math.pow(strength, 1 - sideTopBoost * 0.5f);
		int tintR = tint >> 16 & 0xFF;
		int tintG = tint >> 8 & 0xFF;
		int tintB = tint & 0xFF;
		// A missing snow texture acts as a single white pixel.
		int snowWidth = snow != null ? snow.getWidth() : 1;
		int snowHeight = snow != null ? snow.getHeight() : 1;
		for (int y = 0; y < height; y++) {
			float rowBlend = side ? sideStrength : strength;
			if (side) {
				// With gradient 0.3 and height 16, row 15 gets 0.7; with 4 steps that rounds to 2
				// of 3, about 0.667. One step or fewer turns the gradient off.
				float sideFactor = 1 - sideGradient * (height > 1 ? (float) y / (height - 1) : 0);
				if (sideGradientSteps > 1) {
					sideFactor = (float) Math.round(sideFactor * (sideGradientSteps - 1)) / (sideGradientSteps - 1);
				} else {
					sideFactor = 1;
				}
				rowBlend *= sideFactor;
			}
			// Nearest-neighbour scaling of snow rows onto the frame, e.g. snow height 16, frame
			// height 32 and row 31 give snow row 15.
			int snowY = Math.min(snowHeight - 1, y * snowHeight / height);
			for (int x = 0; x < width; x++) {
				int pixel = source.getPixel(x, y);
				if (pixel >>> 24 == 0) {
					// Transparent source pixels stay fully transparent, keeping the leaf's holes.
					result.setPixel(x, y, 0);
					continue;
				}
				// Multiply the pixel by the tint.
				int r = (pixel >> 16 & 0xFF) * tintR / 255;
				int g = (pixel >> 8 & 0xFF) * tintG / 255;
				int b = (pixel & 0xFF) * tintB / 255;
				// Brighter pixels take more snow, darker ones less of it.
				float brightness = range.normalize(luminance(pixel));
				// With minOpacity 0.2 and influence 0.5, a darkest pixel gets 0.2 + 0.8 * 0.5 =
				// 0.6 and a brightest pixel gets 1.0.
				float brightnessFactor = minOpacity + (1 - minOpacity) * (1 - influence + influence * brightness);
				float blend = rowBlend * brightnessFactor;
				// A zero blend keeps the tinted colour unchanged.
				if (blend > 0) {
					int snowX = Math.min(snowWidth - 1, x * snowWidth / width);
					int snowPixel = snow != null ? snow.getPixel(snowX, snowY) : 0xFFFFFFFF;
					r = lerp(r, snowPixel >> 16 & 0xFF, blend);
					g = lerp(g, snowPixel >> 8 & 0xFF, blend);
					b = lerp(b, snowPixel & 0xFF, blend);
				}
				// Every non-transparent source pixel is written fully opaque, including partly
				// transparent ones.
				result.setPixel(x, y, 0xFF000000 | r << 16 | g << 8 | b);
			}
		}
		return result;
	}

	private static int lerp(int from, int to, float delta) {
		// Rounds to the nearest integer, e.g. 100 toward 255 at 0.5 gives 177.5, which rounds to
		// 178; delta 0 returns from and delta 1 returns to.
		return Math.round(from + (to - from) * delta);
	}
}
