/*
 * Sends chat messages to players near a BigO door when an open or close is blocked, and when a
 * periodic scan finds something in the open passage. The scan in tick runs only when the level's
 * time counter is a multiple of 20 and the proxy animation is 2. All messages go through warn,
 * which throttles each door through NEXT_WARNING: once a message reaches at least one player, that
 * door stays silent for the next 100 ticks.
 */
package hu.zennerel.util;

import hu.zennerel.block.BigODoorBlock;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Throttled obstruction warnings for BigO doors, sent to nearby players. */
public final class BigOObstructionWarnings {
    /**
     * Keyed weakly by the door's block entity, so entries do not hold on to discarded entities.
     * Each value is the earliest time the next warning may go out.
     */
    private static final Map<BlockEntity, Long> NEXT_WARNING = new WeakHashMap<>();

    private BigOObstructionWarnings() {
    }

    public static void blockedTransition(ServerLevel level, BlockPos origin, BlockState state,
            boolean opening) {
        warn(level, origin, state, opening
                ? "BigO cannot open: the door area is obstructed or unavailable."
                : "BigO cannot close: the door area is obstructed or unavailable.");
    }

    public static void tick(ServerLevel level, BlockPos origin, BlockState state) {
        if ((level.m_46467_() % 20L) != 0L ||
                BigODoorBlock.getProxyAnimation(state) != 2)
            return;
        Direction facing = state.m_61143_(BigODoorBlock.FACING);
        Map<BlockPos, VoxelShape> closed = BigODoorGeometry.shapes(facing, 0);
        Map<BlockPos, VoxelShape> opened = BigODoorGeometry.shapes(facing, 2);
        // Cells checked are offsets in the closed-door shapes that lie at depth zero on the facing
        // axis, are missing from the open shapes and are not the origin. For example, when facing
        // along Z, offset (3, 1, 0) is checked if the open map lacks it.
        for (BlockPos offset : closed.keySet()) {
            int depth = facing.m_122434_() == Direction.Axis.Z
                    ? offset.m_123343_()
                    : offset.m_123341_();
            if (depth != 0 || opened.containsKey(offset) ||
                    offset.equals(BlockPos.f_121853_))
                continue;
            BlockPos pos = origin.m_121955_(offset);
            // Positions that fail either level check are skipped rather than reported.
            if (!level.m_46805_(pos) || level.m_151570_(pos))
                continue;
            BlockState obstruction = level.m_8055_(pos);
            // The first cell whose shape is not empty triggers one warning and ends the scan. At
            // most one position is reported per pass.
            if (!obstruction.m_60812_(level, pos).m_83281_()) {
                warn(level, origin, state,
                        "Warning: BigO's open passage is blocked at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + ".");
                return;
            }
        }
    }

    /**
     * A door with no block entity at its origin sends nothing. Long.MIN_VALUE as the default lets
     * a door's first warning through.
     */
    private static void warn(ServerLevel level, BlockPos origin, BlockState state, String message) {
        BlockEntity entity = level.m_7702_(origin);
        if (entity == null ||
                level.m_46467_() < NEXT_WARNING.getOrDefault(entity, Long.MIN_VALUE))
            return;
        Direction facing = state.m_61143_(BigODoorBlock.FACING);
        // The reference point is shifted 6.5 along the door's width axis and 6.5 up from the
        // origin. Players are compared against the 1024 threshold from that point.
        double x = origin.m_123341_()
                + (facing.m_122434_() == Direction.Axis.Z ? 6.5D : 0.5D);
        double y = origin.m_123342_() + 6.5D;
        double z = origin.m_123343_()
                + (facing.m_122434_() == Direction.Axis.X ? 6.5D : 0.5D);
        boolean sent = false;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20275_(x, y, z) <= 1024.0D) {
                player.m_5661_(Component.m_237113_(message), true);
                sent = true;
            }
        }
        // The cooldown starts only if someone actually got the message, so a door with nobody
        // nearby warns again as soon as a player arrives.
        if (sent)
            NEXT_WARNING.put(entity, level.m_46467_() + 100L);
    }
}
