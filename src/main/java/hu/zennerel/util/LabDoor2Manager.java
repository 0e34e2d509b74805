/*
 * Runs a two-position door made of a controller block holding LAB_DOOR2 and proxy blocks tagged
 * "lab_door2", kept apart from the first door model by that tag and block. Most entry points
 * resolve any clicked or queried position to its controller via findController. They then act on
 * the controller's state: removal, item production, forwarding use and redstone to LabDoor2Block,
 * open state and shapes. getFootprint supplies the controller and its m_7494_ neighbour through a
 * shared static cache. Pairing and mirroring inspect only the two side neighbours given by the
 * facing's m_122428_ and m_122427_, and accept only a LabDoor2Block with the same FACING.
 */
package hu.zennerel.util;

import hu.zennerel.block.LabDoor2Block;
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
 * Multiblock manager for a second 2-block tall lab door model. Same
 * architecture as {@link LabDoor1Manager}.
 */
public final class LabDoor2Manager {

    /**
     * Holds no state of its own; every member is static.
     */
    private LabDoor2Manager() {
    }

    // =========================================================================
    // Multiblock placement & removal
    // =========================================================================

    public static void placeProxyBlocks(Level level, BlockPos controllerPos) {
        // Each non-controller footprint position gets a proxy placed with controllerPos and the
        // "lab_door2" tag, which findController and isLabDoor2Proxy pass again when looking parts
        // up.
        for (BlockPos pos : getFootprint(controllerPos)) {
            if (pos.equals(controllerPos)) continue;
            MultiblockProxyHelper.place(level, pos, controllerPos, "lab_door2");
        }
    }

    public static void removeWholeDoor(Level level, BlockPos controllerPos) {
        // The controller is cleared first. Remaining footprint positions are cleared only when
        // isLabDoor2Proxy accepts them, so a different block occupying a footprint position
        // survives.
        level.m_7471_(controllerPos, false);
        for (BlockPos pos : getFootprint(controllerPos)) {
            if (pos.equals(controllerPos)) continue;
            if (isLabDoor2Proxy(level, pos)) {
                level.m_7471_(pos, false);
            }
        }
    }

    /**
     * Any footprint position resolves to the same controller, so breaking either part removes the
     * whole door.
     */
    public static void breakWholeDoor(Level level, BlockPos anyDoorPos, Player player) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        // Without a controller, only the given position goes to m_7471_, and no item is produced.
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }
        // A single LAB_DOOR2_ITEM stack goes to Block.m_49840_ at the controller position, and
        // only when player.m_7500_() is false.
        if (!player.m_7500_()) {
            Block.m_49840_(level, controllerPos, new ItemStack(ModBlocks.LAB_DOOR2_ITEM.get()));
        }
        removeWholeDoor(level, controllerPos);
    }

    /**
     * Mirrors breakWholeDoor's resolution and fallback, but never produces an item.
     */
    public static void explodeWholeDoor(Level level, BlockPos anyDoorPos) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }
        removeWholeDoor(level, controllerPos);
    }

    // =========================================================================
    // Interaction forwarding
    // =========================================================================

    public static void forwardUse(ServerLevel level, BlockPos clickedPos) {
        // A use on a proxy reaches the door block through its controller. Nothing happens if no
        // controller resolves or it no longer holds a LabDoor2Block.
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) return;
        BlockState state = level.m_8055_(controllerPos);
        if (state.m_60734_() instanceof LabDoor2Block doorBlock) {
            // Asks for the opposite of the open test: ANIMATION 2 requests false, while 0, 1 or an
            // absent property requests true.
            doorBlock.triggerManual(level, controllerPos, state, !isOpenState(state));
        }
    }

    public static void forwardRedstone(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) return;
        BlockState state = level.m_8055_(controllerPos);
        // The controller's state is passed, not the state at clickedPos.
        if (state.m_60734_() instanceof LabDoor2Block doorBlock) {
            doorBlock.handleRedstoneUpdate(level, controllerPos, state);
        }
    }

    // =========================================================================
    // State queries
    // =========================================================================

    public static boolean isOpenAt(BlockGetter level, BlockPos pos) {
        // Unresolvable positions report not open.
        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null) return false;
        return isOpenState(level.m_8055_(controllerPos));
    }

    public static VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        // Both a missing controller and a controller lacking FACING yield the north/south slab.
        if (controllerPos == null) return northSouthShape();
        BlockState controllerState = level.m_8055_(controllerPos);
        Direction facing = controllerState.m_61138_(LabDoor2Block.FACING)
                ? controllerState.m_61143_(LabDoor2Block.FACING)
                : Direction.NORTH;
        // WEST and EAST share one slab; NORTH, SOUTH and vertical values use the default.
        return switch (facing) {
            case WEST, EAST -> eastWestShape();
            default -> northSouthShape();
        };
    }

    /**
     * Tries a controller stored for this position under "lab_door2", then the position itself if
     * it holds LAB_DOOR2, then its m_7495_ neighbour. It returns null if none match, and every
     * caller here checks for null first.
     */
    public static BlockPos findController(BlockGetter level, BlockPos anyDoorPos) {
        BlockPos storedController = MultiblockProxyHelper.findStoredController(level, anyDoorPos, "lab_door2", ModBlocks.LAB_DOOR2.get());
        if (storedController != null) return storedController;

        BlockPos candidate = anyDoorPos;
        if (MultiblockProxyHelper.isBlock(level, candidate, ModBlocks.LAB_DOOR2.get())) {
            return candidate;
        }

        candidate = anyDoorPos.m_7495_();
        if (MultiblockProxyHelper.isBlock(level, candidate, ModBlocks.LAB_DOOR2.get())) {
            return candidate;
        }

        return null;
    }

    // =========================================================================
    // Clone stack
    // =========================================================================

    public static ItemStack getCloneStack() {
        // Builds a new single LAB_DOOR2_ITEM stack on each call, matching what breakWholeDoor
        // produces.
        return new ItemStack(ModBlocks.LAB_DOOR2_ITEM.get());
    }

    /**
     * Takes a controller state directly, without resolution. The second extent is 32 where the
     * fallback shapes use 16.
     */
    public static VoxelShape getControllerSelectionShape(BlockState controllerState) {
        Direction facing = controllerState.m_61138_(LabDoor2Block.FACING)
                ? controllerState.m_61143_(LabDoor2Block.FACING)
                : Direction.NORTH;
        return switch (facing) {
            case WEST, EAST -> DoorShapeCache.blockBox(7.0, 0.0, 0.0, 9.0, 32.0, 16.0);
            default -> DoorShapeCache.blockBox(0.0, 0.0, 7.0, 16.0, 32.0, 9.0);
        };
    }

    // =========================================================================
    // Multiblock mechanics
    // =========================================================================

    private static final hu.zennerel.util.DoorFootprintCache<java.util.List<BlockPos>> POSITION_CACHE_0 = new hu.zennerel.util.DoorFootprintCache<>();
    /**
     * Builds the footprint with the controller first, then its m_7494_ neighbour. Callers skip the
     * controller by equality, not by position in the list.
     */
    private static java.util.List<BlockPos> createCached_getFootprint(BlockPos controllerPos) {
        List<BlockPos> positions = new ArrayList<>(2);
        positions.add(controllerPos);
        positions.add(controllerPos.m_7494_());
        return positions;
    }

    /**
     * NORTH and 0 are fixed arguments, so orientation never changes the footprint. The supplier
     * uses controllerPos.m_7949_() and List.copyOf, so the list handed out is unmodifiable.
     */
    public static List<BlockPos> getFootprint(BlockPos controllerPos) {
        return POSITION_CACHE_0.get(controllerPos, Direction.NORTH, 0, () ->
            java.util.List.copyOf(createCached_getFootprint(controllerPos.m_7949_())));
    }

    /**
     * A non-controller position blocks placement whenever its state fails m_247087_, whatever
     * fluid it holds. The controller position passes if it is m_247087_ or already holds
     * LAB_DOOR2.
     */
    public static boolean hasValidPlacement(Level level, BlockPos controllerPos) {
        // Stops with false at the first non-controller position failing m_247087_. The controller
        // is judged only after all others pass.
        for (BlockPos pos : getFootprint(controllerPos)) {
            if (pos.equals(controllerPos)) continue;
            if (!level.m_8055_(pos).m_247087_()) {
                return false;
            }
        }
        return level.m_8055_(controllerPos).m_247087_()
                || level.m_8055_(controllerPos).m_60713_(ModBlocks.LAB_DOOR2.get());
    }

    /**
     * Returns the inverse of the MIRRORED value on the first same-facing LabDoor2Block neighbour,
     * checking the m_122428_ side before m_122427_. For example, a neighbour with MIRRORED true
     * gives false. With no such neighbour the result is false.
     */
    public static boolean shouldMirrorOnPlacement(Level level, BlockPos controllerPos, Direction facing) {
        BlockPos leftPos = controllerPos.m_121945_(facing.m_122428_());
        BlockPos rightPos = controllerPos.m_121945_(facing.m_122427_());

        Boolean leftMirror = getMirroredFlag(level, leftPos, facing);
        if (leftMirror != null) {
            return !leftMirror;
        }
        Boolean rightMirror = getMirroredFlag(level, rightPos, facing);
        if (rightMirror != null) {
            return !rightMirror;
        }
        return false;
    }

    /**
     * Returns true at the first footprint position passing m_276867_, starting with the
     * controller.
     */
    public static boolean isAnyPartPowered(Level level, BlockPos controllerPos) {
        for (BlockPos pos : getFootprint(controllerPos)) {
            if (level.m_276867_(pos)) return true;
        }
        return false;
    }

    /**
     * Falls through to the paired door's footprint only when this door's own parts report nothing.
     */
    public static boolean isDoorOrPairPowered(Level level, BlockPos controllerPos) {
        if (isAnyPartPowered(level, controllerPos)) return true;
        BlockPos pairedPos = findPairedController(level, controllerPos);
        return pairedPos != null && isAnyPartPowered(level, pairedPos);
    }

    /**
     * Needs a LabDoor2Block with FACING at controllerPos. When both sides hold a same-facing door,
     * the m_122428_ side is chosen.
     */
    public static BlockPos findPairedController(BlockGetter level, BlockPos controllerPos) {
        BlockState state = level.m_8055_(controllerPos);
        if (!(state.m_60734_() instanceof LabDoor2Block)) return null;
        if (!state.m_61138_(LabDoor2Block.FACING)) return null;

        Direction facing = state.m_61143_(LabDoor2Block.FACING);
        BlockPos leftPos = controllerPos.m_121945_(facing.m_122428_());
        BlockPos rightPos = controllerPos.m_121945_(facing.m_122427_());

        BlockPos paired = findMatchingDoor(level, leftPos, facing);
        return paired != null ? paired : findMatchingDoor(level, rightPos, facing);
    }

    // =========================================================================
    // Private helpers
    // =========================================================================

    private static boolean isClosedState(BlockState state) {
        // True only for ANIMATION 0, so 1 and 2 both count as not closed.
        return state.m_61138_(LabDoor2Block.ANIMATION)
                && state.m_61143_(LabDoor2Block.ANIMATION) == 0;
    }

    private static boolean isOpenState(BlockState state) {
        // True only for ANIMATION 2, so 1 satisfies neither this test nor isClosedState.
        return state.m_61138_(LabDoor2Block.ANIMATION)
                && state.m_61143_(LabDoor2Block.ANIMATION) == 2;
    }

    private static boolean isLabDoor2Proxy(BlockGetter level, BlockPos pos) {
        // Passes the "lab_door2" tag and the LAB_DOOR2_PROXY block, the same tag that
        // placeProxyBlocks places with.
        return MultiblockProxyHelper.isProxy(level, pos, "lab_door2", ModBlocks.LAB_DOOR2_PROXY.get());
    }

    /**
     * Returns candidatePos when it holds a same-facing LabDoor2Block, otherwise null. Unlike
     * getMirroredFlag, MIRRORED need not be present.
     */
    private static BlockPos findMatchingDoor(BlockGetter level, BlockPos candidatePos, Direction facing) {
        BlockState candidateState = level.m_8055_(candidatePos);
        if (!(candidateState.m_60734_() instanceof LabDoor2Block)) return null;
        if (!candidateState.m_61138_(LabDoor2Block.FACING)) return null;
        if (candidateState.m_61143_(LabDoor2Block.FACING) != facing) return null;
        return candidatePos;
    }

    /**
     * Returns null for no usable neighbour, letting shouldMirrorOnPlacement tell that case apart
     * from MIRRORED being false.
     */
    private static Boolean getMirroredFlag(BlockGetter level, BlockPos candidatePos, Direction facing) {
        BlockState candidateState = level.m_8055_(candidatePos);
        if (!(candidateState.m_60734_() instanceof LabDoor2Block)) return null;
        if (!candidateState.m_61138_(LabDoor2Block.FACING)) return null;
        if (!candidateState.m_61138_(LabDoor2Block.MIRRORED)) return null;
        if (candidateState.m_61143_(LabDoor2Block.FACING) != facing) return null;
        return candidateState.m_61143_(LabDoor2Block.MIRRORED);
    }

    // =========================================================================
    // Fallback shapes
    // =========================================================================

    private static VoxelShape northSouthShape() {
        // Spans 0 to 16 on the first axis, 7 to 9 on the third and 16 in height. Used whenever no
        // facing is available.
        return DoorShapeCache.blockBox(0.0, 0.0, 7.0, 16.0, 16.0, 9.0);
    }

    private static VoxelShape eastWestShape() {
        // Swaps the thin 7 to 9 range onto the first axis, with the third axis spanning 0 to 16.
        return DoorShapeCache.blockBox(7.0, 0.0, 0.0, 9.0, 16.0, 16.0);
    }
}
