// Stand-in for the host: a model's texture slots, with #references followed through the parent chain.
package net.minecraft.client.resources.model.sprite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.model.ModelDebugName;
import net.minecraft.resources.Identifier;

public record TextureSlots(Map<String, Material> materials) {
	public Material getMaterial(String name) {
		return materials.get(name);
	}

	public record Data(Map<String, String> values) {
	}

	public static class Resolver {
		private final List<Data> entries = new ArrayList<>();

		public Resolver addLast(Data data) {
			entries.add(data);
			return this;
		}

		// Earlier entries win over later ones; a slot whose references end nowhere or loop stays unresolved.
		public TextureSlots resolve(ModelDebugName name) {
			Map<String, String> values = new HashMap<>();
			for (int i = entries.size() - 1; i >= 0; i--) {
				values.putAll(entries.get(i).values());
			}
			Map<String, Material> materials = new HashMap<>();
			values.forEach((slot, value) -> {
				for (int i = 0; value != null && value.startsWith("#") && i <= values.size(); i++) {
					value = values.get(value.substring(1));
				}
				if (value != null && !value.startsWith("#")) {
					materials.put(slot, new Material(Identifier.parse(value)));
				}
			});
			return new TextureSlots(materials);
		}
	}
}
