/*
 * Keeps a hatch door's controller block and the proxy blocks around it in step. Each proxy stores
 * its offset from the controller in three encoded properties, which findController reads back and
 * owned compares against, so a cell counts as a part only when it points at its expected offset.
 * Placement checks and fills the base cells from HatchWallMount.base, and setAnimation rewrites
 * those parts before adding or stripping the raised cells used while opening and open. request,
 * toggle and redstone drive the animation through the block entity, and the static REMOVING set
 * marks cells this class is clearing.
 */
package hu.zennerel.util;

import hu.zennerel.block.HatchDoor2Block;
import hu.zennerel.block.HatchDoor2ProxyBlock;
import hu.zennerel.block.WaterloggedHatchProxyBlock;
import hu.zennerel.blockentity.HatchDoor2BlockEntity;
import hu.zennerel.registry.ModBlocks;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class HatchDoor2Manager {
    private HatchDoor2Manager() {}
    // Positions currently being removed by the manager itself, so proxy removal does not cascade back.
    private static final Set<BlockPos> REMOVING = new HashSet<>();
    public static boolean isRemovingPart(BlockPos pos) { return REMOVING.contains(pos); }
    /**
     * Replaces the cell with the block form of its fluid state (water stays, anything else becomes
     * air) using flag 3. The position is in REMOVING only during that call, and the finally block
     * takes it out even if the write throws.
     */
    private static void removeOne(Level level, BlockPos pos) {
        REMOVING.add(pos.m_7949_());
        try {
            level.m_7731_(pos, level.m_8055_(pos).m_60819_().m_76188_(), 3);
        } finally {
            REMOVING.remove(pos);
        }
    }

    /**
     * Returns pos itself for a controller, the decoded base for a proxy, or null when pos is
     * neither or no controller remains at that base. Example: a proxy with stored x 3, y 0, z 1
     * decodes to offset (-1, 0, 1), so the controller is looked for at pos + (1, 0, -1).
     */
    public static BlockPos findController(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60713_(ModBlocks.HATCH_DOOR2.get())) return pos;
        if (!state.m_60713_(ModBlocks.HATCH_DOOR2_PROXY.get())) return null;
        BlockPos base = pos.m_7918_(-HatchDoor2Offsets.x(state),
                -HatchDoor2Offsets.decode(state.m_61143_(HatchDoor2ProxyBlock.OFFSET_Y)),
                -HatchDoor2Offsets.z(state));
        return level.m_8055_(base).m_60713_(ModBlocks.HATCH_DOOR2.get()) ? base : null;
    }

    /**
     * Floor-mounted check with the facing fixed to north.
     */
    public static boolean canPlace(Level level, BlockPos pos) {
        return canPlace(level, pos, false, Direction.NORTH);
    }

    /**
     * Each base cell must either already be a proxy owned at that offset or be inside build height
     * and replaceable. The controller's own cell is skipped when it already holds the controller,
     * so the check still passes after the controller has been set.
     */
    public static boolean canPlace(Level level, BlockPos pos, boolean wallMount, Direction facing) {
        for (BlockPos offset : HatchWallMount.base(wallMount, facing)) {
            BlockPos cell = pos.m_121955_(offset);
            if (cell.equals(pos) && level.m_8055_(cell).m_60713_(ModBlocks.HATCH_DOOR2.get())) continue;
            if (!owned(level.m_8055_(cell), offset.m_123341_(), offset.m_123342_(), offset.m_123343_()) && (level.m_151570_(cell) || !level.m_8055_(cell).m_247087_())) return false;
        }
        return true;
    }

    public static void placeParts(Level level, BlockPos pos, BlockState controller) {
        boolean wallMount = controller.m_61143_(HatchDoor2Block.WALL);
        Direction facing = controller.m_61143_(HatchDoor2Block.FACING);
        // When any base cell is blocked, the controller is destroyed with drops instead of leaving
        // a partial door.
        if (!canPlace(level, pos, wallMount, facing)) { level.m_46961_(pos, true); return; }
        for (BlockPos offset : HatchWallMount.base(wallMount, facing)) {
            // The zero offset is the controller itself, so only the other base cells get proxies,
            // each starting at the controller's animation.
            if (!offset.equals(BlockPos.f_121853_)) putPart(level, pos, offset, controller, controller.m_61143_(HatchDoor2Block.ANIMATION));
        }
    }

    // True if the state is a proxy part pointing back at the given offset from its controller.
    private static boolean owned(BlockState state, int x, int y, int z) {
        return state.m_60713_(ModBlocks.HATCH_DOOR2_PROXY.get())
                && HatchDoor2Offsets.x(state) == x
                && HatchDoor2Offsets.decode(state.m_61143_(HatchDoor2ProxyBlock.OFFSET_Y)) == y
                && HatchDoor2Offsets.z(state) == z;
    }

    private static void putPart(Level level, BlockPos pos, BlockPos offset, BlockState controller, int animation) {
        BlockState proxy = ModBlocks.HATCH_DOOR2_PROXY.get().m_49966_()
                .m_61124_(HatchDoor2ProxyBlock.OFFSET_X, HatchDoor2Offsets.encode(offset.m_123341_()))
                .m_61124_(HatchDoor2ProxyBlock.OFFSET_Y, HatchDoor2Offsets.encode(offset.m_123342_()))
                .m_61124_(HatchDoor2ProxyBlock.OFFSET_Z, HatchDoor2Offsets.encode(offset.m_123343_()))
                .m_61124_(HatchDoor2Block.FACING, controller.m_61143_(HatchDoor2Block.FACING))
                .m_61124_(HatchDoor2Block.ANIMATION, animation)
                .m_61124_(HatchDoor2Block.WALL, controller.m_61143_(HatchDoor2Block.WALL));
        // withRetainedWater receives the cell's previous state, so water already in the cell can
        // carry over into the proxy.
        level.m_7731_(pos.m_121955_(offset), WaterloggedHatchProxyBlock.withRetainedWater(proxy, level.m_8055_(pos.m_121955_(offset))), 3);
    }

    /**
     * Raised proxies go only into cells that already belong to this door or that
     * canOccupyRaisedCell accepts; other blocks are left alone and the door has no part there.
     * Base cells are skipped because setAnimation rewrites them first.
     */
    private static void syncRaisedParts(Level level, BlockPos pos, BlockState controller, int animation) {
        for (BlockPos offset : HatchDoor2Geometry.openCells(controller.m_61143_(HatchDoor2Block.FACING),
                controller.m_61143_(HatchDoor2Block.WALL))) {
            if (HatchDoor2Geometry.isBaseCell(offset.m_123341_(), offset.m_123342_(), offset.m_123343_(),
                    controller.m_61143_(HatchDoor2Block.WALL), controller.m_61143_(HatchDoor2Block.FACING))) continue;
            BlockPos part = pos.m_121955_(offset);
            BlockState current = level.m_8055_(part);
            if (owned(current, offset.m_123341_(), offset.m_123342_(), offset.m_123343_())
                    || WaterloggedHatchProxyBlock.canOccupyRaisedCell(current))
                putPart(level, pos, offset, controller, animation);
        }
    }

    /**
     * Scans the 5x5x5 cube, 124 cells without the centre, matching the -2..2 range offsets can
     * encode, and removes only proxies whose stored offset equals their position relative to pos.
     * With includeWallBase false the controller state is read for each cell, so pos must still
     * hold the controller.
     */
    private static void cleanupParts(Level level, BlockPos pos, boolean includeWallBase) {
        for (int x = -2; x <= 2; x++) for (int y = -2; y <= 2; y++) for (int z = -2; z <= 2; z++) {
            if (x == 0 && y == 0 && z == 0) continue;
            if (!includeWallBase) {
                BlockState controller = level.m_8055_(pos);
                if (HatchDoor2Geometry.isBaseCell(x, y, z, controller.m_61143_(HatchDoor2Block.WALL),
                        controller.m_61143_(HatchDoor2Block.FACING))) continue;
            }
            BlockPos part = pos.m_7918_(x, y, z);
            if (owned(level.m_8055_(part), x, y, z)) removeOne(level, part);
        }
    }

    /**
     * Clears every owned part, base cells included.
     */
    public static void removeParts(Level level, BlockPos pos) {
        cleanupParts(level, pos, true);
    }

    /**
     * The controller is written first, then existing base parts get the new animation, then raised
     * cells are added or removed. Missing base parts are not recreated here.
     */
    public static void setAnimation(ServerLevel level, BlockPos pos, int animation) {
        BlockState controller = level.m_8055_(pos);
        if (!controller.m_60713_(ModBlocks.HATCH_DOOR2.get())) return;
        level.m_7731_(pos, controller.m_61124_(HatchDoor2Block.ANIMATION, animation), 3);
        for (BlockPos offset : HatchWallMount.base(controller.m_61143_(HatchDoor2Block.WALL),
                controller.m_61143_(HatchDoor2Block.FACING))) {
            if (offset.equals(BlockPos.f_121853_)) continue;
            if (owned(level.m_8055_(pos.m_121955_(offset)), offset.m_123341_(), offset.m_123342_(), offset.m_123343_()))
                putPart(level, pos, offset, controller, animation);
        }
        // Opening (1) and open (2) need the raised cells; otherwise they are removed.
        if (animation == 1 || animation == 2) syncRaisedParts(level, pos, controller, animation); else cleanupParts(level, pos, false);
    }

    /**
     * Animations 1 and 3 are in-between states, so a request then only records the wanted end
     * state. Otherwise the door moves only when open differs from being at 2: a close request at 2
     * calls begin(false) and sets 3, while a close request at 0 does nothing.
     */
    public static void request(ServerLevel level, BlockPos pos, boolean open) {
        BlockState state = level.m_8055_(pos);
        if (!state.m_60713_(ModBlocks.HATCH_DOOR2.get()) || !(level.m_7702_(pos) instanceof HatchDoor2BlockEntity blockEntity)) return;
        int animation = state.m_61143_(HatchDoor2Block.ANIMATION);
        if (animation == 1 || animation == 3) blockEntity.setDesiredOpen(open);
        else if ((animation == 2) != open) { blockEntity.begin(open); setAnimation(level, pos, open ? 1 : 3); }
    }

    public static void toggle(ServerLevel level, BlockPos pos) {
        // Flips the block entity's desired state rather than the current animation, so a toggle
        // during a transition reverses the pending target.
        if (level.m_7702_(pos) instanceof HatchDoor2BlockEntity blockEntity) request(level, pos, !blockEntity.desiredOpen());
    }

    /**
     * Reacts only to changes of the combined signal over all base cells. A rising edge stores the
     * game time and toggles; a falling edge closes only if power lasted 50 ticks or more, e.g.
     * powered at 100 and released at 160 closes, released at 120 leaves the door as it is.
     */
    public static void redstone(ServerLevel level, BlockPos pos) {
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, pos)) return;

        BlockState controller = level.m_8055_(pos);
        if (!controller.m_60713_(ModBlocks.HATCH_DOOR2.get()) || !(level.m_7702_(pos) instanceof HatchDoor2BlockEntity blockEntity)) return;
        boolean powered = false;
        for (BlockPos offset : HatchWallMount.base(controller.m_61143_(HatchDoor2Block.WALL), controller.m_61143_(HatchDoor2Block.FACING)))
            powered |= level.m_276867_(pos.m_121955_(offset));
        if (powered == controller.m_61143_(HatchDoor2Block.POWERED)) return;
        // Flag 2 sends the new POWERED value to clients without notifying neighbours.
        level.m_7731_(pos, controller.m_61124_(HatchDoor2Block.POWERED, powered), 2);
        if (powered) { blockEntity.powerStarted = level.m_46467_(); toggle(level, pos); }
        else if (level.m_46467_() - blockEntity.powerStarted >= 50) request(level, pos, false);
        // Marks the block entity changed so the updated powerStarted is saved.
        blockEntity.m_6596_();
    }
}
