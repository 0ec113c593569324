/*
 * Answers whether snow can form at a position by handing the check to the biome's own
 * coldEnoughToSnow.
 */
package snownee.snow.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public final class CommonProxy {

	private CommonProxy() {
	}

	public static boolean coldEnoughToSnow(Level level, BlockPos pos, Holder<Biome> biome) {
		return biome.value().coldEnoughToSnow(pos);
	}

}
