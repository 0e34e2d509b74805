/*
 * Coordinates the two-cell lab_door3 multiblock, made of a LabDoor3Block controller at
 * controllerPos.m_7949_() and a proxy tagged "lab_door3" at that cell's m_7494_() neighbour.
 * Interaction and query calls on any cell first resolve back to the controller through
 * findController. They then read FACING, ANIMATION, PASSABLE or MIRRORED from the controller's
 * state, and either answer or hand off to the block's triggerManual or handleRedstoneUpdate.
 * getFootprint supplies the cell positions for placement, removal, validity and power checks, and
 * its result is cached per controller position. Pairing and mirroring look only at controller
 * cells directly beside a controller that share its FACING.
 */
package hu.zennerel.util;

import hu.zennerel.block.LabDoor3Block;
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

/**
 * Holds only static methods; the private constructor stops instantiation.
 */
public final class LabDoor3Manager {
    private LabDoor3Manager() {
    }

    /**
     * Creates a proxy at each footprint cell except the controller, each recording controllerPos
     * under the "lab_door3" tag. findController and isLabDoor3Proxy look up the same tag, so the
     * three strings must stay identical.
     */
    public static void placeProxyBlocks(Level level, BlockPos controllerPos) {
        for (BlockPos position : getFootprint(controllerPos)) {
            if (!position.equals(controllerPos)) {
                MultiblockProxyHelper.place(level, position, controllerPos, "lab_door3");
            }
        }
    }

    /**
     * Calls m_7471_ on the controller unconditionally, then only on footprint cells that still
     * pass isLabDoor3Proxy, so an unrelated block sitting in the upper cell is left in place.
     */
    public static void removeWholeDoor(Level level, BlockPos controllerPos) {
        level.m_7471_(controllerPos, false);
        for (BlockPos position : getFootprint(controllerPos)) {
            if (!position.equals(controllerPos) && isLabDoor3Proxy(level, position)) {
                level.m_7471_(position, false);
            }
        }
    }

    /**
     * Resolves the controller from whichever cell was hit. Without one, only anyDoorPos is passed
     * to m_7471_ and nothing is dropped.
     */
    public static void breakWholeDoor(Level level, BlockPos anyDoorPos, Player player) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }
        // One LAB_DOOR3_ITEM stack is dropped at the controller position, only when
        // player.m_7500_() is false, and before removeWholeDoor runs.
        if (!player.m_7500_()) {
            Block.m_49840_(level, controllerPos, new ItemStack(ModBlocks.LAB_DOOR3_ITEM.get()));
        }
        removeWholeDoor(level, controllerPos);
    }

    /**
     * Same resolution as breakWholeDoor, but no path drops an item.
     */
    public static void explodeWholeDoor(Level level, BlockPos anyDoorPos) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }
        removeWholeDoor(level, controllerPos);
    }

    /**
     * Toggles by passing the inverse of the open test: ANIMATION 2 gives false, while 0 or 1 gives
     * true, so a click during ANIMATION 1 still asks for open. Cells with no resolvable
     * controller, or whose controller is not a LabDoor3Block, do nothing.
     */
    public static void forwardUse(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) {
            return;
        }
        BlockState controllerState = level.m_8055_(controllerPos);
        if (controllerState.m_60734_() instanceof LabDoor3Block block) {
            block.triggerManual(level, controllerPos, controllerState, !isOpenState(controllerState));
        }
    }

    /**
     * Leaves all power logic to the controller's handleRedstoneUpdate; unlike the click path it
     * passes no target state.
     */
    public static void forwardRedstone(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) {
            return;
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        if (controllerState.m_60734_() instanceof LabDoor3Block block) {
            block.handleRedstoneUpdate(level, controllerPos, controllerState);
        }
    }

    /**
     * True only when a controller resolves and its ANIMATION is exactly 2; a missing property or
     * any other value reads as not open.
     */
    public static boolean isOpenAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        return controllerPos != null && isOpenState(level.m_8055_(controllerPos));
    }

    /**
     * PASSABLE is read only after m_61138_ confirms it on the controller state; no controller, or
     * either test failing, yields false.
     */
    public static boolean isPassableAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null) {
            return false;
        }
        BlockState state = level.m_8055_(controllerPos);
        return state.m_61138_(LabDoor3Block.PASSABLE) && state.m_61143_(LabDoor3Block.PASSABLE);
    }

    /**
     * EAST or WEST pick the one-cell-high panel spanning z, and any other facing picks the one
     * spanning x. That includes no controller, or a state without FACING, which falls back to
     * NORTH.
     */
    public static VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null) {
            return northSouthShape();
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        Direction facing = controllerState.m_61138_(LabDoor3Block.FACING)
                ? controllerState.m_61143_(LabDoor3Block.FACING)
                : Direction.NORTH;
        return switch (facing) {
            case EAST, WEST -> eastWestShape();
            default -> northSouthShape();
        };
    }

    /**
     * Lookup order matters: a stored proxy link wins, then anyDoorPos itself if it is a LAB_DOOR3,
     * then the cell below it. So asking from the upper cell still finds the controller when the
     * stored link misses. Returns null when all three miss.
     */
    public static BlockPos findController(BlockGetter level, BlockPos anyDoorPos) {
        BlockPos fromStored = MultiblockProxyHelper.findStoredController(level, anyDoorPos, "lab_door3", ModBlocks.LAB_DOOR3.get());
        if (fromStored != null) {
            return fromStored;
        }

        // Fall back to the door block itself or the block directly beneath it
        BlockPos upperCandidate = anyDoorPos;
        if (MultiblockProxyHelper.isBlock(level, upperCandidate, ModBlocks.LAB_DOOR3.get())) {
            return upperCandidate;
        }

        BlockPos lowerCandidate = anyDoorPos.m_7495_();
        if (MultiblockProxyHelper.isBlock(level, lowerCandidate, ModBlocks.LAB_DOOR3.get())) {
            return lowerCandidate;
        }

        return null;
    }

    /**
     * Builds a new single-item stack on each call.
     */
    public static ItemStack getCloneStack() {
        return new ItemStack(ModBlocks.LAB_DOOR3_ITEM.get());
    }

    /**
     * Same facing split as getDoorShapeAt, but the box is 32 high instead of 16, so the outline
     * covers both footprint cells from the controller.
     */
    public static VoxelShape getControllerSelectionShape(BlockState state) {
        Direction facing = state.m_61138_(LabDoor3Block.FACING) ? state.m_61143_(LabDoor3Block.FACING) : Direction.NORTH;
        return switch (facing) {
            case EAST, WEST -> DoorShapeCache.blockBox(7.0D, 0.0D, 0.0D, 9.0D, 32.0D, 16.0D);
            default -> DoorShapeCache.blockBox(0.0D, 0.0D, 7.0D, 16.0D, 32.0D, 9.0D);
        };
    }

    /**
     * Shared by every lab_door3 door; entries are keyed by controller position with a fixed NORTH
     * and 0, so facing never changes the cached footprint.
     */
    private static final DoorFootprintCache<List<BlockPos>> POSITION_CACHE_0 = new DoorFootprintCache<>();

    /**
     * On a cache miss builds from controllerPos.m_7949_() and wraps the result with List.copyOf,
     * so callers get an unmodifiable list and cannot alter the cached entry.
     */
    public static List<BlockPos> getFootprint(BlockPos controllerPos) {
        return POSITION_CACHE_0.get(controllerPos, Direction.NORTH, 0, () -> List.copyOf(createCached_getFootprint(controllerPos.m_7949_())));
    }

    /**
     * Two cells in fixed order, the controller first and then its m_7494_() neighbour; early-exit
     * loops such as isAnyPartPowered therefore test the controller first.
     */
    private static List<BlockPos> createCached_getFootprint(BlockPos controllerPos) {
        List<BlockPos> positions = new ArrayList<>(2);
        positions.add(controllerPos);
        positions.add(controllerPos.m_7494_());
        return positions;
    }

    /**
     * Fails on the first non-controller cell that does not pass m_247087_(). The controller cell
     * may instead already hold LAB_DOOR3, so re-checking an existing door's own position still
     * passes.
     */
    public static boolean hasValidPlacement(Level level, BlockPos controllerPos) {
        for (BlockPos position : getFootprint(controllerPos)) {
            // A non-controller cell blocks placement when its block cannot be replaced.
            if (!position.equals(controllerPos) && !level.m_8055_(position).m_247087_()) {
                return false;
            }
        }
        return level.m_8055_(controllerPos).m_247087_() || level.m_8055_(controllerPos).m_60713_(ModBlocks.LAB_DOOR3.get());
    }

    /**
     * Takes the opposite of an adjacent door's MIRRORED. The m_122428_() side is tried before the
     * m_122427_() side, and the first LabDoor3Block there with the same FACING and a MIRRORED
     * property decides. Example: a left neighbour with MIRRORED false returns true; with no such
     * neighbour the result is false.
     */
    public static boolean shouldMirrorOnPlacement(Level level, BlockPos controllerPos, Direction facing) {
        BlockPos leftPos = controllerPos.m_121945_(facing.m_122428_());
        BlockPos rightPos = controllerPos.m_121945_(facing.m_122427_());

        Boolean leftMirrored = getMirroredFlag(level, leftPos, facing);
        if (leftMirrored != null) {
            return !leftMirrored;
        }

        Boolean rightMirrored = getMirroredFlag(level, rightPos, facing);
        if (rightMirrored != null) {
            return !rightMirrored;
        }

        return false;
    }

    private static boolean isClosedState(BlockState state) {
        return state.m_61138_(LabDoor3Block.ANIMATION) && state.m_61143_(LabDoor3Block.ANIMATION) == 0;
    }

    /**
     * True as soon as any footprint cell passes m_276867_; the controller is tested first.
     */
    public static boolean isAnyPartPowered(Level level, BlockPos controllerPos) {
        for (BlockPos position : getFootprint(controllerPos)) {
            if (level.m_276867_(position)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Extends the power check to the door found by findPairedController, so power on either leaf
     * reports true for this one.
     */
    public static boolean isDoorOrPairPowered(Level level, BlockPos controllerPos) {
        if (isAnyPartPowered(level, controllerPos)) {
            return true;
        }

        BlockPos pairController = findPairedController(level, controllerPos);
        return pairController != null && isAnyPartPowered(level, pairController);
    }

    private static boolean isOpenState(BlockState state) {
        return state.m_61138_(LabDoor3Block.ANIMATION) && state.m_61143_(LabDoor3Block.ANIMATION) == 2;
    }

    /**
     * Checks only the two cells directly beside the controller on FACING's m_122428_() and
     * m_122427_() sides, preferring the first. A proxy there does not count, since
     * findMatchingDoor needs a LabDoor3Block with an equal FACING.
     */
    public static BlockPos findPairedController(BlockGetter level, BlockPos controllerPos) {
        BlockState controllerState = level.m_8055_(controllerPos);
        if (!(controllerState.m_60734_() instanceof LabDoor3Block) || !controllerState.m_61138_(LabDoor3Block.FACING)) {
            return null;
        }

        Direction facing = controllerState.m_61143_(LabDoor3Block.FACING);
        BlockPos leftPos = controllerPos.m_121945_(facing.m_122428_());
        BlockPos rightPos = controllerPos.m_121945_(facing.m_122427_());

        BlockPos leftPair = findMatchingDoor(level, leftPos, facing);
        return leftPair != null ? leftPair : findMatchingDoor(level, rightPos, facing);
    }

    private static BlockPos findMatchingDoor(BlockGetter level, BlockPos candidatePos, Direction facing) {
        BlockState state = level.m_8055_(candidatePos);
        if (state.m_60734_() instanceof LabDoor3Block
                && state.m_61138_(LabDoor3Block.FACING)
                && state.m_61143_(LabDoor3Block.FACING) == facing) {
            return candidatePos;
        }
        return null;
    }

    /**
     * Returns null rather than false when the neighbour does not qualify, so
     * shouldMirrorOnPlacement can tell a missing neighbour from an unmirrored one.
     */
    private static Boolean getMirroredFlag(BlockGetter level, BlockPos candidatePos, Direction facing) {
        BlockState state = level.m_8055_(candidatePos);
        if (state.m_60734_() instanceof LabDoor3Block
                && state.m_61138_(LabDoor3Block.FACING)
                && state.m_61138_(LabDoor3Block.MIRRORED)
                && state.m_61143_(LabDoor3Block.FACING) == facing) {
            return state.m_61143_(LabDoor3Block.MIRRORED);
        }
        return null;
    }

    private static boolean isOpeningState(BlockState state) {
        return state.m_61138_(LabDoor3Block.ANIMATION) && state.m_61143_(LabDoor3Block.ANIMATION) == 1;
    }

    private static boolean isLabDoor3Proxy(BlockGetter level, BlockPos pos) {
        return MultiblockProxyHelper.isProxy(level, pos, "lab_door3", ModBlocks.LAB_DOOR3_PROXY.get());
    }

    /**
     * Both per-cell shapes are 2 units thick, between 7 and 9, on the axis named by the method,
     * and 16 high.
     */
    private static VoxelShape northSouthShape() {
        return DoorShapeCache.blockBox(0.0D, 0.0D, 7.0D, 16.0D, 16.0D, 9.0D);
    }

    private static VoxelShape eastWestShape() {
        return DoorShapeCache.blockBox(7.0D, 0.0D, 0.0D, 9.0D, 16.0D, 16.0D);
    }
}
