/*
 * Keeps a multi-block hatch made of one controller block and proxy part blocks, where each proxy
 * stores its signed X, Y and Z distance from the controller. Placement checks and then fills every
 * base offset given by HatchWallMount.base; removal scans the cells around the controller and
 * clears any proxy whose stored offset points back to it. A change of animation rewrites the
 * controller and its base proxies, then adds raised parts for values 1 and 2 or strips the
 * non-base parts for any other value. Direct requests, toggles and redstone all end in request,
 * which defers to the block entity while the door is moving. The static REMOVING set is shared
 * state that other code reads through isRemovingPart.
 */
package hu.zennerel.util;

import hu.zennerel.block.HatchDoor3Block;
import hu.zennerel.block.HatchDoor3ProxyBlock;
import hu.zennerel.block.WaterloggedHatchProxyBlock;
import hu.zennerel.blockentity.HatchDoor3BlockEntity;
import hu.zennerel.registry.ModBlocks;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class HatchDoor3Manager {
    private HatchDoor3Manager() {
    }

    /**
     * Holds the positions whose part removeOne is clearing right now. It is static and keyed only
     * by position, so the same coordinates in two levels share one mark.
     */
    private static final Set<BlockPos> REMOVING = new HashSet<>();

    public static boolean isRemovingPart(BlockPos pos) {
        return REMOVING.contains(pos);
    }

    /**
     * The mark is taken before the write and dropped in finally, so it is released even if the
     * write throws. This lets isRemovingPart answer true for code that runs during the write.
     */
    private static void removeOne(Level level, BlockPos pos) {
        REMOVING.add(pos.m_7949_());
        try {
            // the part is replaced by whatever fluid it held
            level.m_7731_(pos, level.m_8055_(pos).m_60819_().m_76188_(), 3);
        } finally {
            REMOVING.remove(pos);
        }
    }

    /**
     * Resolves any cell of the hatch to its controller. A controller returns its own position, and
     * a proxy subtracts its decoded offsets. For example, a proxy at (10,64,10) storing (1,-1,0)
     * gives (9,65,10). Null comes back for other blocks, or when the computed cell no longer holds
     * a controller.
     */
    public static BlockPos findController(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60713_(ModBlocks.HATCH_DOOR3.get())) {
            return pos;
        }
        if (!state.m_60713_(ModBlocks.HATCH_DOOR3_PROXY.get())) {
            return null;
        }
        BlockPos main = pos.m_7918_(-HatchDoor3Offsets.x(state), -HatchDoor3Offsets.decode(state.m_61143_(HatchDoor3ProxyBlock.OFFSET_Y)), -HatchDoor3Offsets.z(state));
        return level.m_8055_(main).m_60713_(ModBlocks.HATCH_DOOR3.get()) ? main : null;
    }

    /**
     * Checks the floor-mounted layout facing north.
     */
    public static boolean canPlace(Level level, BlockPos pos) {
        return canPlace(level, pos, false, Direction.NORTH);
    }

    /**
     * Returns false at the first base offset that is taken. A cell passes if it is the origin and
     * already holds a controller, if it holds a proxy with exactly that offset, or if it is free.
     * Because of this, re-checking a hatch that is already built succeeds.
     */
    public static boolean canPlace(Level level, BlockPos pos, boolean wall, Direction f) {
        for (BlockPos o : HatchWallMount.base(wall, f)) {
            BlockPos part = pos.m_121955_(o);
            if ((!part.equals(pos) || !level.m_8055_(part).m_60713_(ModBlocks.HATCH_DOOR3.get()))
                    && !owned(level.m_8055_(part), o.m_123341_(), o.m_123342_(), o.m_123343_())
                    //free = inside the build height and replaceable
                    && (level.m_151570_(part) || !level.m_8055_(part).m_247087_())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Expects the controller to be in place already. If its footprint is blocked, the controller
     * position is cleared through the level with a true flag and no part is placed. Otherwise
     * every non-origin base offset gets a proxy that carries the controller's animation.
     */
    public static void placeParts(Level level, BlockPos pos, BlockState controller) {
        boolean wall = controller.m_61143_(HatchDoor3Block.WALL);
        Direction f = controller.m_61143_(HatchDoor3Block.FACING);
        if (!canPlace(level, pos, wall, f)) {
            level.m_46961_(pos, true);
            return;
        }
        for (BlockPos o : HatchWallMount.base(wall, f)) {
            if (!o.equals(BlockPos.f_121853_)) {
                putPart(level, pos, o, controller, controller.m_61143_(HatchDoor3Block.ANIMATION));
            }
        }
    }

    /**
     * This is the ownership test: a proxy belongs to a controller exactly when its three decoded
     * offsets equal the controller's distance to it.
     */
    private static boolean owned(BlockState state, int x, int y, int z) {
        return state.m_60713_(ModBlocks.HATCH_DOOR3_PROXY.get())
                && HatchDoor3Offsets.x(state) == x
                && HatchDoor3Offsets.decode(state.m_61143_(HatchDoor3ProxyBlock.OFFSET_Y)) == y
                && HatchDoor3Offsets.z(state) == z;
    }

    /**
     * Each offset must lie in -2..2, or encode throws. The cell's current state goes to
     * withRetainedWater, so the previous contents of the cell can carry over into the new proxy.
     */
    private static void putPart(Level level, BlockPos pos, BlockPos offset, BlockState main, int animation) {
        BlockState next = ModBlocks.HATCH_DOOR3_PROXY.get().m_49966_()
                .m_61124_(HatchDoor3ProxyBlock.OFFSET_X, HatchDoor3Offsets.encode(offset.m_123341_()))
                .m_61124_(HatchDoor3ProxyBlock.OFFSET_Y, HatchDoor3Offsets.encode(offset.m_123342_()))
                .m_61124_(HatchDoor3ProxyBlock.OFFSET_Z, HatchDoor3Offsets.encode(offset.m_123343_()))
                .m_61124_(HatchDoor3Block.FACING, main.m_61143_(HatchDoor3Block.FACING))
                .m_61124_(HatchDoor3Block.ANIMATION, animation)
                .m_61124_(HatchDoor3Block.WALL, main.m_61143_(HatchDoor3Block.WALL));
        level.m_7731_(pos.m_121955_(offset), WaterloggedHatchProxyBlock.withRetainedWater(next, level.m_8055_(pos.m_121955_(offset))), Block.UPDATE_ALL);
    }

    /**
     * Base cells are skipped because the caller rewrites them. A raised cell gets a part only if
     * it already holds this hatch's matching proxy or if canOccupyRaisedCell accepts it. A blocked
     * cell is left alone and does not stop the door.
     */
    private static void syncRaisedParts(Level level, BlockPos pos, BlockState main, int animation) {
        for (BlockPos offset : HatchDoor3Geometry.openCells(main.m_61143_(HatchDoor3Block.FACING), main.m_61143_(HatchDoor3Block.WALL))) {
            if (HatchDoor3Geometry.isBaseCell(offset.m_123341_(), offset.m_123342_(), offset.m_123343_(), main.m_61143_(HatchDoor3Block.WALL), main.m_61143_(HatchDoor3Block.FACING))) {
                continue;
            }
            BlockPos part = pos.m_121955_(offset);
            BlockState state = level.m_8055_(part);
            if (owned(state, offset.m_123341_(), offset.m_123342_(), offset.m_123343_())
                    || WaterloggedHatchProxyBlock.canOccupyRaisedCell(state)) {
                putPart(level, pos, offset, main, animation);
            }
        }
    }

    /**
     * The -2..2 range matches what encode can store, so an owned part cannot lie outside the scan.
     * When includeBase is false, the controller state is read again for each cell to decide
     * whether that cell is a base cell.
     */
    private static void cleanupParts(Level level, BlockPos pos, boolean includeBase) {
        //scan the 5x5x5 neighbourhood of the controller for its own parts
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    if (x == 0 && y == 0 && z == 0) {
                        continue;
                    }
                    if (!includeBase) {
                        BlockState main = level.m_8055_(pos);
                        if (HatchDoor3Geometry.isBaseCell(x, y, z, main.m_61143_(HatchDoor3Block.WALL), main.m_61143_(HatchDoor3Block.FACING))) {
                            continue;
                        }
                    }
                    BlockPos part = pos.m_7918_(x, y, z);
                    if (owned(level.m_8055_(part), x, y, z)) {
                        removeOne(level, part);
                    }
                }
            }
        }
    }

    /**
     * Clears every owned part, base cells included. The controller cell itself is skipped by the
     * scan.
     */
    public static void removeParts(Level level, BlockPos pos) {
        cleanupParts(level, pos, true);
    }

    /**
     * Only base proxies that still exist are rewritten; a base cell without one stays empty.
     */
    public static void setAnimation(ServerLevel level, BlockPos pos, int animation) {
        BlockState main = level.m_8055_(pos);
        if (!main.m_60713_(ModBlocks.HATCH_DOOR3.get())) {
            return;
        }
        //the controller and its base parts take the new animation
        level.m_7731_(pos, main.m_61124_(HatchDoor3Block.ANIMATION, animation), Block.UPDATE_ALL);
        for (BlockPos o : HatchWallMount.base(main.m_61143_(HatchDoor3Block.WALL), main.m_61143_(HatchDoor3Block.FACING))) {
            if (!o.equals(BlockPos.f_121853_) && owned(level.m_8055_(pos.m_121955_(o)), o.m_123341_(), o.m_123342_(), o.m_123343_())) {
                putPart(level, pos, o, main, animation);
            }
        }
        //opening/open: the raised cells get parts; closing/closed: the raised parts are removed
        if (animation == 1 || animation == 2) {
            syncRaisedParts(level, pos, main, animation);
        } else {
            cleanupParts(level, pos, false);
        }
    }

    /**
     * While animating (1 or 3), the call only stores the wanted end state on the block entity.
     * When at rest, it returns if the door is already there (2 counts as open, anything else as
     * closed). Otherwise it starts the block entity and sets 1 or 3. For example, animation 0 with
     * open true calls begin(true) and then sets 1.
     */
    public static void request(ServerLevel level, BlockPos pos, boolean open) {
        BlockState state = level.m_8055_(pos);
        if (!state.m_60713_(ModBlocks.HATCH_DOOR3.get()) || !(level.m_7702_(pos) instanceof HatchDoor3BlockEntity door)) {
            return;
        }
        int animation = state.m_61143_(HatchDoor3Block.ANIMATION);
        if (animation == 1 || animation == 3) {
            door.setDesiredOpen(open);
            return;
        }
        if ((animation == 2) == open) {
            return;
        }
        door.begin(open);
        setAnimation(level, pos, open ? 1 : 3);
    }

    /**
     * Flips the block entity's desired state rather than the animation, so a toggle during motion
     * reverses the pending target.
     */
    public static void toggle(ServerLevel level, BlockPos pos) {
        if (level.m_7702_(pos) instanceof HatchDoor3BlockEntity door) {
            request(level, pos, !door.desiredOpen());
        }
    }

    /**
     * A signal on any base cell powers the whole hatch, and only a change in power does anything.
     * A rising edge records the level time and toggles the door. A falling edge closes the door
     * only if the power lasted at least 50 time units, so a shorter pulse acts as a single toggle.
     */
    public static void redstone(ServerLevel level, BlockPos pos) {
        if (hu.zennerel.util.DoorControllerLinks.shouldBlockExternalRedstone(level, pos)) {
            return;
        }
        BlockState state = level.m_8055_(pos);
        if (!state.m_60713_(ModBlocks.HATCH_DOOR3.get()) || !(level.m_7702_(pos) instanceof HatchDoor3BlockEntity door)) {
            return;
        }
        //the controller checks the redstone signal at every base part
        boolean powered = false;
        for (BlockPos o : HatchWallMount.base(state.m_61143_(HatchDoor3Block.WALL), state.m_61143_(HatchDoor3Block.FACING))) {
            powered |= level.m_276867_(pos.m_121955_(o));
        }
        if (powered == state.m_61143_(HatchDoor3Block.POWERED)) {
            return;
        }
        // Only the POWERED property changes here, and it is written with UPDATE_CLIENTS instead of
        // UPDATE_ALL.
        level.m_7731_(pos, state.m_61124_(HatchDoor3Block.POWERED, powered), Block.UPDATE_CLIENTS);
        if (powered) {
            door.powerStarted = level.m_46467_();
            toggle(level, pos);
        } else if (level.m_46467_() - door.powerStarted >= 50L) {
            request(level, pos, false);
        }
        door.m_6596_();
    }
}
