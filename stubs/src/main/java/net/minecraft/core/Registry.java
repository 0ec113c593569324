// Stand-in for the host: values registered under ids, in registration order.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> implements Iterable<T> {
	private final ResourceKey<Registry<T>> key;
	private final Map<Identifier, T> values = new LinkedHashMap<>();
	private final Map<T, Identifier> keys = new HashMap<>();

	public Registry(ResourceKey<Registry<T>> key) {
		this.key = key;
	}

	public ResourceKey<Registry<T>> key() {
		return key;
	}

	public <V extends T> V register(Identifier id, V value) {
		if (values.putIfAbsent(id, value) != null) {
			throw new IllegalStateException("Duplicate registration " + id);
		}
		keys.put(value, id);
		return value;
	}

	public Identifier getKey(T value) {
		return keys.get(value);
	}

	public T getValue(Identifier id) {
		return values.get(id);
	}

	@Override
	public Iterator<T> iterator() {
		return values.values().iterator();
	}
}
