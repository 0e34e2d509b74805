// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder: the fixed square edge of the world.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    /**
     * Fixed, while Minecraft's border can change.
     */
    private static final double SIZE = 5.9999968E7;

    public boolean m_61937_(BlockPos pos) {
        return Math.abs(pos.m_123341_() + 0.5) < SIZE / 2 && Math.abs(pos.m_123343_() + 0.5) < SIZE / 2;
    }
}
