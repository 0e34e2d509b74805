/*
 * Handles the two-block lab_door6 door through its controller block, letting any part of the door
 * be broken, used, powered or shaped as one unit. Positions are resolved by findController, which
 * prefers the link stored with a proxy and then falls back to testing the position and its m_7495_
 * neighbour for LAB_DOOR6. A cached two-position footprint drives proxy placement, the placement
 * test, the power test and removal. All behaviour reads the controller's FACING and ANIMATION,
 * never the proxy's state.
 */
package hu.zennerel.util;

import hu.zennerel.block.LabDoor6Block;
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

public final class LabDoor6Manager {
    private LabDoor6Manager() {}

    /**
     * Only the non-controller footprint entry gets a proxy, linked by the "lab_door6" tag to
     * controllerPos.
     */
    public static void placeProxyBlocks(Level level, BlockPos controllerPos) {
        for (BlockPos pos : getFootprint(controllerPos)) {
            if (!pos.equals(controllerPos)) MultiblockProxyHelper.place(level, pos, controllerPos, "lab_door6");
        }
    }

    /**
     * Runs m_7471_ on the controller before the loop. The other position is cleared only while
     * isLabDoor6Proxy holds, which protects a foreign block placed there later.
     */
    public static void removeWholeDoor(Level level, BlockPos controllerPos) {
        level.m_7471_(controllerPos, false);
        for (BlockPos pos : getFootprint(controllerPos)) {
            if (!pos.equals(controllerPos) && isLabDoor6Proxy(level, pos)) level.m_7471_(pos, false);
        }
    }

    public static void breakWholeDoor(Level level, BlockPos anyDoorPos, Player player) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        // Without a controller only anyDoorPos is cleared, with no drop.
        if (controllerPos == null) { level.m_7471_(anyDoorPos, false); return; }
        // Dropping at the controller means either half gives the same single LAB_DOOR6_ITEM.
        // Nothing drops when m_7500_ is true.
        if (!player.m_7500_())
            Block.m_49840_(level, controllerPos, new ItemStack(ModBlocks.LAB_DOOR6_ITEM.get()));
        removeWholeDoor(level, controllerPos);
    }

    /**
     * Same removal as breakWholeDoor, with no item ever dropped.
     */
    public static void explodeWholeDoor(Level level, BlockPos anyDoorPos) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        if (controllerPos == null) { level.m_7471_(anyDoorPos, false); return; }
        removeWholeDoor(level, controllerPos);
    }

    public static void forwardUse(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) return;
        BlockState state = level.m_8055_(controllerPos);
        if (state.m_60734_() instanceof LabDoor6Block doorBlock) {
            // Toggles against the open check. ANIMATION 2 asks to close, and any other value,
            // including a mid value, asks to open.
            doorBlock.triggerManual(level, controllerPos, state, !isOpenState(state));
        }
    }

    public static void forwardRedstone(ServerLevel level, BlockPos clickedPos) {
        // A door linked to a controller ignores outside redstone, as the block's own m_6861_ does.
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, clickedPos)) return;
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) return;
        BlockState state = level.m_8055_(controllerPos);
        if (!(state.m_60734_() instanceof LabDoor6Block doorBlock)) return;
        // Both footprint positions count, so powering either half opens the door.
        boolean powered = isAnyPartPowered(level, controllerPos);
        // Example: powered with ANIMATION 0 opens it. Unpowered with ANIMATION 2 closes it only if
        // isRedstoneControlledAt agrees. ANIMATION 1 matches neither branch.
        if (powered && isClosedState(state)) doorBlock.triggerRedstone(level, controllerPos, state, true);
        else if (!powered && isOpenState(state) && doorBlock.isRedstoneControlledAt(level, controllerPos)) {
            doorBlock.triggerRedstone(level, controllerPos, state, false);
        }
    }

    public static boolean isOpenAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        // A missing controller gives false.
        return controllerPos != null && isOpenState(level.m_8055_(controllerPos));
    }

    public static VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        // Falls back to the north–south panel when no controller is found.
        if (controllerPos == null) return northSouthShape();
        BlockState controllerState = level.m_8055_(controllerPos);
        Direction facing = controllerState.m_61138_(LabDoor6Block.FACING)
            ? controllerState.m_61143_(LabDoor6Block.FACING) : Direction.NORTH;
        return switch (facing) { case EAST, WEST -> eastWestShape(); default -> northSouthShape(); };
    }

    /**
     * Search order is stored link, then the position itself, then its m_7495_ neighbour. The
     * method returns null when none of these is LAB_DOOR6.
     */
    public static BlockPos findController(BlockGetter level, BlockPos anyDoorPos) {
        BlockPos storedController = MultiblockProxyHelper.findStoredController(level, anyDoorPos, "lab_door6", ModBlocks.LAB_DOOR6.get());
        if (storedController != null) return storedController;
        BlockPos candidate = anyDoorPos;
        if (MultiblockProxyHelper.isBlock(level, candidate, ModBlocks.LAB_DOOR6.get())) return candidate;
        candidate = anyDoorPos.m_7495_();
        if (MultiblockProxyHelper.isBlock(level, candidate, ModBlocks.LAB_DOOR6.get())) return candidate;
        return null;
    }

    /**
     * A fresh stack each call, so callers may change it.
     */
    public static ItemStack getCloneStack() { return new ItemStack(ModBlocks.LAB_DOOR6_ITEM.get()); }

    public static VoxelShape getControllerSelectionShape(BlockState controllerState) {
        Direction facing = controllerState.m_61138_(LabDoor6Block.FACING)
            ? controllerState.m_61143_(LabDoor6Block.FACING) : Direction.NORTH;
        // Spans 32 pixels in height to outline the whole two-block door from the controller.
        return switch (facing) { case EAST, WEST -> DoorShapeCache.blockBox(7, 0, 0, 9, 32, 16); default -> DoorShapeCache.blockBox(0, 0, 7, 16, 32, 9); };
    }

    /**
     * Keyed only by controller position, with NORTH and 0 held fixed, since facing does not change
     * the footprint.
     */
    private static final DoorFootprintCache<List<BlockPos>> POSITION_CACHE_0 = new DoorFootprintCache<>();
    /**
     * The cached list comes from List.copyOf and cannot be modified.
     */
    public static List<BlockPos> getFootprint(BlockPos controllerPos) {
        return POSITION_CACHE_0.get(controllerPos, Direction.NORTH, 0, () -> List.copyOf(createCached_getFootprint(controllerPos.m_7949_())));
    }
    // The door occupies the controller block and the block directly above it.
    private static List<BlockPos> createCached_getFootprint(BlockPos controllerPos) {
        List<BlockPos> positions = new ArrayList<>(2);
        positions.add(controllerPos);
        positions.add(controllerPos.m_7494_());
        return positions;
    }

    /**
     * Other footprint blocks fail when m_247087_ is false. The controller must be replaceable or already LAB_DOOR6.
     */
    public static boolean hasValidPlacement(Level level, BlockPos controllerPos) {
        for (BlockPos pos : getFootprint(controllerPos)) {
            // The controller is tested separately after the loop.
            if (pos.equals(controllerPos)) continue;
            if (!level.m_8055_(pos).m_247087_()) return false;
        }
        // A LAB_DOOR6 already at the controller position counts as valid, so placing over the same
        // door passes when the upper block is m_247087_.
        return level.m_8055_(controllerPos).m_247087_() || level.m_8055_(controllerPos).m_60713_(ModBlocks.LAB_DOOR6.get());
    }

    public static boolean isAnyPartPowered(Level level, BlockPos controllerPos) {
        // Returns on the first powered position.
        for (BlockPos pos : getFootprint(controllerPos)) { if (level.m_276867_(pos)) return true; }
        return false;
    }

    /**
     * States lacking ANIMATION count as neither closed nor open.
     */
    private static boolean isClosedState(BlockState state) { return state.m_61138_(LabDoor6Block.ANIMATION) && state.m_61143_(LabDoor6Block.ANIMATION) == 0; }
    private static boolean isOpenState(BlockState state) { return state.m_61138_(LabDoor6Block.ANIMATION) && state.m_61143_(LabDoor6Block.ANIMATION) == 2; }
    private static boolean isLabDoor6Proxy(BlockGetter level, BlockPos pos) { return MultiblockProxyHelper.isProxy(level, pos, "lab_door6", ModBlocks.LAB_DOOR6_PROXY.get()); }
    /**
     * The panel is 2 pixels thick, from 7 to 9 out of 16, and one block tall.
     */
    private static VoxelShape northSouthShape() { return DoorShapeCache.blockBox(0, 0, 7, 16, 16, 9); }
    private static VoxelShape eastWestShape() { return DoorShapeCache.blockBox(7, 0, 0, 9, 16, 16); }
}
