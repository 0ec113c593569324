// Stand-in for the host: an entry to register.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
	final Identifier id;
	private final Supplier<? extends T> factory;
	private T value;

	DeferredHolder(Identifier id, Supplier<? extends T> factory) {
		this.id = id;
		this.factory = factory;
	}

	T create() {
		return value = factory.get();
	}

	@Override
	public T get() {
		// Null before registration here; the real holder throws instead.
		return value;
	}
}
