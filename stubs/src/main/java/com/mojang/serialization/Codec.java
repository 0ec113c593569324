// Stand-in for the host: a codec to JSON.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.function.Function;
import java.util.stream.LongStream;

public interface Codec<A> {
	Codec<LongStream> LONG_STREAM = of(stream -> {
		JsonArray array = new JsonArray();
		stream.forEach(array::add);
		return array;
	}, json -> json.getAsJsonArray().asList().stream().mapToLong(JsonElement::getAsLong));

	JsonElement encode(A value);

	/**
	 * Returns the value directly, unlike DataFixerUpper's Codec, whose decode returns a
	 * DataResult.
	 */
	A decode(JsonElement json);

	static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
		return new Codec<>() {
			public JsonElement encode(A value) {
				return encoder.apply(value);
			}

			public A decode(JsonElement json) {
				return decoder.apply(json);
			}
		};
	}

	default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		return of(value -> encode(from.apply(value)), json -> to.apply(decode(json)));
	}

	default MapCodec<A> fieldOf(String name) {
		return MapCodec.of((value, map) -> map.add(name, encode(value)), map -> decode(map.get(name)));
	}
}
