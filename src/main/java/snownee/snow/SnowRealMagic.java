/*
 * Starts the common side: it loads the config, sets up snow accumulation and registers its mod-bus
 * content, then hooks two game events. Each chunk a server level loads has its snow states seeded.
 * After each server level tick, the states staged during that tick are written out. Client levels
 * are filtered out of both listeners.
 */
package snownee.snow;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry: seeds and flushes snow states as server levels load chunks and tick.
 */
@Mod(SnowRealMagic.MODID)
public final class SnowRealMagic {

	public static final String MODID = "snowrealmagic";
	public static final Logger LOGGER = LoggerFactory.getLogger("SnowRealMagic");

	public SnowRealMagic(IEventBus modBus) {
		SnowCommonConfig.load();
		SnowAccumulation.init();
		SnowAccumulation.register(modBus);
		NeoForge.EVENT_BUS.addListener(ChunkEvent.Load.class, event -> {
			if (event.getLevel() instanceof ServerLevel) {
				SnowAccumulation.initializeChunk(event.getChunk());
			}
		});
		NeoForge.EVENT_BUS.addListener(LevelTickEvent.Post.class, event -> {
			if (event.getLevel() instanceof ServerLevel level) {
				SnowAccumulation.flushPending(level);
			}
		});
	}

	/**
	 * Builds an id in this mod's namespace; for example, id("snowy_leaves") gives
	 * snowrealmagic:snowy_leaves.
	 */
	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(MODID, path);
	}

}
