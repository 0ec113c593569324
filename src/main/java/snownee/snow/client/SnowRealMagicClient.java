/*
 * Starts the client side. It loads the client config and registers the snowy_leaves sprite source
 * type. Whenever baked models are ready, it wraps the model of every supported block state in a
 * SnowyLeavesModel. Chunk load and unload events on client levels keep the client's snow cache in
 * step with what the client holds. Each client tick lets SnowyLeaves run its pending work, and
 * logging out clears the cache.
 */
package snownee.snow.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterSpriteSourcesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

import snownee.snow.SnowAccumulation;
import snownee.snow.SnowRealMagic;
import snownee.snow.client.model.SnowyLeavesModel;

/**
 * The mod's client entry: snowy sprites and models, and the client's snow states.
 */
@Mod(value = SnowRealMagic.MODID, dist = Dist.CLIENT)
public final class SnowRealMagicClient {

	public SnowRealMagicClient(IEventBus modBus) {
		SnowClientConfig.load();
		modBus.addListener(RegisterSpriteSourcesEvent.class, event -> event.register(SnowRealMagic.id("snowy_leaves"), SnowyLeavesSource.CODEC));
		// replaceAll swaps models in the baking result in place, and unsupported states keep their
		// own model. The supported set in force at bake time therefore decides which blocks can
		// show snow.
		modBus.addListener(ModelEvent.ModifyBakingResult.class, event -> event.getBakingResult().blockStateModels().replaceAll(
				(state, model) -> SnowAccumulation.isSupported(state) ? new SnowyLeavesModel(model, state.getBlock()) : model));
		// Server levels fire chunk loads too; only client ones reach the cache.
		NeoForge.EVENT_BUS.addListener(ChunkEvent.Load.class, event -> {
			if (event.getLevel() instanceof ClientLevel level) {
				SnowyLeaves.onChunkLoad(level, event.getChunk());
			}
		});
		NeoForge.EVENT_BUS.addListener(ChunkEvent.Unload.class, event -> {
			if (event.getLevel() instanceof ClientLevel level) {
				SnowyLeaves.onChunkUnload(level, event.getChunk());
			}
		});
		NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> SnowyLeaves.tick());
		NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> SnowyLeaves.clear());
	}

}
