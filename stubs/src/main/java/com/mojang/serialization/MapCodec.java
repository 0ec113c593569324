// Stand-in for the host: a codec to JSON fields.
package com.mojang.serialization;

import com.google.gson.JsonObject;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface MapCodec<A> {
	void encode(A value, JsonObject map);

	/**
	 * Gives the value itself; DataFixerUpper's MapCodec returns a DataResult.
	 */
	A decode(JsonObject map);

	static <A> MapCodec<A> of(BiConsumer<A, JsonObject> encoder, Function<JsonObject, A> decoder) {
		return new MapCodec<>() {
			public void encode(A value, JsonObject map) {
				encoder.accept(value, map);
			}

			public A decode(JsonObject map) {
				return decoder.apply(map);
			}
		};
	}

	static <A> MapCodec<A> unit(A value) {
		return of((ignored, map) -> {
		}, map -> value);
	}
}
