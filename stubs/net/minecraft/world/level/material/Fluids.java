// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids: no fluid, and water.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Fluids {
    /** Empty. */
    public static final Fluid f_76191_ = new Fluid() {
        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public BlockState legacyBlock() {
            return Blocks.f_50016_.m_49966_();
        }
    };
    /** Water. */
    public static final Fluid f_76193_ = water();
    /** Flowing water. */
    public static final Fluid f_76192_ = water();

    /**
     * Flowing water gets the same body as water, so its state is a source, unlike Minecraft's
     * flowing water, whose states are never sources.
     */
    private static Fluid water() {
        return new Fluid() {
            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public BlockState legacyBlock() {
                return Blocks.f_49990_.m_49966_();
            }
        };
    }
}
