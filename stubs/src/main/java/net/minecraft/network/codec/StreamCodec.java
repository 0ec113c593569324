// Stand-in for the host: a buffer codec.
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface StreamCodec<B, V> {
	void encode(B buf, V value);

	V decode(B buf);

	static <B, V> StreamCodec<B, V> ofMember(BiConsumer<V, B> encoder, Function<B, V> decoder) {
		return new StreamCodec<>() {
			public void encode(B buf, V value) {
				encoder.accept(value, buf);
			}

			public V decode(B buf) {
				return decoder.apply(buf);
			}
		};
	}
}
