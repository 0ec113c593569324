// Stand-in for the host: sprite source types.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

public class RegisterSpriteSourcesEvent extends Event {
	private final Map<Identifier, MapCodec<? extends SpriteSource>> types;

	public RegisterSpriteSourcesEvent(Map<Identifier, MapCodec<? extends SpriteSource>> types) {
		this.types = types;
	}

	public void register(Identifier id, MapCodec<? extends SpriteSource> codec) {
		types.put(id, codec);
	}
}
