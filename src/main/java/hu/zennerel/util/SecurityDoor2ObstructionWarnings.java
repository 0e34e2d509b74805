/*
 * Sends throttled action-bar warnings to nearby players when a Security Door 2 cannot move or its
 * open passage is blocked. Both blockedTransition and the periodic tick check go through warn.
 * warn keys a cooldown on the controller's block entity. After a message reaches at least one
 * player, that door stays silent for 100 game ticks.
 */
package hu.zennerel.util;

import hu.zennerel.block.SecurityDoor2Block;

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

public final class SecurityDoor2ObstructionWarnings {
    /**
     * Earliest game time at which each controller may warn again. Keys are weak, so an entry can
     * go once its block entity is unreferenced.
     */
    private static final Map<BlockEntity, Long> NEXT_WARNING = new WeakHashMap<>();

    private SecurityDoor2ObstructionWarnings() {}

    public static void blockedTransition(
            ServerLevel level, BlockPos controller, BlockState state, boolean opening) {
        warn(level, controller, state,
                opening
                        ? "Security Door 2 cannot open: the door area is obstructed or unavailable."
                        : "Security Door 2 cannot close: the door area is obstructed or unavailable.");
    }

    /**
     * Checks once every 20 game ticks, and only while the proxy pose is 2. It looks at pose-0
     * cells on the threshold plane (z offset 0 for doors along Z, x offset 0 otherwise) that pose
     * 2 leaves empty, skipping the controller. It warns about the first loaded, in-height cell
     * whose block has a non-empty collision shape.
     */
    public static void tick(ServerLevel level, BlockPos controller, BlockState state) {
        if (level.m_46467_() % 20L != 0L
                || SecurityDoor2Block.getProxyAnimation(state) != 2) {
            return;
        }
        Direction facing = state.m_61143_((Property<Direction>) SecurityDoor2Block.FACING);
        Map<BlockPos, VoxelShape> shapes = SecurityDoor2Geometry.shapes(facing, 0);
        Map<BlockPos, VoxelShape> recessed = SecurityDoor2Geometry.shapes(facing, 2);
        for (BlockPos offset : shapes.keySet()) {
            int threshold = facing.m_122434_() == Direction.Axis.Z
                    ? offset.m_123343_()
                    : offset.m_123341_();
            if (threshold != 0
                    || (recessed.containsKey(offset)
                            && !recessed.get(offset).m_83281_())
                    || offset.equals(BlockPos.f_121853_)) {
                continue;
            }
            BlockPos p = controller.m_121955_(offset);
            if (!level.m_46805_(p) || level.m_151570_(p)) {
                continue;
            }
            BlockState blocked = level.m_8055_(p);
            if (!blocked.m_60812_(level, p).m_83281_()) {
                warn(level, controller, state,
                        "Warning: Security Door 2's open passage is blocked at "
                                + p.m_123341_() + ", " + p.m_123342_() + ", "
                                + p.m_123343_() + ".");
                return;
            }
        }
    }

    private static void warn(
            ServerLevel level, BlockPos controller, BlockState state, String text) {
        // The block entity is the per-door cooldown key, so no warning is sent without one.
        BlockEntity token = level.m_7702_(controller);
        long now = level.m_46467_();
        // The Long.MIN_VALUE default lets a door's first warning through.
        if (token == null || now < NEXT_WARNING.getOrDefault(token, Long.MIN_VALUE)) {
            return;
        }
        Direction facing = state.m_61143_((Property<Direction>) SecurityDoor2Block.FACING);
        // The reference point is 1.5 blocks above the controller, offset 1.5 along x for doors
        // along Z or along z for doors along X.
        double x = controller.m_123341_()
                + (facing.m_122434_() == Direction.Axis.Z ? 1.5 : 0.5);
        double y = controller.m_123342_() + 1.5;
        double z = controller.m_123343_()
                + (facing.m_122434_() == Direction.Axis.X ? 1.5 : 0.5);
        boolean sent = false;
        for (ServerPlayer player : level.m_6907_()) {
            // Compares squared distance against 32 squared, so players within 32 blocks receive
            // the message.
            if (player.m_20275_(x, y, z) <= 32.0 * 32.0) {
                player.m_5661_(Component.m_237113_(text), true);
                sent = true;
            }
        }
        // The cooldown starts only if someone received the message, so a warning with nobody
        // nearby can be sent again at the next call.
        if (sent) {
            NEXT_WARNING.put(token, now + 100L);
        }
    }
}
