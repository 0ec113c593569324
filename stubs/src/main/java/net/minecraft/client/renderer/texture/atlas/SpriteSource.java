// Stand-in for the host: a source of atlas sprites.
package net.minecraft.client.renderer.texture.atlas;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public interface SpriteSource {
	void run(ResourceManager resourceManager, Output output);

	MapCodec<? extends SpriteSource> codec();

	interface Output {
		void add(Identifier id, Function<Object, SpriteContents> loader);
	}
}
