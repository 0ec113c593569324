// Stand-in for the host: a kind of attachment.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class AttachmentType<T> {
	public MapCodec<T> serializer;
	public StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;

	public static <T> AttachmentType<T> builder(Supplier<T> defaultValue) {
		// The default supplier is dropped; the real builder keeps it.
		return new AttachmentType<>();
	}

	public AttachmentType<T> serialize(MapCodec<T> serializer) {
		this.serializer = serializer;
		return this;
	}

	public AttachmentType<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec) {
		this.syncCodec = syncCodec;
		return this;
	}

	public AttachmentType<T> build() {
		return this;
	}
}
