/*
 * Coordinates a ramp made of one controller block and proxy blocks placed at offsets from it. Open
 * or close requests reserve the swept space with proxies, redstone edges become requests, and trim
 * removes proxies that are no longer wanted. REMOVING and INSTALLING act as per-controller
 * reentrancy guards shared by every level, so block updates caused by these edits can be told
 * apart from outside changes. ANIMATION holds the phase as request and blocksLight read it: 0
 * settled closed, 1 opening, 2 settled open, 3 closing. Shapes come from RampGeometry, chosen by
 * the controller's FACING and PROGRESS, and players get a separate collision path on the server.
 */
package hu.zennerel.util;

import hu.zennerel.block.RampBlock;
import hu.zennerel.block.RampProxyBlock;
import hu.zennerel.blockentity.RampBlockEntity;
import hu.zennerel.blockentity.RampProxyBlockEntity;
import hu.zennerel.registry.ModBlocks;
import hu.zennerel.registry.ModSounds;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class RampManager {
    /**
     * Controller positions whose proxies are being removed; isRemoving exposes this set so other
     * code can ignore the updates those removals cause.
     */
    private static final Set<BlockPos> REMOVING = new HashSet<>();
    /**
     * Controller positions whose proxies are being placed; redstone returns early for these.
     */
    private static final Set<BlockPos> INSTALLING = new HashSet<>();

    private RampManager() {}

    public static boolean isRemoving(BlockPos pos) { return REMOVING.contains(pos); }

    /**
     * Removes one proxy while marking its controller as removing. It clears the mark only if this
     * call added it, so a nested call does not drop a guard an outer trim or removal still needs.
     */
    public static void removeObsoleteProxy(Level level, BlockPos pos, BlockPos main) {
        boolean added = REMOVING.add(main.m_7949_());
        try {
            level.m_7471_(pos, false);
        } finally {
            if (added) REMOVING.remove(main);
        }
    }

    /**
     * Resolves any ramp cell to its controller: the position itself if it is a ramp, otherwise the
     * controller stored in a proxy, but only if a ramp still stands there. Returns null in every
     * other case.
     */
    public static BlockPos findController(BlockGetter level, BlockPos pos) {
        if (level.m_8055_(pos).m_60713_(ModBlocks.RAMP.get())) return pos;
        if (level.m_7702_(pos) instanceof RampProxyBlockEntity proxy) {
            BlockPos main = proxy.controller();
            if (main != null && level.m_8055_(main).m_60713_(ModBlocks.RAMP.get())) return main;
        }
        return null;
    }

    /**
     * Asks for the opposite of the goal the block entity currently holds, so two quick toggles
     * cancel each other out.
     */
    public static void toggle(ServerLevel level, BlockPos pos) {
        if (level.m_7702_(pos) instanceof RampBlockEntity ramp) request(level, pos, !ramp.desiredOpen(), null);
    }

    /**
     * Attempts a requested state. Starting from a settled position checks and reserves the motion
     * space; during a transition only the goal is updated.
     */
    public static boolean request(Level level, BlockPos pos, boolean open, Player player) {
        // Returns false on the client and when there is no ramp block entity. The boolean result
        // reports whether the request was accepted.
        if (level.m_5776_() || !(level.m_7702_(pos) instanceof RampBlockEntity ramp)) return false;
        BlockState state = level.m_8055_(pos);
        int animation = state.m_61143_(RampBlock.ANIMATION);
        if (animation == 1 || animation == 3) {
            // Mid-transition: adopt the new goal.
            ramp.setDesiredOpen(open); return true;
        }
        // Settled at the requested end (2 with open, or 0 with closed): only the stored goal is
        // set, and no space check, proxies or sound are needed.
        if ((animation == 2) == open) { ramp.setDesiredOpen(open); return true; }
        Direction facing = state.m_61143_(RampBlock.FACING);
        Set<BlockPos> sweep = RampGeometry.sweep(facing);
        if (!clear(level, pos, facing, sweep)) {
            // The player is null for redstone and toggle requests, so only a player who asked gets
            // the obstruction message.
            if (player != null) player.m_5661_(
                    Component.m_237113_("The ramp is obstructed. Clear the space below and in front of it."), true);
            return false;
        }
        ramp.setDesiredOpen(open);
        // Proxies are placed while ANIMATION is still 0 or 2, so blocksLight computes their light
        // flag from that settled phase. The later syncLightBlocking then clears the flags once the
        // phase is 1 or 3.
        install(level, pos, sweep);
        level.m_7731_(pos, state.m_61124_(RampBlock.ANIMATION,
                open ? 1 : 3), 3);
        syncLightBlocking(level, pos);
        level.m_5594_(null, pos, ModSounds.RAMP.get(), SoundSource.BLOCKS, 0.65F, 1.0F);
        return true;
    }

    public static void redstone(ServerLevel level, BlockPos pos) {
        // Placing or removing proxies fires neighbour updates that would reach here. The guard
        // sets stop those updates from being read as a redstone change.
        if (INSTALLING.contains(pos) || REMOVING.contains(pos)) return;
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, pos)) return;
        BlockState state = level.m_8055_(pos);
        if (!state.m_60713_(ModBlocks.RAMP.get()) || !(level.m_7702_(pos) instanceof RampBlockEntity ramp)) return;
        boolean powered = false;
        // The ramp counts as powered if any cell of its closed footprint, counted from the
        // controller, has a signal.
        for (BlockPos offset : RampGeometry.cells(state.m_61143_(RampBlock.FACING), 0).keySet()) {
            if (level.m_276867_(pos.m_121955_(offset))) { powered = true; break; }
        }
        // Only edges matter: while the signal stays the same, POWERED already matches and nothing
        // happens.
        if (powered == state.m_61143_(RampBlock.POWERED)) return;
        level.m_7731_(pos, state.m_61124_(RampBlock.POWERED, powered), 2);
        // On a rising edge the ramp toggles and the tick is recorded. On a falling edge it closes
        // only if the power was held for at least 50 ticks. For example, power at tick 100 and
        // release at 160 gives 60, so it closes. Release at 120 gives 20, so the toggled state
        // stays.
        if (powered) {
            ramp.powerStarted = level.m_46467_();
            toggle(level, pos);
        } else if (level.m_46467_() - ramp.powerStarted >= 50L) {
            request(level, pos, false, null);
        }
        ramp.m_6596_();
    }

    public static boolean owned(Level level, BlockPos pos, BlockPos main) {
        return level.m_7702_(pos) instanceof RampProxyBlockEntity proxy && main.equals(proxy.controller());
    }

    /**
     * Every cell must be loaded, inside the build height and inside the world border. Cells other
     * than the controller are also accepted when they already hold this controller's proxy. Any
     * other block counts as an obstruction unless it passes both the state check and the
     * fluid-empty check.
     */
    public static boolean clear(Level level, BlockPos main, Direction facing, Collection<BlockPos> cells) {
        for (BlockPos offset : cells) {
            BlockPos pos = main.m_121955_(offset);
            if (!level.m_46805_(pos) || level.m_151570_(pos)
                    || !level.m_6857_().m_61937_(pos)) return false;
            if (!pos.equals(main) && !owned(level, pos, main)
                    && (!level.m_8055_(pos).m_247087_() || !level.m_6425_(pos).m_76178_())) return false;
        }
        return true;
    }

    public static void install(Level level, BlockPos main, Collection<BlockPos> offsets) {
        // If the add fails, an install for this controller is already running higher up the stack,
        // so this call does nothing.
        if (!INSTALLING.add(main.m_7949_())) return;
        try {
            for (BlockPos offset : offsets) {
                // The zero offset is the controller itself and never gets a proxy.
                if (offset.equals(BlockPos.f_121853_)) continue;
                BlockPos pos = main.m_121955_(offset);
                // Cells already owned keep their existing proxy, so repeated installs are
                // idempotent.
                if (owned(level, pos, main)) continue;
                level.m_7731_(pos, ModBlocks.RAMP_PROXY.get().m_49966_()
                        .m_61124_(RampProxyBlock.LIGHT_BLOCKING, blocksLight(level.m_8055_(main), offset)),
                        3);
                // The proxy is linked to its controller only after it is placed, because the block
                // entity exists only once the block is set.
                if (level.m_7702_(pos) instanceof RampProxyBlockEntity proxy) proxy.configure(main);
            }
            syncLightBlocking(level, main);
        } finally {
            INSTALLING.remove(main);
        }
    }

    /**
     * A proxy blocks light only while the ramp is settled closed and its offset is part of the
     * closed footprint. During any motion, or when open, no proxy blocks light.
     */
    public static boolean blocksLight(BlockState controller, BlockPos offset) {
        return controller.m_61143_(RampBlock.ANIMATION) == 0
                && RampGeometry.cells(controller.m_61143_(RampBlock.FACING), 0).containsKey(offset);
    }

    public static void syncLightBlocking(Level level, BlockPos main) {
        BlockState controller = level.m_8055_(main);
        for (BlockPos offset : RampGeometry.sweep(controller.m_61143_(RampBlock.FACING))) {
            BlockPos pos = main.m_121955_(offset);
            // Skips the controller, unloaded cells and cells that do not hold this controller's
            // proxy. A block state is written only when the flag actually changes.
            if (offset.equals(BlockPos.f_121853_) || !level.m_46805_(pos) || !owned(level, pos, main)) continue;
            BlockState state = level.m_8055_(pos);
            boolean blocked = blocksLight(controller, offset);
            if (state.m_61143_(RampProxyBlock.LIGHT_BLOCKING) != blocked)
                level.m_7731_(pos, state.m_61124_(RampProxyBlock.LIGHT_BLOCKING, blocked), 3);
        }
    }

    /**
     * Removes every owned proxy in the full sweep whose offset is not in keep. Offsets in keep are
     * relative to main, just like the sweep.
     */
    public static void trim(Level level, BlockPos main, Direction facing, Set<BlockPos> keep) {
        if (!REMOVING.add(main.m_7949_())) return;
        try {
            for (BlockPos offset : RampGeometry.sweep(facing)) {
                BlockPos pos = main.m_121955_(offset);
                if (!keep.contains(offset) && level.m_46805_(pos) && owned(level, pos, main))
                    level.m_7471_(pos, false);
            }
        } finally {
            REMOVING.remove(main);
        }
    }

    /**
     * With no controller, or a controller that is no longer a RampBlock, the cell has no shape.
     * Otherwise the shape is the cell's part of the current PROGRESS pose, or empty when that pose
     * does not reach this offset.
     */
    public static VoxelShape shape(BlockGetter level, BlockPos pos, BlockPos main) {
        if (main == null) return Shapes.m_83040_();
        BlockState state = level.m_8055_(main);
        if (!(state.m_60734_() instanceof RampBlock))
            return Shapes.m_83040_();
        return RampGeometry.cells(state.m_61143_(RampBlock.FACING), state.m_61143_(RampBlock.PROGRESS))
                .getOrDefault(pos.m_121996_(main), Shapes.m_83040_());
    }

    public static VoxelShape collisionShape(BlockGetter level, BlockPos pos, BlockPos main,
                                            CollisionContext context) {
        // The override applies only on the server, only to players, and only while the ramp is not
        // opening. All other cases fall through to the plain pose shape.
        if (main != null && level instanceof Level world && !world.m_5776_()
                && context instanceof EntityCollisionContext entityContext
                && entityContext.m_193113_() instanceof Player player
                && world.m_7702_(main) instanceof RampBlockEntity ramp) {
            BlockState state = world.m_8055_(main);
            if (state.m_60734_() instanceof RampBlock
                    && state.m_61143_(RampBlock.ANIMATION) != 1) {
                Direction facing = state.m_61143_(RampBlock.FACING);
                int pose = state.m_61143_(RampBlock.PROGRESS);
                // The player's box is moved into coordinates relative to the controller, which is
                // what the rider history and RampSurfaceContact work in.
                AABB body = player.m_20191_().m_82386_(-main.m_123341_(), -main.m_123342_(), -main.m_123343_());
                int contactPose = ramp.riderHistory().collisionPose(player, world.m_46467_(),
                        facing, pose, body);
                // A negative pose from the rider history means no delayed contact, so the current
                // shape is used.
                if (contactPose >= 0)
                    return RampSurfaceContact.delayedPlayerShape(facing, contactPose,
                            pos.m_121996_(main), body.f_82289_);
            }
        }
        return shape(level, pos, main);
    }
}
