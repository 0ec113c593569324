// Stand-in for the host: names a model in messages.
package net.minecraft.client.resources.model;

public interface ModelDebugName {
	String debugName();
}
