// Stand-in for the host: a named section of a resource's metadata and how to read it.
package net.minecraft.server.packs.metadata;

import com.google.gson.JsonObject;

import java.util.function.Function;

public record MetadataSectionType<T>(String name, Function<JsonObject, T> parser) {
}
