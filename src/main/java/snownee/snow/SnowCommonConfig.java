/*
 * Holds the common settings as public static fields and fills them from a JSON file under config/.
 * load reads that file, then drops the cached set of supported blocks so the new whitelist and
 * blacklist take effect. The client settings class calls read as well, passing its own class and
 * file name. Keys missing from the file leave a field at its current value.
 */
package snownee.snow;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Common settings, read from config/snowrealmagic-common.json in the game directory.
 */
public final class SnowCommonConfig {

	/**
	 * Regexes matched against the whole "namespace:path" block id.
	 */
	public static List<String> supportedBlockWhitelist = List.of(".*:.*_leaves");
	/**
	 * Regexes for blocks to drop even when the whitelist matches them. In the test, '.*:birch.*'
	 * removes birch leaves from an oak-and-birch whitelist.
	 */
	public static List<String> supportedBlockBlacklist = List.of();
	public static boolean initialSnowOnLeaves = true;
	public static boolean worldGenSnowAndFreezeEverywhere = false;
	public static List<Number> initialSnowDownfallThresholds = List.of(0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8);

	private SnowCommonConfig() {
	}

	public static void load() {
		read(SnowCommonConfig.class, "snowrealmagic-common.json");
		// This runs after read, so the next build of the supported set uses the lists just loaded.
		SnowAccumulation.invalidateSupportedBlocks();
	}

	/**
	 * Sets a config class's static fields from the file, or writes their defaults if it is missing.
	 */
	public static void read(Class<?> config, String fileName) {
		// Gson leaves out static fields unless told otherwise.
		Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.TRANSIENT).setPrettyPrinting().create();
		// A relative path, so it is resolved against the working directory.
		Path file = Path.of("config", fileName);
		try {
			if (Files.exists(file)) {
				try (Reader reader = Files.newBufferedReader(file)) {
					// Gson builds a throwaway instance, but the fields it sets are static, so the
					// values land on the class itself. Keys absent from the file are not touched.
					gson.fromJson(reader, config);
				}
			} else {
				Files.createDirectories(file.getParent());
				// Parsing an empty object changes no static field. Serialising that result
				// therefore writes the fields' current values, which are the defaults on a first
				// start.
				Files.writeString(file, gson.toJson(gson.fromJson("{}", config)));
			}
		} catch (IOException | JsonParseException e) {
			// A read or parse failure is only logged. load still goes on to invalidate the
			// supported-block cache.
			SnowRealMagic.LOGGER.warn("Failed to read config {}", file, e);
		}
	}

}
