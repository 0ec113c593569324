// Stand-in for the host: reads model JSON.
package net.fabricmc.fabric.api.client.model.loading.v1;

import com.google.gson.JsonObject;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.resources.Identifier;
import net.minecraft.util.GsonHelper;

public final class UnbakedModelDeserializer {
	public static UnbakedModel deserialize(Reader reader) {
		JsonObject json = GsonHelper.parse(reader);
		Map<String, String> textures = new HashMap<>();
		if (json.has("textures")) {
			json.getAsJsonObject("textures").entrySet().forEach(entry -> textures.put(entry.getKey(), entry.getValue().getAsString()));
		}
		// Keeps only textures and parent, unlike Fabric's, which also reads elements and display.
		return new UnbakedModel(new TextureSlots.Data(textures), json.has("parent") ? Identifier.parse(json.get("parent").getAsString()) : null);
	}
}
