// Stand-in for the host: the client's level.
package net.minecraft.client.multiplayer;

import io.netty.buffer.Unpooled;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class ClientLevel extends Level implements BlockAndTintGetter {
	public ClientLevel(ResourceKey<Level> dimension) {
		super(dimension);
	}

	/**
	 * Copies sync data straight from the server's chunk object; the game's client instead builds
	 * its chunks from network packets.
	 */
	public void receiveChunk(LevelChunk serverChunk) {
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
		serverChunk.writeSyncData(buf);
		LevelChunk chunk = getChunk(serverChunk.getPos().x(), serverChunk.getPos().z());
		boolean loaded = chunk == null;
		if (loaded) {
			chunk = new LevelChunk(this, serverChunk);
			chunks.put(chunk.getPos().pack(), chunk);
		}
		chunk.readSyncData(buf);
		if (loaded) {
			NeoForge.EVENT_BUS.post(new ChunkEvent.Load(this, chunk));
		}
	}

	public void unloadChunk(ChunkPos pos) {
		LevelChunk chunk = chunks.remove(pos.pack());
		if (chunk != null) {
			NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(this, chunk));
		}
	}
}
