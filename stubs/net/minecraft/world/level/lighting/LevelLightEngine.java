// Stand-in for Minecraft's net.minecraft.world.level.lighting.LevelLightEngine: light is not computed here, rechecks are only counted.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
    private int checks;

    public void m_7174_(BlockPos pos) {
        checks++;
    }

    public int checks() {
        return checks;
    }
}
