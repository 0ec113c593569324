// Stand-in for the host: a chunk, y -16 to 63.
package net.minecraft.world.level.chunk;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

@SuppressWarnings("unchecked")
public abstract class ChunkAccess implements IAttachmentHolder {
	final ChunkPos pos;
	final Holder<Biome> biome;
	final LevelChunkSection[] sections;
	private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
	public boolean unsaved;
	public boolean syncPending;

	ChunkAccess(ChunkPos pos, Holder<Biome> biome, LevelChunkSection[] sections) {
		this.pos = pos;
		this.biome = biome;
		this.sections = sections;
	}

	public ChunkPos getPos() {
		return pos;
	}

	public int getSectionsCount() {
		return sections.length;
	}

	public LevelChunkSection getSection(int index) {
		return sections[index];
	}

	public int getSectionYFromSectionIndex(int index) {
		return index - 1;
	}

	public int getMinY() {
		return -16;
	}

	public int getMaxY() {
		return sections.length * 16 - 17;
	}

	public BlockState getBlockState(BlockPos pos) {
		return sections[(pos.getY() >> 4) + 1].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
	}

	public void setBlockState(BlockPos pos, BlockState state) {
		sections[(pos.getY() >> 4) + 1].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
	}

	public int getHeight(Heightmap.Types type, int x, int z) {
		// Scans down on every call, where the game keeps a heightmap updated on block changes; the
		// result is the top matching block, or getMinY() - 1 if none.
		int y = getMaxY();
		while (y >= getMinY() && !type.isOpaque(getBlockState(new BlockPos(x, y, z)))) {
			y--;
		}
		return y;
	}

	public Holder<Biome> getNoiseBiome(int x, int y, int z) {
		return biome;
	}

	public void markUnsaved() {
		unsaved = true;
	}

	public <T> T getExistingDataOrNull(Supplier<AttachmentType<T>> type) {
		return (T) attachments.get(type.get());
	}

	public boolean hasData(Supplier<? extends AttachmentType<?>> type) {
		return attachments.containsKey(type.get());
	}

	public <T> T setData(Supplier<AttachmentType<T>> type, T data) {
		syncPending |= type.get().syncCodec != null;
		return (T) attachments.put(type.get(), data);
	}

	public <T> T removeData(Supplier<AttachmentType<T>> type) {
		syncPending |= type.get().syncCodec != null;
		return (T) attachments.remove(type.get());
	}

	public JsonObject writeAttachments() {
		JsonObject tag = new JsonObject();
		attachments.forEach((type, value) -> {
			if (type.serializer != null) {
				JsonObject map = new JsonObject();
				((MapCodec<Object>) type.serializer).encode(value, map);
				tag.add(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), map);
			}
		});
		return tag;
	}

	public void readAttachments(JsonObject tag) {
		for (String id : tag.keySet()) {
			// An id with no registered type fails here, where NeoForge logs it and skips that
			// entry.
			AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.getValue(Identifier.parse(id));
			attachments.put(type, type.serializer.decode(tag.getAsJsonObject(id)));
		}
	}

	public void writeSyncData(RegistryFriendlyByteBuf buf) {
		for (AttachmentType<?> type : NeoForgeRegistries.ATTACHMENT_TYPES) {
			Object value = attachments.get(type);
			if (type.syncCodec != null) {
				buf.writeByte(value == null ? 0 : 1);
				if (value != null) {
					((StreamCodec<RegistryFriendlyByteBuf, Object>) type.syncCodec).encode(buf, value);
				}
			}
		}
	}

	public void readSyncData(RegistryFriendlyByteBuf buf) {
		for (AttachmentType<?> type : NeoForgeRegistries.ATTACHMENT_TYPES) {
			if (type.syncCodec != null) {
				if (buf.readByte() != 0) {
					attachments.put(type, type.syncCodec.decode(buf));
				} else {
					attachments.remove(type);
				}
			}
		}
	}
}
