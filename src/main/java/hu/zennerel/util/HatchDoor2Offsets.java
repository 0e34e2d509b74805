/*
 * Converts between signed part offsets and the non-negative values a block state integer property
 * can hold, and reads the X and Z offsets back from a state.
 */
package hu.zennerel.util;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public final class HatchDoor2Offsets {
    /**
     * Each axis property holds 0..4, the encoded form of offsets -2..2.
     */
    public static final IntegerProperty X = IntegerProperty.m_61631_("offset_x", 0, 4);
    public static final IntegerProperty Y = IntegerProperty.m_61631_("offset_y", 0, 4);
    public static final IntegerProperty Z = IntegerProperty.m_61631_("offset_z", 0, 4);
    private HatchDoor2Offsets() {}

    // Maps offsets -2..2 onto property values 0..4 (-1 -> 3, -2 -> 4).
    public static int encode(int value) {
        if (value < -2 || value > 2) throw new IllegalArgumentException("Invalid Hatch Door 2 offset: " + value);
        return value == -2 ? 4 : value == -1 ? 3 : value;
    }

    /**
     * Inverse of encode: 4 decodes to -2, 3 to -1, and 0..2 stay as they are; values outside 0..4
     * throw.
     */
    public static int decode(int value) {
        if (value < 0 || value > 4) throw new IllegalArgumentException("Invalid Hatch Door 2 property: " + value);
        return value == 4 ? -2 : value == 3 ? -1 : value;
    }

    public static int x(BlockState state) { return decode(state.m_61143_(X)); }
    public static int z(BlockState state) { return decode(state.m_61143_(Z)); }
}
