// Stand-in for the host: models were baked.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.resources.model.ModelBakery;
import net.neoforged.bus.api.Event;

public abstract class ModelEvent extends Event {
	public static class ModifyBakingResult extends ModelEvent {
		private final ModelBakery.BakingResult bakingResult;

		public ModifyBakingResult(ModelBakery.BakingResult bakingResult) {
			this.bakingResult = bakingResult;
		}

		public ModelBakery.BakingResult getBakingResult() {
			return bakingResult;
		}
	}
}
