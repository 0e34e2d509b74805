/*
 * Finds every controller position that would put a closed ramp of the given facing over a clicked
 * block, so placement code can try them in order.
 */
package hu.zennerel.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;

public final class RampPlacement {
    private RampPlacement() {}

    /** Lists the origins whose closed ramp covers the clicked cell, nearest first. */
    public static List<BlockPos> origins(BlockPos clicked, Direction facing) {
        List<BlockPos> origins = new ArrayList<>();
        // Each footprint offset gives one origin, clicked minus offset. These are sorted by
        // Manhattan distance to the clicked block, then by x, then by z, so the order does not
        // depend on set iteration.
        for (BlockPos cell : RampGeometry.cells(facing, 0).keySet())
            origins.add(clicked.m_121996_(cell));
        origins.sort(Comparator.comparingInt((BlockPos pos) -> pos.m_123333_(clicked))
                .thenComparingInt(Vec3i::m_123341_).thenComparingInt(Vec3i::m_123343_));
        return List.copyOf(origins);
    }
}
