/*
 * Sends throttled messages to players near an arch door when a move is refused or something sits
 * in the passage of an open door. Both paths go through warn, which keeps a per-controller
 * next-allowed time keyed weakly by the controller's block entity.
 */
package hu.zennerel.util;

import hu.zennerel.block.ArchDoorBlock;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ArchObstructionWarnings {
    private static final Map<BlockEntity, Long> NEXT_WARNING = new WeakHashMap<>();

    private ArchObstructionWarnings() {
    }

    public static void blockedTransition(ServerLevel level, BlockPos origin, BlockState state, boolean opening) {
        warn(level, origin, state, opening
                ? "Arch door cannot open: the door area is obstructed or unavailable."
                : "Arch door cannot close: the door area is obstructed or unavailable.");
    }

    public static void tick(ServerLevel level, BlockPos origin, BlockState state) {
        // The scan runs only when m_46467_() is a multiple of 20 and the pose is 2.
        if (level.m_46467_() % 20L != 0L || ArchDoorBlock.getProxyAnimation(state) != 2) return;
        Direction facing = state.m_61143_(ArchDoorBlock.FACING);
        Map<BlockPos, VoxelShape> closed = ArchDoorGeometry.shapes(facing, 0);
        Map<BlockPos, VoxelShape> opened = ArchDoorGeometry.shapes(facing, 2);
        for (BlockPos offset : closed.keySet()) {
            // Depth is the offset along the facing's axis: z for a Z-axis door, x otherwise. Only
            // depth-0 cells are checked, so a Z-axis door checks offset (3, 1, 0) but not (3, 1,
            // 1).
            int depth = facing.m_122434_() == Direction.Axis.Z ? offset.m_123343_() : offset.m_123341_();
            // Skips cells the opened frame still fills with a shape failing m_83281_, and skips
            // the controller's own cell.
            if (depth != 0 || (opened.containsKey(offset) && !opened.get(offset).m_83281_())
                    || offset.equals(BlockPos.f_121853_)) continue;
            BlockPos pos = origin.m_121955_(offset);
            if (!level.m_46805_(pos) || level.m_151570_(pos)) continue;
            BlockState blocker = level.m_8055_(pos);
            if (!blocker.m_60812_(level, pos).m_83281_()) {
                warn(level, origin, state, "Warning: Arch door's open passage is blocked at "
                        + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + ".");
                return;
            }
        }
    }

    private static void warn(ServerLevel level, BlockPos origin, BlockState state, String message) {
        BlockEntity entity = level.m_7702_(origin);
        // The Long.MIN_VALUE default lets the first warning through; with no block entity, nothing
        // is sent.
        if (entity == null || level.m_46467_() < NEXT_WARNING.getOrDefault(entity, Long.MIN_VALUE)) return;
        Direction facing = state.m_61143_(ArchDoorBlock.FACING);
        // The reference point is 2.5 on x for a Z-axis door or 2.5 on z for an X-axis door, and
        // 1.5 up from the origin.
        double x = origin.m_123341_() + (facing.m_122434_() == Direction.Axis.Z ? 2.5D : 0.5D);
        double y = origin.m_123342_() + 1.5D;
        double z = origin.m_123343_() + (facing.m_122434_() == Direction.Axis.X ? 2.5D : 0.5D);
        boolean sent = false;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20275_(x, y, z) <= 1024D) {
                player.m_5661_(Component.m_237113_(message), true);
                sent = true;
            }
        }
        // The 100-unit hold starts only once someone received the message, so a warning with
        // nobody in range is retried on the next call.
        if (sent) NEXT_WARNING.put(entity, level.m_46467_() + 100L);
    }
}
