// Stand-in for the host: a resource file.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;

import net.minecraft.util.GsonHelper;

public record Resource(URL url) {
	public InputStream open() throws IOException {
		return url.openStream();
	}

	public BufferedReader openAsReader() throws IOException {
		return new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8));
	}

	public ResourceMetadata metadata() throws IOException {
		try (BufferedReader reader = new Resource(new URL(url + ".mcmeta")).openAsReader()) {
			return new ResourceMetadata(GsonHelper.parse(reader));
		} catch (FileNotFoundException e) {
			return new ResourceMetadata(new JsonObject());
		}
	}
}
