/*
 * Manages a three-wide, three-tall glass door built from one controller block and proxy blocks
 * around it. Placement checks and fills a footprint that spreads sideways along the clockwise side
 * of the controller's facing and upward from the controller row. It can also fill extra proxy
 * offsets read from per-world data. Any cell can be resolved back to its controller, which holds
 * the facing and the animation value that every use, redstone, break, open and shape query reads.
 * Collision shapes saved per cell and open/closed state, with the facing they were saved in, are
 * rotated to the current facing before being applied to proxies or returned.
 */
package hu.zennerel.util;

import hu.zennerel.block.TechDoorGlassBlock;
import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.blockentity.ShipDoorBlockEntity;
import hu.zennerel.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Static-only helper; the private constructor keeps it from being instantiated.
 */
public final class TechDoorGlassManager {
    /**
     * Footprint size in cells; WIDTH times HEIGHT also sizes the footprint list.
     */
    private static final int WIDTH = 3;
    private static final int HEIGHT = 3;
    /**
     * Lateral offsets are counted along the span direction, so the controller sits in the middle
     * column at lateral 0.
     */
    private static final int LEFT_OFFSET = -1;
    private static final int RIGHT_OFFSET = 1;
    /**
     * Vertical offsets run upward from the controller, so the controller is always in the bottom
     * row.
     */
    private static final int TOP_OFFSET = 2;
    private static final int BOTTOM_OFFSET = 0;
    /**
     * Closed panel depth in sixteenths of a block, centred to span 6 to 10.
     */
    private static final double DOOR_THICKNESS = 4.0D;
    /**
     * Width, in sixteenths, of the strip that keeps the outer side cells solid while the door is
     * open.
     */
    private static final double OPEN_EDGE_COLLISION_THICKNESS = 1.0D;

    private TechDoorGlassManager() {
    }

    /**
     * Returns false as soon as any non-controller cell of the footprint is not replaceable, so
     * nothing is placed partly.
     */
    public static boolean hasValidPlacement(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            // The controller cell is checked on its own below because it may already hold the door
            // block.
            if (pos.equals(controllerPos)) {
                continue;
            }

            // A cell blocks placement if it cannot be replaced.
            // Replaceable cells, including plain fluid, are overwritten by placeProxyBlocks.
            if (!level.m_8055_(pos).m_247087_()) {
                return false;
            }
        }

        // The controller cell passes if it is replaceable or if it is already the door block, as
        // when the check runs after the controller was set.
        return level.m_8055_(controllerPos).m_247087_()
                || level.m_8055_(controllerPos).m_60713_(ModBlocks.TECH_DOOR_GLASS.get());
    }

    /**
     * Expects hasValidPlacement to have passed: every non-controller footprint cell is overwritten
     * with a proxy without checking what was there.
     */
    public static void placeProxyBlocks(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            if (!pos.equals(controllerPos)) {
                placeCollisionProxy(level, pos, controllerPos);
            }
        }
        // Extra offsets come after the footprint and are stricter, since they are only filled when
        // replaceable or already a door proxy.
        placeAddedProxyBlocks(level, controllerPos, facing);
    }

    /**
     * Reconfigures only cells that already hold a door proxy; missing proxies are not recreated
     * here.
     */
    public static void syncProxyBlocks(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            if (!pos.equals(controllerPos) && isTechDoorGlassProxy(level, pos)) {
                configureCollisionProxy(level, pos, controllerPos);
            }
        }
        for (BlockPos pos : getAddedProxyPositions(level, controllerPos, facing)) {
            if (!pos.equals(controllerPos) && isTechDoorGlassProxy(level, pos)) {
                configureCollisionProxy(level, pos, controllerPos);
            }
        }
    }

    /**
     * Removes the controller first, then footprint cells and extra cells that hold a door proxy,
     * so unrelated blocks inside the footprint are left alone.
     */
    public static void removeWholeDoor(Level level, BlockPos controllerPos, Direction facing) {
        level.m_7471_(controllerPos, false);
        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            if (!pos.equals(controllerPos) && isTechDoorGlassProxy(level, pos)) {
                level.m_7471_(pos, false);
            }
        }
        for (BlockPos pos : getAddedProxyPositions(level, controllerPos, facing)) {
            if (!pos.equals(controllerPos) && isTechDoorGlassProxy(level, pos)) {
                level.m_7471_(pos, false);
            }
        }
    }

    /**
     * Resolves the controller from any cell; if none is found only the given cell is removed and
     * nothing drops.
     */
    public static void breakWholeDoor(Level level, BlockPos anyDoorPos, Player player) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        // Falls back to NORTH when the controller state has no facing property.
        Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_)
                : Direction.NORTH;

        // Exactly one item drops, at the controller, whichever cell was broken; creative players
        // get none.
        if (!player.m_7500_()) {
            Block.m_49840_(level, controllerPos, new ItemStack(ModBlocks.TECH_DOOR_GLASS_ITEM.get()));
        }

        removeWholeDoor(level, controllerPos, facing);
    }

    /**
     * Same as breakWholeDoor but never drops an item.
     */
    public static void explodeWholeDoor(Level level, BlockPos anyDoorPos) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_)
                : Direction.NORTH;

        removeWholeDoor(level, controllerPos, facing);
    }

    /**
     * A click on any cell acts on the controller; cells with no controller are ignored.
     */
    public static void forwardUse(ServerLevel level, BlockPos clickedPos, Player player) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) {
            return;
        }
        BlockState state = level.m_8055_(controllerPos);
        if (state.m_60734_() instanceof TechDoorGlassBlock doorBlock) {
            // Asks for the opposite of the current state: fully open gives false, and any other
            // animation value, including mid-animation, gives true.
            doorBlock.triggerManual(level, controllerPos, state, !isOpenState(state));
        }
    }

    public static void forwardRedstone(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) {
            return;
        }
        BlockState state = level.m_8055_(controllerPos);
        if (state.m_60734_() instanceof TechDoorGlassBlock doorBlock) {
            doorBlock.handleRedstoneUpdate(level, controllerPos, state);
        }
    }

    /**
     * False when no controller is found, so loose proxies never count as open.
     */
    public static boolean isOpenAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        return controllerPos != null && isOpenState(level.m_8055_(controllerPos));
    }

    /**
     * Only the bottom two rows of an open door are passable, and only within laterals -1 to 1.
     */
    public static boolean isPassableAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null) {
            return false;
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        if (!isOpenState(controllerState)) {
            return false;
        }

        Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_)
                : Direction.NORTH;
        Direction spanDirection = getSpanDirection(facing);
        int lateral = getLateralOffset(controllerPos, pos, spanDirection);
        int yOffset = pos.m_123342_() - controllerPos.m_123342_();

        // An extra proxy cell resolved to this controller but outside the footprint gets a lateral
        // or row out of range and so stays not passable.
        return isMovingPanelCell(lateral, yOffset);
    }

    /**
     * Outline shape per cell: a full block when no controller is found or the cell is outside the
     * three rows, otherwise a centred slab of DOOR_THICKNESS across the door plane.
     */
    public static VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null) {
            // Full-block fallback, in sixteenths, for a cell that cannot be tied to a door.
            return DoorShapeCache.blockBox(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_)
                : Direction.NORTH;
        Direction spanDirection = getSpanDirection(facing);
        int lateral = getLateralOffset(controllerPos, pos, spanDirection);
        int yOffset = pos.m_123342_() - controllerPos.m_123342_();

        if (isOpenState(controllerState)) {
            return getOpenDoorShapeAt(facing, spanDirection, lateral, yOffset);
        }

        // Rows below or above the footprint, for example extra proxies, keep a full block.
        if (yOffset < BOTTOM_OFFSET || yOffset > TOP_OFFSET) {
            return DoorShapeCache.blockBox(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
        }

        // Top row, side columns and middle cells of a closed door all take the same 4-thick slab.
        if (yOffset == TOP_OFFSET) {
            return centeredThicknessForFacing(facing, DOOR_THICKNESS);
        }

        if (lateral == LEFT_OFFSET || lateral == RIGHT_OFFSET) {
            return centeredThicknessForFacing(facing, DOOR_THICKNESS);
        }

        return centeredThicknessForFacing(facing, DOOR_THICKNESS);
    }

    /**
     * While open, the outline stays the same slab as when closed for all three rows; spanDirection
     * and lateral are not used.
     */
    private static VoxelShape getOpenDoorShapeAt(Direction facing, Direction spanDirection, int lateral, int yOffset) {
        if (yOffset >= BOTTOM_OFFSET && yOffset <= TOP_OFFSET) {
            return centeredThicknessForFacing(facing, DOOR_THICKNESS);
        }

        return DoorShapeCache.blockBox(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
    }

    /**
     * Collision shape per cell. When closed, a shape saved for this cell and the closed state wins
     * over the slab; when open, the lower rows lose their collision except for thin outer strips.
     */
    public static VoxelShape getDoorCollisionShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null) {
            return DoorShapeCache.blockBox(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        if (!isOpenState(controllerState)) {
            // The saved shape is only found on a server level; elsewhere the closed slab is used.
            VoxelShape closedShape = getDoorShapeAt(level, pos);
            VoxelShape savedShape = getSavedCollisionShape(level, controllerPos, pos, getFacing(controllerState));
            return savedShape == null ? closedShape : savedShape;
        }

        Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_)
                : Direction.NORTH;
        Direction spanDirection = getSpanDirection(facing);
        int lateral = getLateralOffset(controllerPos, pos, spanDirection);
        int yOffset = pos.m_123342_() - controllerPos.m_123342_();

        // Cells outside the three rows keep full-block collision even while open.
        if (yOffset < BOTTOM_OFFSET || yOffset > TOP_OFFSET) {
            return DoorShapeCache.blockBox(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
        }

        if (yOffset == TOP_OFFSET) {
            return centeredThicknessForFacing(facing, DOOR_THICKNESS);
        }

        // While open, only thin strips at the outer edges of the lower rows keep collision
        if (lateral == LEFT_OFFSET) {
            // The left column's strip sits on the side opposite the span direction, the outer edge
            // of the door frame.
            return edgeStripForFacing(facing, spanDirection.m_122424_(), OPEN_EDGE_COLLISION_THICKNESS);
        }

        if (lateral == RIGHT_OFFSET) {
            return edgeStripForFacing(facing, spanDirection, OPEN_EDGE_COLLISION_THICKNESS);
        }

        // Middle column of the bottom two rows has no collision while open, which is the opening
        // players walk through.
        return Shapes.m_83040_();
    }

    /**
     * Mirrors the open collision layout: rows 0 and 1 across laterals -1 to 1 count as the moving
     * panel; the top row does not.
     */
    private static boolean isMovingPanelCell(int lateral, int yOffset) {
        if (yOffset < BOTTOM_OFFSET || yOffset > TOP_OFFSET) {
            return false;
        }

        if (yOffset == TOP_OFFSET) {
            return false;
        }

        return lateral >= LEFT_OFFSET && lateral <= RIGHT_OFFSET;
    }

    /**
     * Resolves in three steps: the position itself is the controller, a controller stored in the
     * proxy, or a scan; returns null when all fail.
     */
    public static BlockPos findController(BlockGetter level, BlockPos anyDoorPos) {
        if (MultiblockProxyHelper.isBlock(level, anyDoorPos, ModBlocks.TECH_DOOR_GLASS.get())) {
            return anyDoorPos;
        }

        // Prefers the controller recorded in the proxy, which also reaches extra cells that the
        // scan below cannot.
        BlockPos storedController = MultiblockProxyHelper.findStoredController(level, anyDoorPos, "tech_door_glass", ModBlocks.TECH_DOOR_GLASS.get());
        if (storedController != null) {
            return storedController;
        }

        // Fall back to scanning every possible controller position around this block
        for (int yOffset = BOTTOM_OFFSET; yOffset <= TOP_OFFSET; yOffset++) {
            for (int lateral = LEFT_OFFSET; lateral <= RIGHT_OFFSET; lateral++) {
                for (Direction facing : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
                    // Undoes a supposed offset: the candidate is where a controller with this
                    // facing would stand if anyDoorPos were at lateral and yOffset in its
                    // footprint; 3 rows by 3 columns by 4 facings gives 36 candidates.
                    BlockPos candidate = shift(anyDoorPos, facing, -lateral, -yOffset);
                    BlockState candidateState = level.m_8055_(candidate);
                    if (!candidateState.m_60713_(ModBlocks.TECH_DOOR_GLASS.get()) || !candidateState.m_61138_(HorizontalDirectionalBlock.f_54117_)) {
                        continue;
                    }
                    // The candidate counts only if its own facing, not the one being tried, puts
                    // anyDoorPos inside its footprint, so a door of another facing that happens to
                    // sit at the candidate cell is rejected.
                    if (getFootprint(candidate, candidateState.m_61143_(HorizontalDirectionalBlock.f_54117_)).contains(anyDoorPos)) {
                        return candidate;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Item given for a pick-block on any cell of the door.
     */
    public static ItemStack getCloneStack() {
        return new ItemStack(ModBlocks.TECH_DOOR_GLASS_ITEM.get());
    }

    /**
     * Links a proxy to its controller and reapplies the saved shape; returns false without
     * changing anything if either block is wrong or the proxy has no multiblock block entity.
     */
    public static boolean configureCollisionProxy(Level level, BlockPos proxyPos, BlockPos controllerPos) {
        if (!level.m_8055_(proxyPos).m_60713_(ModBlocks.TECH_DOOR_GLASS_PROXY.get())
                || !level.m_8055_(controllerPos).m_60713_(ModBlocks.TECH_DOOR_GLASS.get())) {
            return false;
        }

        if (!(level.m_7702_(proxyPos) instanceof MultiblockProxyBlockEntity proxy)) {
            return false;
        }

        // Stores the proxy's offset from the controller; proxy (1,65,0) with controller (0,64,0)
        // stores (1,1,0).
        proxy.configure("tech_door_glass", controllerPos, new BlockPos(
                proxyPos.m_123341_() - controllerPos.m_123341_(),
                proxyPos.m_123342_() - controllerPos.m_123342_(),
                proxyPos.m_123343_() - controllerPos.m_123343_()));

        applySavedCollisionShape(level, controllerPos, proxyPos, proxy);
        // Flag 2 sends the refreshed state to clients without a neighbour update, so the new shape
        // data reaches them.
        level.m_7260_(proxyPos, level.m_8055_(proxyPos), level.m_8055_(proxyPos), 2);
        return true;
    }

    /**
     * Saves the proxy's current debug shape as the default for its cell, split by facing and
     * open/closed state; only works on the server.
     */
    public static boolean saveCollisionDefault(Level level, BlockPos controllerPos, BlockPos proxyPos) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }

        if (!(level.m_7702_(proxyPos) instanceof MultiblockProxyBlockEntity proxy) || !proxy.hasDebugShape()) {
            return false;
        }

        if (!level.m_8055_(controllerPos).m_60713_(ModBlocks.TECH_DOOR_GLASS.get())) {
            return false;
        }

        Direction facing = getFacing(level.m_8055_(controllerPos));
        // Stores the facing with the shape so later reads can rotate it onto doors that face
        // another way.
        ShipDoorDebugDefaults.get(serverLevel).setShape(
                getDefaultKey(controllerPos, proxyPos, facing, isOpenAt(level, controllerPos)),
                new ShipDoorBlockEntity.DebugShape(
                        proxy.getDebugMinX(), proxy.getDebugMinY(), proxy.getDebugMinZ(),
                        proxy.getDebugMaxX(), proxy.getDebugMaxY(), proxy.getDebugMaxZ()), facing);

        // Called only after the shape is stored, so the proxy turns its debug shape into its
        // default.
        proxy.bakeDebugShapeToDefault();
        return true;
    }

    /**
     * Selection box covering the whole door from the controller: -16 to 32 spans one block on each
     * side of the middle column and 48 spans three rows, at the 6 to 10 centred depth.
     */
    public static VoxelShape getControllerSelectionShape(BlockState controllerState) {
        Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_)
                : Direction.NORTH;

        return switch (facing) {
            // EAST and WEST doors span along Z, so the wide extent goes on Z; every other facing
            // spans along X.
            case EAST, WEST -> DoorShapeCache.blockBox(6.0D, 0.0D, -16.0D, 10.0D, 48.0D, 32.0D);
            default -> DoorShapeCache.blockBox(-16.0D, 0.0D, 6.0D, 32.0D, 48.0D, 10.0D);
        };
    }

    /**
     * Footprints are computed once per controller position and facing and shared across calls.
     */
    private static final DoorFootprintCache<List<BlockPos>> POSITION_CACHE
            = new DoorFootprintCache<>();

    /**
     * Returns an unmodifiable list in bottom-row-first, left-to-right order; the position is made
     * immutable before being used for the cached list.
     */
    public static List<BlockPos> getFootprint(BlockPos controllerPos, Direction facing) {
        return POSITION_CACHE.get(controllerPos, facing, 0, () ->
                List.copyOf(createCached_getFootprint(controllerPos.m_7949_(), facing)));
    }

    /**
     * For NORTH at (0,64,0) the span is EAST, giving (-1,64,0),(0,64,0),(1,64,0), then the same X
     * values at Y 65 and 66.
     */
    private static List<BlockPos> createCached_getFootprint(BlockPos controllerPos, Direction facing) {
        List<BlockPos> positions = new ArrayList<>(WIDTH * HEIGHT);
        Direction spanDirection = getSpanDirection(facing);
        for (int yOffset = BOTTOM_OFFSET; yOffset <= TOP_OFFSET; yOffset++) {
            for (int lateral = LEFT_OFFSET; lateral <= RIGHT_OFFSET; lateral++) {
                positions.add(controllerPos.m_5484_(spanDirection, lateral).m_6630_(yOffset));
            }
        }

        return positions;
    }

    /**
     * True if any of the nine footprint cells has a redstone signal; extra proxy cells are not
     * checked.
     */
    public static boolean isAnyPartPowered(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            if (level.m_276867_(pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The door extends along the clockwise side of its facing: NORTH spans EAST, EAST spans SOUTH;
     * non-horizontal input falls back to EAST.
     */
    public static Direction getSpanDirection(Direction facing) {
        return switch (facing) {
            case EAST, WEST, NORTH, SOUTH -> facing.m_122427_();
            default -> Direction.EAST;
        };
    }

    /**
     * Projects the X/Z difference onto the span axis; for span WEST a cell at dx -1 gives lateral
     * 1. Any other span direction gives 0.
     */
    private static int getLateralOffset(BlockPos controllerPos, BlockPos pos, Direction spanDirection) {
        int dx = pos.m_123341_() - controllerPos.m_123341_();
        int dz = pos.m_123343_() - controllerPos.m_123343_();
        return switch (spanDirection) {
            case EAST -> dx;
            case WEST -> -dx;
            case NORTH -> -dz;
            case SOUTH -> dz;
            default -> 0;
        };
    }

    /**
     * With thickness 4, inset is 6 and max is 10, so the slab fills 6 to 10 on the axis crossing
     * the door plane.
     */
    private static VoxelShape centeredThicknessForFacing(Direction facing, double thickness) {
        double inset = (16.0D - thickness) / 2.0D;
        double max = 16.0D - inset;
        return switch (facing) {
            case EAST, WEST -> DoorShapeCache.blockBox(inset, 0.0D, 0.0D, max, 16.0D, 16.0D);
            default -> DoorShapeCache.blockBox(0.0D, 0.0D, inset, 16.0D, 16.0D, max);
        };
    }

    /**
     * Builds a strip of the given thickness on the edgeSide face of a cell, at the 6 to 10 door
     * depth; for a NORTH door the right cell gets X 15 to 16.
     */
    private static VoxelShape edgeStripForFacing(Direction facing, Direction edgeSide, double thickness) {
        double depthInset = 6.0D;
        double depthMax = 16.0D - depthInset;

        return switch (facing) {
            case EAST, WEST -> edgeSide == Direction.SOUTH
                    ? DoorShapeCache.blockBox(depthInset, 0.0D, 16.0D - thickness, depthMax, 16.0D, 16.0D)
                    : DoorShapeCache.blockBox(depthInset, 0.0D, 0.0D, depthMax, 16.0D, thickness);
            default -> edgeSide == Direction.EAST
                    ? DoorShapeCache.blockBox(16.0D - thickness, 0.0D, depthInset, 16.0D, 16.0D, depthMax)
                    : DoorShapeCache.blockBox(0.0D, 0.0D, depthInset, thickness, 16.0D, depthMax);
        };
    }

    /**
     * Moves origin by lateralOffset along the span of facing and then up by yOffset; negative
     * values move the other way.
     */
    private static BlockPos shift(BlockPos origin, Direction facing, int lateralOffset, int yOffset) {
        Direction spanDirection = getSpanDirection(facing);
        BlockPos shifted = origin.m_5484_(spanDirection, lateralOffset);
        if (yOffset != 0) {
            shifted = shifted.m_6630_(yOffset);
        }
        return shifted;
    }

    /**
     * Only animation value 2 counts as open; a state without the property is treated as closed.
     */
    private static boolean isOpenState(BlockState state) {
        return state.m_61138_(TechDoorGlassBlock.ANIMATION) && state.m_61143_(TechDoorGlassBlock.ANIMATION) == 2;
    }

    private static Direction getFacing(BlockState state) {
        return state.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? state.m_61143_(HorizontalDirectionalBlock.f_54117_)
                : Direction.NORTH;
    }

    /**
     * Checks for a door proxy tagged with this door's key.
     */
    private static boolean isTechDoorGlassProxy(BlockGetter level, BlockPos pos) {
        return MultiblockProxyHelper.isProxy(level, pos, "tech_door_glass", ModBlocks.TECH_DOOR_GLASS_PROXY.get());
    }

    /**
     * Flag 3 sets the block with a neighbour update and a client sync before the proxy is linked.
     */
    private static void placeCollisionProxy(Level level, BlockPos proxyPos, BlockPos controllerPos) {
        level.m_7731_(proxyPos, ModBlocks.TECH_DOOR_GLASS_PROXY.get().m_49966_(), 3);
        configureCollisionProxy(level, proxyPos, controllerPos);
    }

    /**
     * Extra cells are never forced: occupied cells that are not already this door's proxy are
     * skipped.
     */
    private static void placeAddedProxyBlocks(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getAddedProxyPositions(level, controllerPos, facing)) {
            if (pos.equals(controllerPos)) {
                continue;
            }

            if (level.m_8055_(pos).m_247087_() || isTechDoorGlassProxy(level, pos)) {
                placeCollisionProxy(level, pos, controllerPos);
            }
        }
    }

    /**
     * Reads extra offsets from per-world data, keyed by this door's key and the facing, so each
     * facing keeps its own list; off the server the list is empty.
     */
    private static List<BlockPos> getAddedProxyPositions(Level level, BlockPos controllerPos, Direction facing) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return List.of();
        }

        List<BlockPos> positions = new ArrayList<>();
        // Offsets are added to the controller position as stored; no rotation is applied here.
        for (BlockPos offset : ProxyDebugDefaults.get(serverLevel).getAddedProxyOffsets("tech_door_glass", facing.m_122433_())) {
            positions.add(controllerPos.m_121955_(offset));
        }
        return positions;
    }

    /**
     * Writes the saved shape into the proxy as its default, or clears both shapes when nothing is
     * saved, so an old shape does not stay after the data is removed.
     */
    private static void applySavedCollisionShape(Level level, BlockPos controllerPos, BlockPos proxyPos, MultiblockProxyBlockEntity proxy) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        Direction currentFacing = getFacing(level.m_8055_(controllerPos));
        ShipDoorDebugDefaults.SavedShape saved = findSavedShape(serverLevel, controllerPos, proxyPos, currentFacing);
        if (saved == null) {
            proxy.clearDefaultShape();
            proxy.clearDebugShape();
            return;
        }

        // The shape is rotated from the facing it was saved in to the controller's current facing
        // before being stored.
        ShipDoorBlockEntity.DebugShape shape = rotateShape(saved.shape(), saved.facing(), currentFacing);
        proxy.setDefaultShape(shape.minX(), shape.minY(), shape.minZ(), shape.maxX(), shape.maxY(), shape.maxZ());
        proxy.clearDebugShape();
    }

    /**
     * Returns null off the server or when nothing is saved, which makes the caller fall back to
     * the closed slab.
     */
    private static VoxelShape getSavedCollisionShape(BlockGetter level, BlockPos controllerPos, BlockPos proxyPos, Direction currentFacing) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return null;
        }

        ShipDoorDebugDefaults.SavedShape saved = findSavedShape(serverLevel, controllerPos, proxyPos, currentFacing);
        if (saved == null) {
            return null;
        }

        ShipDoorBlockEntity.DebugShape shape = rotateShape(saved.shape(), saved.facing(), currentFacing);
        return shapeToVoxel(shape);
    }

    /**
     * Looks up the key with the open/closed state first, then the older key without it.
     */
    private static ShipDoorDebugDefaults.SavedShape findSavedShape(ServerLevel level, BlockPos controllerPos, BlockPos proxyPos, Direction currentFacing) {
        ShipDoorDebugDefaults defaults = ShipDoorDebugDefaults.get(level);
        String currentKey = getDefaultKey(controllerPos, proxyPos, currentFacing, isOpenAt(level, controllerPos));
        ShipDoorDebugDefaults.SavedShape saved = defaults.getShape(currentKey);
        if (saved != null) {
            return saved;
        }

        // Migrate a shape stored under the old key without open/closed state
        saved = defaults.getShape(getLegacyDefaultKey(controllerPos, proxyPos, currentFacing));
        if (saved != null) {
            // Copies the old entry under the new key so later lookups hit directly; the old entry
            // is left as it was.
            defaults.setShape(currentKey, saved.shape(), saved.facing());
        }

        return saved;
    }

    /**
     * Key made of open state, lateral and row, such as tech_door_glass_closed_1_0 for the right
     * bottom cell of a closed door.
     */
    private static String getDefaultKey(BlockPos controllerPos, BlockPos proxyPos, Direction facing, boolean open) {
        Direction spanDirection = getSpanDirection(facing);
        int lateral = getLateralOffset(controllerPos, proxyPos, spanDirection);
        int yOffset = proxyPos.m_123342_() - controllerPos.m_123342_();
        return "tech_door_glass_" + (open ? "open" : "closed") + "_" + lateral + "_" + yOffset;
    }

    /**
     * Same key without the state part, such as tech_door_glass_1_0.
     */
    private static String getLegacyDefaultKey(BlockPos controllerPos, BlockPos proxyPos, Direction facing) {
        Direction spanDirection = getSpanDirection(facing);
        int lateral = getLateralOffset(controllerPos, proxyPos, spanDirection);
        int yOffset = proxyPos.m_123342_() - controllerPos.m_123342_();
        return "tech_door_glass_" + lateral + "_" + yOffset;
    }

    /**
     * Applies one to three clockwise quarter turns; from EAST to NORTH, floorMod(0 - 1, 4) gives 3
     * turns.
     */
    private static ShipDoorBlockEntity.DebugShape rotateShape(ShipDoorBlockEntity.DebugShape shape, Direction from, Direction to) {
        int turns = Math.floorMod(horizontalIndex(to) - horizontalIndex(from), 4);
        ShipDoorBlockEntity.DebugShape rotated = shape;
        for (int i = 0; i < turns; i++) {
            rotated = rotateClockwise(rotated);
        }
        return rotated;
    }

    /**
     * Clockwise order starting from NORTH, so index differences count quarter turns.
     */
    private static int horizontalIndex(Direction direction) {
        return switch (direction) {
            case EAST -> 1;
            case WEST -> 3;
            case NORTH -> 0;
            case SOUTH -> 2;
            default -> 0;
        };
    }

    // Rotates a unit-block shape a quarter turn around the vertical axis
    private static ShipDoorBlockEntity.DebugShape rotateClockwise(ShipDoorBlockEntity.DebugShape shape) {
        // A strip at X 0 to 0.25 with Z 0 to 1 becomes X 0 to 1 with Z 0 to 0.25, moving the west
        // edge to the north edge; coordinates must lie in 0 to 1.
        return new ShipDoorBlockEntity.DebugShape(
                1.0D - shape.maxZ(), shape.minY(), shape.minX(),
                1.0D - shape.minZ(), shape.maxY(), shape.maxX());
    }

    /**
     * Uses DoorShapeCache.box rather than blockBox because saved shapes use whole-block units.
     */
    private static VoxelShape shapeToVoxel(ShipDoorBlockEntity.DebugShape shape) {
        return DoorShapeCache.box(shape.minX(), shape.minY(), shape.minZ(), shape.maxX(), shape.maxY(), shape.maxZ());
    }
}
