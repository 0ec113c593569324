// Stand-in for the host: a metadata section.
package net.minecraft.server.packs.metadata;

import com.google.gson.JsonObject;

import java.util.function.Function;

public record MetadataSectionType<T>(String name, Function<JsonObject, T> parser) {
}
