/*
 * Decides pathfinding passability: a door passes only when it is open and its shape, combined with
 * a full block under the given boolean operation, gives a non-empty result.
 */
package hu.zennerel.util;

import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Shared pathfinding answers for doors. */
public final class DoorNavigation {
    private DoorNavigation() {}

    public static boolean isPassable(boolean open, VoxelShape shape) {
        return open && Shapes.m_83157_(Shapes.m_83144_(), shape, BooleanOp.f_82685_);
    }
}
