/*
 * Holds the snowy-leaves rendering settings as static fields, filled from their own file by the
 * common config reader. load then asks SnowyLeaves to schedule a reload instead of applying the
 * new values at once.
 */
package snownee.snow.client;

import java.util.List;

import snownee.snow.SnowCommonConfig;

/**
 * Client settings, read from config/snowrealmagic-client.json; percentages are 0..100.
 */
public final class SnowClientConfig {

	// The floor of every state's intensity.
	public static int snowyLeavesIntensity = 0;
	// By snow state; missing and null entries use the default for that state.
	public static List<Number> snowyLeavesStateIntensities = List.of();
	public static int snowyLeavesMinOpacity = 30;
	public static int snowyLeavesBrightnessInfluence = 50;
	public static int snowyLeavesSideGradient = 60;
	public static int snowyLeavesSideTopBoost = 50;
	public static int snowyLeavesSideGradientSteps = 4;

	private SnowClientConfig() {
	}

	public static void load() {
		SnowCommonConfig.read(SnowClientConfig.class, "snowrealmagic-client.json");
		SnowyLeaves.scheduleReload();
	}

}
