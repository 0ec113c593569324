// Stand-in for the host: the id of a value within a registry.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public record ResourceKey<T>(Identifier registry, Identifier location) {
	public static <T> ResourceKey<Registry<T>> createRegistryKey(String name) {
		return new ResourceKey<>(Identifier.parse("root"), Identifier.parse(name));
	}
}
