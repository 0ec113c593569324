// Stand-in for the host: a registry.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record Registry<T>(ResourceKey<Registry<T>> key, Map<Identifier, T> values, Map<T, Identifier> keys) implements Iterable<T> {
	public Registry(ResourceKey<Registry<T>> key) {
		this(key, new LinkedHashMap<>(), new HashMap<>());
	}

	public <V extends T> V register(Identifier id, V value) {
		// A repeated id or value overwrites here, where the game's registry throws on a duplicate.
		values.put(id, value);
		keys.put(value, id);
		return value;
	}

	public Identifier getKey(T value) {
		return keys.get(value);
	}

	public T getValue(Identifier id) {
		return values.get(id);
	}

	public Iterator<T> iterator() {
		return values.values().iterator();
	}
}
