// Stand-in for the host: posted on the game bus when the player leaves a world.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
	public static class LoggingOut extends ClientPlayerNetworkEvent {
	}
}
