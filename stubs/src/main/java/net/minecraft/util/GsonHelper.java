// Stand-in for the host's JSON helpers.
package net.minecraft.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;

public final class GsonHelper {
	public static JsonObject parse(Reader reader) {
		return JsonParser.parseReader(reader).getAsJsonObject();
	}
}
