// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final boolean source;

    FluidState(Fluid type, boolean source) {
        this.type = type;
        this.source = source;
    }

    public Fluid m_76152_() {
        return type;
    }

    public boolean m_76178_() {
        return type.isEmpty();
    }

    /**
     * Ignores the fluid's level, unlike Minecraft, where the placed block carries a level taken
     * from the fluid state.
     */
    public BlockState m_76188_() {
        return type.legacyBlock();
    }
}
