// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid: a fluid type with its source state and the block it places.
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private final FluidState defaultState = new FluidState(this, true);

    public FluidState m_76145_() {
        return defaultState;
    }

    /** The source state (the same state whether or not it is falling: no falling water here). */
    public FluidState m_76068_(boolean falling) {
        return defaultState;
    }

    public int m_6718_(LevelReader level) {
        return 5;
    }

    public abstract boolean isEmpty();

    /** The block that holds this fluid on its own. */
    public abstract BlockState legacyBlock();
}
