// Stand-in for the host: a biome's climate.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public record Biome(ClimateSettings getModifiedClimateSettings) {
	public boolean hasPrecipitation() {
		return getModifiedClimateSettings.hasPrecipitation();
	}

	public boolean coldEnoughToSnow(BlockPos pos) {
		// Ignores pos; the game lowers temperature with height.
		return getModifiedClimateSettings.temperature() < 0.15f;
	}

	public record ClimateSettings(boolean hasPrecipitation, float temperature, float downfall) {
	}
}
