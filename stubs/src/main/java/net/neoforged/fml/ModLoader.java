// Stand-in for the host's mod loading.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterSpriteSourcesEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
	private static final List<IEventBus> BUSES = new ArrayList<>();

	public static void load(Class<?>... entries) throws ReflectiveOperationException {
		for (Class<?> entry : entries) {
			IEventBus bus = BusBuilder.builder().build();
			BUSES.add(bus);
			entry.getConstructor(IEventBus.class).newInstance(bus);
		}
		// Only these two registration events are posted; the real loader fires many more.
		postEvent(new RegisterEvent(NeoForgeRegistries.ATTACHMENT_TYPES));
		postEvent(new RegisterSpriteSourcesEvent(Minecraft.getInstance().spriteSourceTypes));
	}

	public static void postEvent(Event event) {
		BUSES.forEach(bus -> bus.post(event));
	}
}
