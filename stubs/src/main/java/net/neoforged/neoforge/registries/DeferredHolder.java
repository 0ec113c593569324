// Stand-in for the host: a registry entry that is created when its registry is filled.
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
	private final Identifier id;
	private final Supplier<? extends T> factory;
	private T value;

	DeferredHolder(Identifier id, Supplier<? extends T> factory) {
		this.id = id;
		this.factory = factory;
	}

	T create() {
		return value = factory.get();
	}

	public Identifier getId() {
		return id;
	}

	@Override
	public T get() {
		return Objects.requireNonNull(value, () -> "Registry entry not present: " + id);
	}
}
