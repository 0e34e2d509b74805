/*
 * Static helpers for a 3x3 door whose controller sits at lateral offset 0 and height 0 of its
 * footprint, which spans lateral offsets -1..1 and heights 0..2. placeProxyBlocks fills the other
 * eight cells with proxies tagged "elevator_door" that remember the controller. Operations that
 * start from an arbitrary cell (use, redstone, break, explosion, open and shape queries) first
 * resolve the controller with findController, then read or act on the controller's state.
 * Footprint lists are memoised per controller position and facing.
 */
package hu.zennerel.util;

import hu.zennerel.block.ElevatorDoorBlock;
import hu.zennerel.blockentity.ElevatorDoorBlockEntity;
import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ElevatorDoorManager {

    private ElevatorDoorManager() {
    }

    /**
     * Each non-controller cell gets the proxy block's default state. If a
     * MultiblockProxyBlockEntity is then present, it stores the type, the controller position and
     * its offset from it. Example: controller (10,64,10) and cell (11,66,10) store offset (1,2,0).
     */
    public static void placeProxyBlocks(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            if (pos.equals(controllerPos)) {
                continue;
            }

            level.m_7731_(pos, ModBlocks.MULTIBLOCK_PROXY.get().m_49966_(), 3);

            var be = level.m_7702_(pos);
            if (be instanceof MultiblockProxyBlockEntity proxy) {
                proxy.configure(
                        "elevator_door",
                        controllerPos,
                        new BlockPos(
                                pos.m_123341_() - controllerPos.m_123341_(),
                                pos.m_123342_() - controllerPos.m_123342_(),
                                pos.m_123343_() - controllerPos.m_123343_()
                        )
                );
            }
        }
    }

    /**
     * Facing must be read from the controller state before m_7471_ is applied to that cell, and a
     * state without FACING falls back to NORTH. Only cells passing isElevatorProxy are handed to
     * m_7471_, so an unrelated block occupying a footprint cell is left alone.
     */
    public static void removeWholeDoor(Level level, BlockPos controllerPos) {
        BlockState controllerState = level.m_8055_(controllerPos);
        Direction facing = controllerState.m_61138_(ElevatorDoorBlock.FACING)
                ? controllerState.m_61143_(ElevatorDoorBlock.FACING)
                : Direction.NORTH;

        level.m_7471_(controllerPos, false);

        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            if (pos.equals(controllerPos)) {
                continue;
            }

            if (isElevatorProxy(level, pos)) {
                level.m_7471_(pos, false);
            }
        }
    }

    /**
     * With no resolvable controller, only the given cell is handled. Otherwise one door item is
     * given to Block.m_49840_ at the controller unless m_7500_ is true for the player, and then
     * the whole door goes through removeWholeDoor. explodeWholeDoor takes the same path without
     * the item.
     */
    public static void breakWholeDoor(Level level, BlockPos anyDoorPos, Player player) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }

        if (!player.m_7500_()) {
            Block.m_49840_(level, controllerPos, new ItemStack(ModBlocks.ELEVATOR_DOOR_ITEM.get()));
        }

        removeWholeDoor(level, controllerPos);
    }

    public static void explodeWholeDoor(Level level, BlockPos anyDoorPos) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }

        removeWholeDoor(level, controllerPos);
    }

    /**
     * The requested target is the inverse of isOpenState, so any animation value other than 2
     * (including the moving values) asks the door to open.
     */
    public static void forwardUse(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) {
            return;
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        if (controllerState.m_60734_() instanceof ElevatorDoorBlock doorBlock) {
            doorBlock.triggerManual(level, controllerPos, controllerState, !isOpenState(controllerState));
        }
    }

    /**
     * Redstone reaching any cell is handed to the controller block's handleRedstoneUpdate with the
     * controller's own position and state; an orphan cell is ignored.
     */
    public static void forwardRedstone(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) {
            return;
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        if (controllerState.m_60734_() instanceof ElevatorDoorBlock doorBlock) {
            doorBlock.handleRedstoneUpdate(level, controllerPos, controllerState);
        }
    }

    /**
     * Broader than isOpenState: passability also covers the moving values through isPassableState.
     * A cell without a controller reads as closed.
     */
    public static boolean isOpenAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null) {
            return false;
        }

        return isPassableState(level, controllerPos, level.m_8055_(controllerPos));
    }

    /**
     * Every cell gets a slab 2 units thick (7..9), centred in the block and oriented by the
     * controller's facing. Orphaned cells fall back to the north/south slab.
     */
    public static VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null) {
            return northSouthShape();
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        Direction facing = controllerState.m_61138_(ElevatorDoorBlock.FACING)
                ? controllerState.m_61143_(ElevatorDoorBlock.FACING)
                : Direction.NORTH;

        return switch (facing) {
            case EAST, WEST -> eastWestShape();
            default -> northSouthShape();
        };
    }

    /**
     * The outline is 48 units long on the lateral axis (-16..32), reaching one block past the
     * controller on each side, and 48 units tall from its base.
     */
    public static VoxelShape getControllerSelectionShape(BlockState controllerState) {
        Direction facing = controllerState.m_61138_(ElevatorDoorBlock.FACING)
                ? controllerState.m_61143_(ElevatorDoorBlock.FACING)
                : Direction.NORTH;

        return switch (facing) {
            case EAST, WEST -> DoorShapeCache.blockBox(7.0D, 0.0D, -16.0D, 9.0D, 48.0D, 32.0D);
            default -> DoorShapeCache.blockBox(-16.0D, 0.0D, 7.0D, 32.0D, 48.0D, 9.0D);
        };
    }

    /**
     * Resolution runs in order: the cell itself is a door block, then the proxy's stored
     * controller, then a scan. The scan covers heights 0, -1, -2 and lateral offsets -1..1 for
     * each horizontal facing, and it returns the first door block whose footprint for the scanned
     * facing contains the cell. Example: a cell two rows up and one step sideways from its
     * controller is found at dy=-2 with offset 1 or -1.
     */
    public static BlockPos findController(BlockGetter level, BlockPos anyDoorPos) {
        BlockState clickedState = level.m_8055_(anyDoorPos);
        if (clickedState.m_60713_(ModBlocks.ELEVATOR_DOOR.get())) {
            return anyDoorPos;
        }

        BlockPos storedController = findStoredController(level, anyDoorPos);
        if (storedController != null) {
            return storedController;
        }

        for (int dy = 0; dy >= -2; dy--) {
            BlockPos base = anyDoorPos.m_7918_(0, dy, 0);

            for (Direction facing : Direction.Plane.HORIZONTAL) {
                for (int offset = -1; offset <= 1; offset++) {
                    BlockPos candidate = base.m_5484_(facing.m_122427_(), offset);
                    BlockState candidateState = level.m_8055_(candidate);

                    if (!candidateState.m_60713_(ModBlocks.ELEVATOR_DOOR.get())) {
                        continue;
                    }

                    if (footprintContains(candidate, facing, anyDoorPos)) {
                        return candidate;
                    }
                }
            }
        }

        return null;
    }

    public static ItemStack getCloneStack() {
        return new ItemStack(ModBlocks.ELEVATOR_DOOR_ITEM.get());
    }

    /**
     * All eight non-controller cells must satisfy m_247087_. The controller cell may also already
     * hold an elevator door and still pass.
     */
    public static boolean hasValidPlacement(Level level, BlockPos controllerPos, Direction facing) {

        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            if (pos.equals(controllerPos)) {
                continue;
            }

            if (!level.m_8055_(pos).m_247087_()) {
                return false;
            }
        }

        return level.m_8055_(controllerPos).m_247087_()
                || level.m_8055_(controllerPos).m_60713_(ModBlocks.ELEVATOR_DOOR.get());
    }

    /**
     * Tests m_276867_ on all nine cells including the controller and stops at the first hit; a
     * missing FACING is treated as NORTH.
     */
    public static boolean isAnyPartPowered(Level level, BlockPos controllerPos) {
        BlockState controllerState = level.m_8055_(controllerPos);
        Direction facing = controllerState.m_61138_(ElevatorDoorBlock.FACING)
                ? controllerState.m_61143_(ElevatorDoorBlock.FACING)
                : Direction.NORTH;

        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            if (level.m_276867_(pos)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only animation value 2 counts as open; states lacking the ANIMATION property count as
     * closed.
     */
    private static boolean isOpenState(BlockState state) {
        return state.m_61138_(ElevatorDoorBlock.ANIMATION)
                && state.m_61143_(ElevatorDoorBlock.ANIMATION) == 2;
    }

    /**
     * Value 1 answers from OPEN_PROXY and value 2 is always passable, so the block-entity branch
     * below is reached only with value 3, and only when the getter is a full Level. There the
     * answer comes from ElevatorDoorBlockEntity.isPassableNow. Any other value, or a missing
     * entity, gives false.
     */
    private static boolean isPassableState(BlockGetter level, BlockPos controllerPos, BlockState state) {
        if (!state.m_61138_(ElevatorDoorBlock.ANIMATION)) {
            return false;
        }

        int animation = state.m_61143_(ElevatorDoorBlock.ANIMATION);

        if (animation == 1) {
            return state.m_61143_(ElevatorDoorBlock.OPEN_PROXY);
        }

        if (animation == 2) {
            return true;
        }

        if ((animation == 1 || animation == 3) && level instanceof Level world) {
            var be = world.m_7702_(controllerPos);
            if (be instanceof ElevatorDoorBlockEntity animated) {
                return animated.isPassableNow();
            }
        }

        return false;
    }

    private static boolean footprintContains(BlockPos controllerPos, Direction facing, BlockPos targetPos) {
        return getFootprint(controllerPos, facing).contains(targetPos);
    }

    /**
     * A cell counts if it holds the dedicated ELEVATOR_DOOR_PROXY block, or any multiblock proxy
     * entity tagged "elevator_door" as created by placeProxyBlocks.
     */
    private static boolean isElevatorProxy(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60713_(ModBlocks.ELEVATOR_DOOR_PROXY.get())) {
            return true;
        }

        var be = level.m_7702_(pos);
        return be instanceof MultiblockProxyBlockEntity proxy
                && proxy.isType("elevator_door");
    }

    /**
     * The proxy's stored position is used only while MultiblockProxyHelper.isBlock confirms an
     * elevator door there. A stale or differently typed proxy yields null, so findController falls
     * back to scanning.
     */
    private static BlockPos findStoredController(BlockGetter level, BlockPos proxyPos) {
        var be = level.m_7702_(proxyPos);
        if (!(be instanceof MultiblockProxyBlockEntity proxy)
                || !proxy.isType("elevator_door")) {
            return null;
        }

        BlockPos controllerPos = proxy.getControllerPos();
        if (!MultiblockProxyHelper.isBlock(level, controllerPos, ModBlocks.ELEVATOR_DOOR.get())) {
            return null;
        }

        return controllerPos;
    }

    /**
     * Cached lists come from List.copyOf and are therefore unmodifiable; callers only iterate or
     * test membership.
     */
    private static final DoorFootprintCache<List<BlockPos>> FOOTPRINT_CACHE = new DoorFootprintCache<>();

    private static List<BlockPos> getFootprint(BlockPos controllerPos, Direction facing) {
		return FOOTPRINT_CACHE.get(controllerPos, facing, 0, () -> List.copyOf(createCached_getFootprint(controllerPos.m_7949_(), facing)));
	}

	/**
	 * Builds nine positions row by row, for y = 0, 1, 2 and lateral offsets -1, 0, 1, which puts
	 * the controller at index 1. Callers skip it by equality, not by index.
	 */
	private static List<BlockPos> createCached_getFootprint(BlockPos controllerPos, Direction facing) {
        List<BlockPos> positions = new ArrayList<>(9);
        Direction lateral = facing.m_122427_();

        for (int y = 0; y <= 2; y++) {
            for (int offset = -1; offset <= 1; offset++) {
                positions.add(controllerPos.m_5484_(lateral, offset).m_6630_(y));
            }
        }

        return positions;
    }

    /**
     * Full-block slab 2 units thick on the z axis; eastWestShape swaps it onto the x axis.
     */
    private static VoxelShape northSouthShape() {
        return DoorShapeCache.blockBox(0.0D, 0.0D, 7.0D, 16.0D, 16.0D, 9.0D);
    }

    private static VoxelShape eastWestShape() {
        return DoorShapeCache.blockBox(7.0D, 0.0D, 0.0D, 9.0D, 16.0D, 16.0D);
    }
}
