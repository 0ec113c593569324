// Stand-in for the host: posted on the mod bus when block models have been baked.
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
