/*
 * Keeps a hatch door's controller block and its proxy blocks in step, and turns open, close and
 * redstone input into animation changes. Proxies sit in the 3×3×3 neighbourhood of the controller
 * and store their offset back to it, which findController follows and owned checks. Proxies exist
 * only while the controller's animation is 2, and syncParts rebuilds or clears them from that
 * value. redstone turns signal edges into toggle or close requests, request starts a transition on
 * the block entity, and setAnimation writes the new state and then resyncs the proxies.
 */
package hu.zennerel.util;

import hu.zennerel.block.HatchDoor4Block;
import hu.zennerel.block.HatchDoor4ProxyBlock;
import hu.zennerel.block.WaterloggedHatchProxyBlock;
import hu.zennerel.blockentity.HatchDoor4BlockEntity;
import hu.zennerel.registry.ModBlocks;
import hu.zennerel.registry.ModSounds;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class HatchDoor4Manager {
    private HatchDoor4Manager() {
    }

    /**
     * Resolves any hatch block to its controller position. A controller returns itself and a proxy
     * subtracts its stored offset. Null comes back for other blocks, or when that offset no longer
     * leads to a controller; e.g. a proxy at (5,10,5) storing offset (1,0,-1) leads to (4,10,6).
     */
    public static BlockPos findController(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60713_(ModBlocks.HATCH_DOOR4.get())) {
            return pos;
        }
        if (!state.m_60713_(ModBlocks.HATCH_DOOR4_PROXY.get())) {
            return null;
        }
        BlockPos main = pos.m_7918_(-HatchDoor4ProxyBlock.x(state), -HatchDoor4ProxyBlock.y(state), -HatchDoor4ProxyBlock.z(state));
        return level.m_8055_(main).m_60713_(ModBlocks.HATCH_DOOR4.get()) ? main : null;
    }

    /**
     * True only for a proxy whose stored offset equals the offset being examined, so a proxy that
     * belongs to a neighbouring controller but sits in this neighbourhood is never touched.
     */
    private static boolean owned(BlockState s, int x, int y, int z) {
        return s.m_60713_(ModBlocks.HATCH_DOOR4_PROXY.get())
                && HatchDoor4ProxyBlock.x(s) == x
                && HatchDoor4ProxyBlock.y(s) == y
                && HatchDoor4ProxyBlock.z(s) == z;
    }

    /**
     * Clears every proxy around pos that points back to it, leaving the centre and any foreign
     * blocks as they are.
     */
    public static void removeParts(Level level, BlockPos pos) {
        for (var x = -1; x <= 1; x++) {
            for (var y = -1; y <= 1; y++) {
                for (var z = -1; z <= 1; z++) {
                    if (x == 0 && y == 0 && z == 0) {
                        continue;
                    }
                    BlockPos part = pos.m_7918_(x, y, z);
                    if (owned(level.m_8055_(part), x, y, z)) {
                        removeProxy(level, part);
                    }
                }
            }
        }
    }

    public static void syncParts(Level level, BlockPos pos) {
        BlockState main = level.m_8055_(pos);
        if (!main.m_60713_(ModBlocks.HATCH_DOOR4.get())) {
            return;
        }
        // Only the fully open value 2 has proxy cells; any other value yields an empty list, so
        // the loop removes every owned proxy while the hatch is closed or moving.
        int animation = main.m_61143_(HatchDoor4Block.ANIMATION);
        Collection<BlockPos> cells = animation == 2
                ? HatchDoor4Geometry.openCells(main.m_61143_(HatchDoor4Block.FACING), main.m_61143_(HatchDoor4Block.WALL), main.m_61143_(HatchDoor4Block.HALF))
                : List.of();

        for (var x = -1; x <= 1; x++) {
            for (var y = -1; y <= 1; y++) {
                for (var z = -1; z <= 1; z++) {
                    if (x == 0 && y == 0 && z == 0) {
                        continue;
                    }
                    BlockPos offset = new BlockPos(x, y, z);
                    BlockPos part = pos.m_121955_(offset);
                    BlockState old = level.m_8055_(part);
                    boolean own = owned(old, x, y, z);
                    // Cells are offsets relative to the controller, matched by position equality
                    // against the loop's offset.
                    if (!cells.contains(offset)) {
                        if (own) {
                            removeProxy(level, part);
                        }
                        continue;
                    }
                    // A cell held by another block that canOccupyRaisedCell rejects is skipped
                    // rather than overwritten, so the open hatch can lack that proxy.
                    if (!own && !WaterloggedHatchProxyBlock.canOccupyRaisedCell(old)) {
                        continue;
                    }

                    // Proxy offsets are stored shifted by one so they fit a 0..2 property range
                    BlockState next = ModBlocks.HATCH_DOOR4_PROXY.get().m_49966_()
                            .m_61124_(HatchDoor4ProxyBlock.OFFSET_X, x + 1)
                            .m_61124_(HatchDoor4ProxyBlock.OFFSET_Y, y + 1)
                            .m_61124_(HatchDoor4ProxyBlock.OFFSET_Z, z + 1)
                            .m_61124_(HatchDoor4Block.FACING, main.m_61143_(HatchDoor4Block.FACING))
                            .m_61124_(HatchDoor4Block.WALL, main.m_61143_(HatchDoor4Block.WALL))
                            .m_61124_(HatchDoor4Block.HALF, main.m_61143_(HatchDoor4Block.HALF))
                            .m_61124_(WaterloggedHatchProxyBlock.WATERLOGGED, WaterloggedHatchProxyBlock.containsWater(old));
                    // Writing only on change avoids block updates on every resync once the proxy
                    // already matches, including the waterlogged flag carried over from whatever
                    // stood there.
                    if (!old.equals(next)) {
                        level.m_7731_(part, next, 3);
                    }
                }
            }
        }
    }

    /**
     * Replaces the proxy with the block form of the fluid it holds, so a waterlogged proxy leaves
     * its water instead of air.
     */
    private static void removeProxy(Level level, BlockPos pos) {
        level.m_7731_(pos, level.m_8055_(pos).m_60819_().m_76188_(), 3);
    }

    /**
     * The state must be written before syncParts, because syncParts reads the animation back from
     * the world to decide which proxies exist.
     */
    public static void setAnimation(ServerLevel level, BlockPos pos, int animation) {
        BlockState state = level.m_8055_(pos);
        if (!state.m_60713_(ModBlocks.HATCH_DOOR4.get())) {
            return;
        }
        level.m_7731_(pos, state.m_61124_(HatchDoor4Block.ANIMATION, animation), 3);
        syncParts(level, pos);
    }

    public static void request(ServerLevel level, BlockPos pos, boolean open) {
        BlockState state = level.m_8055_(pos);
        if (!state.m_60713_(ModBlocks.HATCH_DOOR4.get()) || !(level.m_7702_(pos) instanceof HatchDoor4BlockEntity entity)) {
            return;
        }
        int animation = state.m_61143_(HatchDoor4Block.ANIMATION);
        // 1 and 3 are the opening and closing transitions this method starts. While one runs, only
        // the wanted end state is stored on the block entity for it to act on later.
        if (animation == 1 || animation == 3) {
            entity.setDesiredOpen(open);
            return;
        }
        // At rest, 2 counts as open and anything else as closed, so a request for the current
        // state does nothing; e.g. animation 0 with open true goes on to begin(true) and animation
        // 1.
        if ((animation == 2) == open) {
            return;
        }
        entity.begin(open);
        setAnimation(level, pos, open ? 1 : 3);
        level.m_5594_(null, pos, open ? ModSounds.HATCH_DOOR4_OPEN.get() : ModSounds.HATCH_DOOR4_CLOSE.get(), SoundSource.BLOCKS, 0.65F, 1.0F);
    }

    /**
     * Flips the block entity's desired state rather than the visible one, so toggling
     * mid-transition reverses the pending target instead of repeating the current motion.
     */
    public static void toggle(ServerLevel level, BlockPos pos) {
        if (level.m_7702_(pos) instanceof HatchDoor4BlockEntity entity) {
            request(level, pos, !entity.desiredOpen());
        }
    }

    public static void redstone(ServerLevel level, BlockPos pos) {
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, pos)) {
            return;
        }
        BlockState state = level.m_8055_(pos);
        if (!state.m_60713_(ModBlocks.HATCH_DOOR4.get()) || !(level.m_7702_(pos) instanceof HatchDoor4BlockEntity entity)) {
            return;
        }
        boolean powered = level.m_276867_(pos);
        // Only a change in the signal goes further; the POWERED property remembers the last level
        // seen.
        if (powered == state.m_61143_(HatchDoor4Block.POWERED)) {
            return;
        }
        level.m_7731_(pos, state.m_61124_(HatchDoor4Block.POWERED, powered), 2);
        // Example: a signal rising at game time 1000 records 1000 and toggles. Falling at 1060
        // gives 60, at least 50, and forces a close; falling at 1020 leaves the door as the toggle
        // left it.
        if (powered) {
            entity.powerStarted = level.m_46467_();
            toggle(level, pos);
        } else if (level.m_46467_() - entity.powerStarted >= 50L) {
            request(level, pos, false);
        }
        entity.m_6596_();
    }
}
