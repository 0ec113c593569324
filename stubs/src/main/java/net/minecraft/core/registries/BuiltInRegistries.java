// Stand-in for the host: the game's built-in registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
	public static final Registry<Block> BLOCK = new Registry<>(ResourceKey.createRegistryKey("block"));

	static {
		Blocks.bootstrap();
	}
}
