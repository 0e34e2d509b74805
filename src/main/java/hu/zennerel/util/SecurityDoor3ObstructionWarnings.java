/*
 * Sends rate-limited chat messages about an obstructed door to nearby players. blockedEntity and
 * blockedTransition warn on demand, while tick runs only when level.m_46467_() is a multiple of 20
 * and the door is in pose 60, then looks for a block with a non-empty shape at an offset that pose
 * 0 uses but pose 60 leaves empty. Every message passes through warn, which keeps one cooldown per
 * controller block entity in NEXT_WARNING.
 */
package hu.zennerel.util;

import hu.zennerel.block.SecurityDoor3Block;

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

public final class SecurityDoor3ObstructionWarnings {
    /**
     * Earliest m_46467_ value at which the next message may be sent for each controller block
     * entity; the weak keys do not keep block entities alive.
     */
    private static final Map<BlockEntity, Long> NEXT_WARNING =
            new WeakHashMap<>();

    private SecurityDoor3ObstructionWarnings() {}

    public static void blockedEntity(ServerLevel level, BlockPos origin, BlockState state) {
        warn(level, origin, state, "MTD reopened: an entity could not be moved safely.");
    }

    public static void blockedTransition(ServerLevel level, BlockPos origin,
                                         BlockState state, boolean opening) {
        warn(level, origin, state, opening
                ? "MTD cannot open: the door area is obstructed or unavailable."
                : "MTD cannot close: the door area is obstructed or unavailable.");
    }

    public static void tick(ServerLevel level, BlockPos origin, BlockState state) {
        if (level.m_46467_() % 20L != 0L
                || SecurityDoor3Block.getProxyAnimation(state) != 60) {
            return;
        }
        Direction facing = state.m_61143_(SecurityDoor3Block.FACING);
        Map<BlockPos, VoxelShape> closed = SecurityDoor3Geometry.shapes(
                facing, 0, SecurityDoor3Block.getMountDirection(state));
        Map<BlockPos, VoxelShape> opened = SecurityDoor3Geometry.shapes(
                facing, 60, SecurityDoor3Block.getMountDirection(state));
        for (BlockPos offset : closed.keySet()) {
            // Offsets still holding a non-empty shape at pose 60 are meant to be occupied and are
            // skipped, as is the controller's own zero offset.
            boolean planned = opened.containsKey(offset)
                    && !opened.get(offset).m_83281_();
            if (planned || offset.equals(BlockPos.f_121853_)) continue;
            BlockPos pos = origin.m_121955_(offset);
            if (!level.m_46805_(pos) || level.m_151570_(pos)) continue;
            BlockState obstruction = level.m_8055_(pos);
            // The first non-empty m_60812_ shape produces one message naming its coordinates and
            // ends the scan.
            if (!obstruction.m_60812_(level, pos).m_83281_()) {
                warn(level, origin, state, "Warning: MTD's open passage is blocked at "
                        + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + ".");
                return;
            }
        }
    }

    private static void warn(ServerLevel level, BlockPos origin, BlockState state, String message) {
        BlockEntity entity = level.m_7702_(origin);
        if (entity == null) return;
        // The Long.MIN_VALUE default lets an entity that has never warned pass at once.
        if (level.m_46467_() < NEXT_WARNING.getOrDefault(entity, Long.MIN_VALUE)) return;
        Direction mount = SecurityDoor3Block.getMountDirection(state);
        // Distances are measured from the middle of the origin block moved one block along mount.
        double x = origin.m_123341_() + 0.5 + mount.m_122429_();
        double y = origin.m_123342_() + 0.5 + mount.m_122430_();
        double z = origin.m_123343_() + 0.5 + mount.m_122431_();
        boolean sent = false;
        for (ServerPlayer player : level.m_6907_()) {
            // Only players whose m_20275_ value is at most 1024.0 receive the message.
            if (player.m_20275_(x, y, z) <= 1024.0) {
                player.m_5661_(Component.m_237113_(message), true);
                sent = true;
            }
        }
        // The 100-unit cooldown starts only if some player received the message, so a warning
        // nobody heard may go out again on the next call.
        if (sent) NEXT_WARNING.put(entity, level.m_46467_() + 100L);
    }
}
