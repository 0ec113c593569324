// Stand-in for the host: a server level.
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
		super(dimension);
	}

	public void addChunk(LevelChunk chunk) {
		chunks.put(chunk.getPos().pack(), chunk);
		NeoForge.EVENT_BUS.post(new ChunkEvent.Load(this, chunk));
	}

	public LevelChunk reloadChunk(ChunkPos pos) {
		LevelChunk chunk = chunks.remove(pos.pack());
		JsonObject saved = chunk.writeAttachments();
		LevelChunk loaded = new LevelChunk(this, chunk);
		loaded.readAttachments(saved);
		addChunk(loaded);
		return loaded;
	}

	public void addClient(ClientLevel client) {
		this.client = client;
		chunks.values().forEach(client::receiveChunk);
	}

	/**
	 * Posts only the Post tick event, unlike NeoForge, which also posts LevelTickEvent.Pre before
	 * the level ticks.
	 */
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
