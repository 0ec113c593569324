/*
 * Adds a per-level map of staged snow states to ServerLevel and exposes it through the
 * PendingHolder interface, so accumulation code can reach the map from a ServerLevel. Each level
 * gets its own map when it is constructed, and the map's values may be null.
 */
package snownee.snow.mixin;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import snownee.snow.SnowAccumulation;

/**
 * Gives each server level its map of staged snow states, keyed by ChunkPos.pack.
 */
@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin implements SnowAccumulation.PendingHolder {

	@Unique
	private final Long2ObjectMap<SnowAccumulation.@Nullable Pending> srm$pendingSnow = new Long2ObjectOpenHashMap<>();

	@Override
	public Long2ObjectMap<SnowAccumulation.@Nullable Pending> srm$pendingSnow() {
		return srm$pendingSnow;
	}

}
