// Stand-in for the host: a resource's .mcmeta.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonObject;

import java.util.Optional;

import net.minecraft.server.packs.metadata.MetadataSectionType;

public record ResourceMetadata(JsonObject json) {
	public <T> Optional<T> getSection(MetadataSectionType<T> type) {
		return Optional.ofNullable(json.getAsJsonObject(type.name())).map(type.parser());
	}
}
