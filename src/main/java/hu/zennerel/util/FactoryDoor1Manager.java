/*
 * Static helpers for a door 4 wide and 3 high whose controller is the end cell of its bottom row:
 * the footprint spans lateral offsets -3..0 along a span direction derived from facing, and
 * heights 0..2. Placement puts "factory_door1" proxies on the footprint through
 * MultiblockProxyHelper and, on a ServerLevel, also on extra offsets from ProxyDebugDefaults;
 * removal walks that same combined set. Operations starting from an arbitrary cell resolve the
 * controller with findController and then act on its state.
 */
package hu.zennerel.util;

import hu.zennerel.block.FactoryDoor1Block;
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
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class FactoryDoor1Manager {

    private static final int WIDTH = 4;
    private static final int HEIGHT = 3;

    /**
     * Derived values: LEFT_OFFSET = -(4-1) = -3 and RIGHT_OFFSET = 0, so the controller is the
     * lateral end at offset 0, and TOP_OFFSET = 3-1 = 2.
     */
    private static final int LEFT_OFFSET = -(WIDTH - 1);
    private static final int RIGHT_OFFSET = 0;

    private static final int TOP_OFFSET = HEIGHT - 1;
    private static final int BOTTOM_OFFSET = 0;

    private static final double THICKNESS = 6.0D;

    private FactoryDoor1Manager() {
    }

    /**
     * Each of the eleven non-controller cells of the 4x3 footprint must pass m_247087_. The
     * controller cell may also already hold FACTORY_DOOR1.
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
                || level.m_8055_(controllerPos).m_60713_(ModBlocks.FACTORY_DOOR1.get());
    }

    /**
     * Extra offsets apply only on a ServerLevel, keyed by door type and facing.m_122433_(), and
     * are added to the controller position. An offset that lands on the controller is never passed
     * to place; one that overlaps a footprint cell gets place called a second time.
     */
    public static void placeProxyBlocks(Level level, BlockPos controllerPos, Direction facing) {
		for (BlockPos pos : getFootprint(controllerPos, facing)) {
			if (pos.equals(controllerPos)) continue;
			MultiblockProxyHelper.place(level, pos, controllerPos, "factory_door1");
		}
		if (level instanceof ServerLevel serverLevel) {
			for (BlockPos offset : ProxyDebugDefaults.get(serverLevel).getAddedProxyOffsets("factory_door1", facing.m_122433_())) {
				BlockPos pos = controllerPos.m_121955_(offset);
				if (!pos.equals(controllerPos)) MultiblockProxyHelper.place(level, pos, controllerPos, "factory_door1");
			}
		}
	}

    /**
     * Facing is a parameter, so callers read it from the controller state beforehand, as
     * breakWholeDoor and explodeWholeDoor do. Only cells whose block entity is a proxy tagged
     * "factory_door1" are handed to m_7471_.
     */
    public static void removeWholeDoor(Level level, BlockPos controllerPos, Direction facing) {
        level.m_7471_(controllerPos, false);

        for (BlockPos pos : getAllProxyPositions(level, controllerPos, facing)) {
            if (pos.equals(controllerPos)) continue;

            if (isFactoryDoor1Proxy(level, pos)) {
                level.m_7471_(pos, false);
            }
        }
    }

    /**
     * Facing is read from the controller before removal. One door item goes to Block.m_49840_
     * unless m_7500_ holds for the player; explodeWholeDoor repeats this path without the item.
     */
    public static void breakWholeDoor(Level level, BlockPos anyDoorPos, Player player) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        Direction facing = getFacing(controllerState);

        if (!player.m_7500_()) {
            Block.m_49840_(level, controllerPos, new ItemStack(ModBlocks.FACTORY_DOOR1_ITEM.get()));
        }

        removeWholeDoor(level, controllerPos, facing);
    }

    public static void explodeWholeDoor(Level level, BlockPos anyDoorPos) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        Direction facing = getFacing(controllerState);
        removeWholeDoor(level, controllerPos, facing);
    }

    /**
     * The target is the inverse of isOpenState, so any animation value except 2 requests opening.
     */
    public static void forwardUse(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) {
            return;
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        if (controllerState.m_60734_() instanceof FactoryDoor1Block doorBlock) {
            doorBlock.triggerManual(level, controllerPos, controllerState, !isOpenState(controllerState));
        }
    }

    public static void forwardRedstone(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) {
            return;
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        if (controllerState.m_60734_() instanceof FactoryDoor1Block doorBlock) {
            doorBlock.handleRedstoneUpdate(level, controllerPos, controllerState);
        }
    }

    /**
     * Here open means exactly animation value 2, with no mid-animation passability check, and a
     * cell without a controller reads as closed.
     */
    public static boolean isOpenAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null) {
            return false;
        }

        return isOpenState(level.m_8055_(controllerPos));
    }

    /**
     * Each cell gets a slab 6 units thick from inset 5 to max 11, crossing the door's axis. It is
     * north/south by default and whenever no controller is found.
     */
    public static VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        Direction facing = controllerPos == null
                ? Direction.NORTH
                : getFacing(level.m_8055_(controllerPos));

        double inset = 5.0D;
        double max = 16.0D - inset;

        return switch (facing) {
            case EAST, WEST -> DoorShapeCache.blockBox(inset, 0.0D, 0.0D, max, 16.0D, 16.0D);
            default -> DoorShapeCache.blockBox(0.0D, 0.0D, inset, 16.0D, 16.0D, max);
        };
    }

	/**
	 * After the direct and stored-controller checks, the scan tries heights 0..2, lateral offsets
	 * -3..0 and every horizontal facing. shift negates both offsets to step back toward a possible
	 * controller, and a FACTORY_DOOR1 found there is accepted only if the footprint for its own
	 * FACING contains the cell. Example: a cell at lateral offset -2 and height 1 is reached with
	 * shift +2 sideways and -1 in height.
	 */
	public static BlockPos findController(BlockGetter level, BlockPos anyDoorPos) {
		if (MultiblockProxyHelper.isBlock(level, anyDoorPos, ModBlocks.FACTORY_DOOR1.get())) return anyDoorPos;
		BlockPos storedController = MultiblockProxyHelper.findStoredController(level, anyDoorPos, "factory_door1", ModBlocks.FACTORY_DOOR1.get());
		if (storedController != null) return storedController;

        for (int yOffset = 0; yOffset <= TOP_OFFSET; yOffset++) {
            for (int lateralOffset = LEFT_OFFSET; lateralOffset <= RIGHT_OFFSET; lateralOffset++) {
                for (Direction facing : Direction.Plane.HORIZONTAL) {
                    BlockPos controllerPos = shift(anyDoorPos, facing, -lateralOffset, -yOffset);
                    BlockState state = level.m_8055_(controllerPos);

                    if (!state.m_60713_(ModBlocks.FACTORY_DOOR1.get())) {
                        continue;
                    }

                    if (!state.m_61138_(HorizontalDirectionalBlock.f_54117_)) {
                        continue;
                    }

                    Direction controllerFacing = state.m_61143_(HorizontalDirectionalBlock.f_54117_);

                    for (BlockPos pos : getFootprint(controllerPos, controllerFacing)) {
                        if (pos.equals(anyDoorPos)) {
                            return controllerPos;
                        }
                    }
                }
            }
        }

        return null;
    }

    public static ItemStack getCloneStack() {
        return new ItemStack(ModBlocks.FACTORY_DOOR1_ITEM.get());
    }

    /**
     * Outlines the whole 4x3 footprint as a slab from 5 to 11. NORTH and EAST run 0..64 on the
     * lateral axis, SOUTH and WEST run -48..16, and any other value reuses NORTH; the height is
     * 0..48.
     */
    public static VoxelShape getControllerSelectionShape(BlockState controllerState) {
        Direction facing = getFacing(controllerState);

        return switch (facing) {
            case NORTH ->
                    DoorShapeCache.blockBox(0.0D, 0.0D, 5.0D, WIDTH * 16.0D, HEIGHT * 16.0D, 16.0D - 5.0D);
            case SOUTH ->
                    DoorShapeCache.blockBox(-48.0D, 0.0D, 5.0D, 16.0D, HEIGHT * 16.0D, 16.0D - 5.0D);
            case WEST ->
                    DoorShapeCache.blockBox(5.0D, 0.0D, -48.0D, 16.0D - 5.0D, HEIGHT * 16.0D, 16.0D);
            case EAST ->
                    DoorShapeCache.blockBox(5.0D, 0.0D, 0.0D, 16.0D - 5.0D, HEIGHT * 16.0D, WIDTH * 16.0D);
            default ->
                    DoorShapeCache.blockBox(0.0D, 0.0D, 5.0D, WIDTH * 16.0D, HEIGHT * 16.0D, 16.0D - 5.0D);
        };
    }

    /**
     * A cache separate from the elevator door's, so equal positions and facings never share lists
     * across door types. Stored lists are unmodifiable copies.
     */
    private static final DoorFootprintCache<List<BlockPos>> FOOTPRINT_CACHE = new DoorFootprintCache<>();

	public static List<BlockPos> getFootprint(BlockPos controllerPos, Direction facing) {
		return FOOTPRINT_CACHE.get(controllerPos, facing, 0, () -> List.copyOf(createCached_getFootprint(controllerPos.m_7949_(), facing)));
	}

	/**
	 * Rows go by height 0..2, each from lateral offset -3 to 0, giving twelve positions with the
	 * controller at index 3.
	 */
	private static List<BlockPos> createCached_getFootprint(BlockPos controllerPos, Direction facing) {
        List<BlockPos> positions = new ArrayList<>(WIDTH * HEIGHT);

        Direction spanDirection = getSpanDirection(facing);

        for (int yOffset = BOTTOM_OFFSET; yOffset <= TOP_OFFSET; yOffset++) {
            for (int lateralOffset = LEFT_OFFSET; lateralOffset <= RIGHT_OFFSET; lateralOffset++) {
                positions.add(controllerPos.m_5484_(spanDirection, lateralOffset).m_6630_(yOffset));
            }
        }

        return positions;
    }

    /**
     * Returns a mutable copy of the footprint plus this facing's added offsets, matching what
     * placeProxyBlocks covers while those defaults are unchanged. The controller and duplicate
     * positions can appear, and callers skip the controller by equality.
     */
    private static List<BlockPos> getAllProxyPositions(Level level, BlockPos controllerPos, Direction facing) {
        List<BlockPos> positions = new ArrayList<>(getFootprint(controllerPos, facing));
        if (level instanceof ServerLevel serverLevel) {
            for (BlockPos offset : ProxyDebugDefaults.get(serverLevel).getAddedProxyOffsets("factory_door1", facing.m_122433_())) {
                positions.add(controllerPos.m_121955_(offset));
            }
        }
        return positions;
    }

    /**
     * Checks only the twelve footprint cells, not the added offsets.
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
     * Both horizontal cases use facing.m_122428_(); non-horizontal facings fall back to EAST.
     */
    private static Direction getSpanDirection(Direction facing) {
        return switch (facing) {
            case NORTH, SOUTH -> facing.m_122428_();
            case EAST, WEST -> facing.m_122428_();
            default -> Direction.EAST;
        };
    }

    /**
     * A yOffset of 0 skips the vertical step. findController passes negated offsets here to undo
     * the steps taken by createCached_getFootprint.
     */
    private static BlockPos shift(BlockPos origin, Direction facing, int lateralOffset, int yOffset) {
        BlockPos shifted = origin.m_5484_(getSpanDirection(facing), lateralOffset);
        return yOffset == 0 ? shifted : shifted.m_6630_(yOffset);
    }

    /**
     * States without the horizontal FACING property count as NORTH, which also selects the default
     * shapes.
     */
    private static Direction getFacing(BlockState state) {
        return state.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? state.m_61143_(HorizontalDirectionalBlock.f_54117_)
                : Direction.NORTH;
    }

    private static boolean isOpenState(BlockState state) {
        return state.m_61138_(FactoryDoor1Block.ANIMATION)
                && state.m_61143_(FactoryDoor1Block.ANIMATION) == 2;
    }

    /**
     * Only the block entity's type tag decides, so a proxy for another door type on a shared cell
     * is left untouched.
     */
    private static boolean isFactoryDoor1Proxy(BlockGetter level, BlockPos pos) {
        var be = level.m_7702_(pos);
        return be instanceof MultiblockProxyBlockEntity proxy
                && proxy.isType("factory_door1");
    }
}
