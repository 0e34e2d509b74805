/*
 * Ties a two-block lab_door5 door to the controller block that holds its state, so any part of the
 * door can find and act on that controller. The methods that take any door position go through
 * findController, which first tries the proxy's stored link and then checks the given position and
 * its m_7495_ neighbour. Each footprint is a fixed two-entry list cached per controller position.
 * It is shared by placement, the placement check, power checks and removal. Redstone, use and
 * shape queries all read the controller's FACING and ANIMATION properties rather than the proxy's
 * own state.
 */
package hu.zennerel.util;

import hu.zennerel.block.LabDoor5Block;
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

public final class LabDoor5Manager {
    private LabDoor5Manager() {}

    /**
     * With the two-entry footprint this places exactly one proxy, tagged "lab_door5" and pointing
     * back at controllerPos, so later lookups from that block resolve to the controller.
     */
    public static void placeProxyBlocks(Level level, BlockPos controllerPos) {
        for (BlockPos pos : getFootprint(controllerPos)) {
            if (!pos.equals(controllerPos)) MultiblockProxyHelper.place(level, pos, controllerPos, "lab_door5");
        }
    }

    /**
     * The controller is handled first. Each other footprint position gets m_7471_ only if it still
     * passes isLabDoor5Proxy, so a different block that now sits there is left untouched.
     */
    public static void removeWholeDoor(Level level, BlockPos controllerPos) {
        level.m_7471_(controllerPos, false);
        for (BlockPos pos : getFootprint(controllerPos)) {
            if (!pos.equals(controllerPos) && isLabDoor5Proxy(level, pos)) level.m_7471_(pos, false);
        }
    }

    public static void breakWholeDoor(Level level, BlockPos anyDoorPos, Player player) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        // With no controller found, only the given position is cleared and nothing drops.
        if (controllerPos == null) { level.m_7471_(anyDoorPos, false); return; }
        // The single drop comes from the controller position whichever half was hit, so breaking a
        // door yields one LAB_DOOR5_ITEM at most, and none when m_7500_ is true for the player.
        if (!player.m_7500_())
            Block.m_49840_(level, controllerPos, new ItemStack(ModBlocks.LAB_DOOR5_ITEM.get()));
        removeWholeDoor(level, controllerPos);
    }

    /**
     * Follows the same path as breakWholeDoor but never drops an item.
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
        if (state.m_60734_() instanceof LabDoor5Block doorBlock) {
            // The target is !isOpenState. At ANIMATION 2 it passes false. At 0, or a mid value
            // such as 1, it passes true, so a door that is still moving is sent toward open.
            doorBlock.triggerManual(level, controllerPos, state, !isOpenState(state));
        }
    }

    public static void forwardRedstone(ServerLevel level, BlockPos clickedPos) {
        // A door linked to a controller ignores outside redstone, as the block's own m_6861_ does.
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, clickedPos)) return;
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) return;
        BlockState state = level.m_8055_(controllerPos);
        if (!(state.m_60734_() instanceof LabDoor5Block doorBlock)) return;
        // Power is read from both footprint positions, so a signal at either half counts.
        boolean powered = isAnyPartPowered(level, controllerPos);
        if (powered && isClosedState(state)) doorBlock.triggerRedstone(level, controllerPos, state, true);
        else if (!powered && isOpenState(state) && doorBlock.isRedstoneControlledAt(level, controllerPos)) {
            doorBlock.triggerRedstone(level, controllerPos, state, false);
        }
    }

    public static boolean isOpenAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        // False when no controller is found, even if the block at pos is a leftover proxy.
        return controllerPos != null && isOpenState(level.m_8055_(controllerPos));
    }

    public static VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        // A position without a controller still gets the north–south panel rather than an empty
        // shape.
        if (controllerPos == null) return northSouthShape();
        BlockState controllerState = level.m_8055_(controllerPos);
        Direction facing = controllerState.m_61138_(LabDoor5Block.FACING)
            ? controllerState.m_61143_(LabDoor5Block.FACING) : Direction.NORTH;
        return switch (facing) { case EAST, WEST -> eastWestShape(); default -> northSouthShape(); };
    }

    /**
     * Lookup order is stored link, then anyDoorPos itself if it is LAB_DOOR5, then its m_7495_
     * neighbour. A proxy whose link is not found and whose neighbour is not a LAB_DOOR5 yields
     * null.
     */
    public static BlockPos findController(BlockGetter level, BlockPos anyDoorPos) {
        BlockPos storedController = MultiblockProxyHelper.findStoredController(level, anyDoorPos, "lab_door5", ModBlocks.LAB_DOOR5.get());
        if (storedController != null) return storedController;
        BlockPos candidate = anyDoorPos;
        if (MultiblockProxyHelper.isBlock(level, candidate, ModBlocks.LAB_DOOR5.get())) return candidate;
        candidate = anyDoorPos.m_7495_();
        if (MultiblockProxyHelper.isBlock(level, candidate, ModBlocks.LAB_DOOR5.get())) return candidate;
        return null;
    }

    /**
     * Builds a new one-item stack on each call.
     */
    public static ItemStack getCloneStack() { return new ItemStack(ModBlocks.LAB_DOOR5_ITEM.get()); }

    public static VoxelShape getControllerSelectionShape(BlockState controllerState) {
        Direction facing = controllerState.m_61138_(LabDoor5Block.FACING)
            ? controllerState.m_61143_(LabDoor5Block.FACING) : Direction.NORTH;
        // The selection box is 32 pixels tall, so it covers both footprint blocks from the
        // controller. The per-block panels in northSouthShape and eastWestShape are only 16 tall.
        return switch (facing) { case EAST, WEST -> DoorShapeCache.blockBox(7, 0, 0, 9, 32, 16); default -> DoorShapeCache.blockBox(0, 0, 7, 16, 32, 9); };
    }

    /**
     * Caches footprints per controller position. The direction is always NORTH and the variant is
     * always 0, because the footprint does not depend on facing.
     */
    private static final DoorFootprintCache<List<BlockPos>> POSITION_CACHE_0 = new DoorFootprintCache<>();
    /**
     * Returns the shared List.copyOf result, which is unmodifiable, so callers must not try to add
     * to it or remove from it.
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
     * A non-controller block fails when m_247087_ is false. The controller passes if replaceable or already LAB_DOOR5.
     */
    public static boolean hasValidPlacement(Level level, BlockPos controllerPos) {
        for (BlockPos pos : getFootprint(controllerPos)) {
            // The controller is skipped here and checked last under a looser rule.
            if (pos.equals(controllerPos)) continue;
            if (!level.m_8055_(pos).m_247087_()) return false;
        }
        // Example: re-placing over an existing LAB_DOOR5 passes if the block above is m_247087_.
        // If the block above fails that test, the loop has already returned false.
        return level.m_8055_(controllerPos).m_247087_() || level.m_8055_(controllerPos).m_60713_(ModBlocks.LAB_DOOR5.get());
    }

    public static boolean isAnyPartPowered(Level level, BlockPos controllerPos) {
        // Stops at the first powered position, so at most two m_276867_ checks are made.
        for (BlockPos pos : getFootprint(controllerPos)) { if (level.m_276867_(pos)) return true; }
        return false;
    }

    /**
     * A state without ANIMATION is neither closed nor open, so forwardRedstone leaves it alone and
     * forwardUse always asks it to open.
     */
    private static boolean isClosedState(BlockState state) { return state.m_61138_(LabDoor5Block.ANIMATION) && state.m_61143_(LabDoor5Block.ANIMATION) == 0; }
    private static boolean isOpenState(BlockState state) { return state.m_61138_(LabDoor5Block.ANIMATION) && state.m_61143_(LabDoor5Block.ANIMATION) == 2; }
    private static boolean isLabDoor5Proxy(BlockGetter level, BlockPos pos) { return MultiblockProxyHelper.isProxy(level, pos, "lab_door5", ModBlocks.LAB_DOOR5_PROXY.get()); }
    /**
     * A thin panel, 2 of 16 pixels thick and running from 7 to 9, centred in the block along the
     * axis it faces.
     */
    private static VoxelShape northSouthShape() { return DoorShapeCache.blockBox(0, 0, 7, 16, 16, 9); }
    private static VoxelShape eastWestShape() { return DoorShapeCache.blockBox(7, 0, 0, 9, 16, 16); }
}
