// Stand-in for the host: records dirty sections.
package net.minecraft.client.renderer;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.SectionPos;

public class LevelRenderer {
	public final Set<SectionPos> dirtySections = new LinkedHashSet<>();

	public void setSectionDirty(int x, int y, int z) {
		dirtySections.add(new SectionPos(x, y, z));
	}
}
