/*
 * Packs signed part offsets in -2..2 into block-state integers 0..4 and back. The values 0, 1 and
 * 2 are kept as they are, -1 is stored as 3 and -2 as 4.
 */
package hu.zennerel.util;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public final class HatchDoor3Offsets {
    /**
     * The range 0..4 holds the encoded form, not the signed offset.
     */
    public static final IntegerProperty X = IntegerProperty.m_61631_("offset_x", 0, 4);
    public static final IntegerProperty Y = IntegerProperty.m_61631_("offset_y", 0, 4);
    public static final IntegerProperty Z = IntegerProperty.m_61631_("offset_z", 0, 4);

    private HatchDoor3Offsets() {
    }

    /**
     * An out-of-range offset throws instead of wrapping, because no value outside 0..4 can be
     * stored.
     */
    public static int encode(int offset) {
        if (offset < -2 || offset > 2) {
            throw new IllegalArgumentException("Invalid Hatch Door 2 offset: " + offset);
        }
        return offset == -2 ? 4 : offset == -1 ? 3 : offset;
    }

    public static int decode(int value) {
        if (value < 0 || value > 4) {
            throw new IllegalArgumentException("Invalid Hatch Door 2 property: " + value);
        }
        return value == 4 ? -2 : value == 3 ? -1 : value;
    }

    public static int x(BlockState state) {
        return decode(state.m_61143_(X));
    }

    public static int z(BlockState state) {
        return decode(state.m_61143_(Z));
    }
}
