// Stand-in for the host: a server level that loads, ticks and sends chunks.
package net.minecraft.server.level;

import com.google.gson.JsonObject;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level {
	private ClientLevel client;

	public ServerLevel(ResourceKey<Level> dimension) {
		super(dimension, false);
	}

	public void addChunk(LevelChunk chunk) {
		chunks.put(chunk.getPos().pack(), chunk);
		NeoForge.EVENT_BUS.post(new ChunkEvent.Load(this, chunk));
		if (client != null) {
			client.receiveChunk(chunk);
		}
	}

	// Saves the chunk's attachments, unloads it, and loads it back from what was saved.
	public LevelChunk reloadChunk(ChunkPos pos) {
		LevelChunk chunk = chunks.remove(pos.pack());
		JsonObject saved = chunk.writeAttachments();
		NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(this, chunk));
		LevelChunk loaded = new LevelChunk(this, chunk);
		loaded.readAttachments(saved);
		addChunk(loaded);
		return loaded;
	}

	// Sends the loaded chunks, and later those whose synced attachments changed.
	public void addClient(ClientLevel client) {
		this.client = client;
		chunks.values().forEach(client::receiveChunk);
	}

	public void tick() {
		NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
		for (LevelChunk chunk : chunks.values()) {
			if (chunk.syncPending && client != null && client.getChunk(chunk.getPos().x(), chunk.getPos().z()) != null) {
				client.receiveChunk(chunk);
			}
			chunk.syncPending = false;
		}
	}
}
