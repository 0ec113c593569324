// Stand-in for the host: a model's texture slots.
package net.minecraft.client.resources.model.sprite;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.model.ModelDebugName;
import net.minecraft.resources.Identifier;

public record TextureSlots(Map<String, String> values) {
	// A #reference names another slot; one that ends nowhere or loops stays unresolved.
	public Material getMaterial(String name) {
		String value = "#" + name;
		for (int i = 0; value != null && value.startsWith("#") && i <= values.size(); i++) {
			value = values.get(value.substring(1));
		}
		return value == null || value.startsWith("#") ? null : new Material(Identifier.parse(value));
	}

	public record Data(Map<String, String> values) {
	}

	public static class Resolver {
		private final Map<String, String> values = new HashMap<>();

		// Slots added first win.
		public Resolver addLast(Data data) {
			data.values().forEach(values::putIfAbsent);
			return this;
		}

		public TextureSlots resolve(ModelDebugName name) {
			return new TextureSlots(values);
		}
	}
}
