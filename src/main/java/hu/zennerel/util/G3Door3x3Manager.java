/*
 * Keeps the multiblock rules for the 3x3 door: which nine positions it covers, whether it may be
 * placed, how its proxy parts are placed and tagged, and how the whole door is broken, exploded or
 * driven from any one part. Most entry points first resolve a position to the controller through
 * findController, then read the facing from the controller's state with NORTH as the fallback, and
 * then walk the cached footprint from getFootprint. Proxies carry the "g3_door_3x3" tag and their
 * controller position, so the stored lookup can answer before the neighbourhood scan runs. Open
 * and not open are read only from the controller's ANIMATION property.
 */
package hu.zennerel.util;

import hu.zennerel.block.G3Door3x3Block;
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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Owns the multiblock rules of the 3x3 door.
 *
 * The controller sits at the bottom center. The proxy blocks fill the rest of
 * the footprint selected by the door's horizontal facing: a 3-wide, 3-high
 * wall segment.
 */
public final class G3Door3x3Manager {

    private G3Door3x3Manager() {
    }

    /**
     * Tests only the eight non-controller positions and leaves the controller slot to the caller,
     * unlike hasValidPlacement, which also tests it.
     */
    public static boolean canPlace(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            if (pos.equals(controllerPos)) {
                continue;
            }
            // Only a non-replaceable block blocks placement.
            if (!level.m_8055_(pos).m_247087_()) {
                return false;
            }
        }
        return true;
    }

    public static void placeProxyBlocks(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            if (pos.equals(controllerPos)) {
                continue;
            }
            // The proxy block is set first so that a block entity can be read at pos on the next
            // line.
            level.m_7731_(pos, ModBlocks.MULTIBLOCK_PROXY.get().m_49966_(), 3);
            BlockEntity be = level.m_7702_(pos);
            // If no MultiblockProxyBlockEntity is found here, the proxy stays unconfigured, and
            // lookups from it must fall back to the scan in findController.
            if (be instanceof MultiblockProxyBlockEntity proxy) {
                // The offset is proxy minus controller; for example, controller (10,64,5) and
                // proxy (11,66,5) give (1,2,0).
                proxy.configure("g3_door_3x3", controllerPos, new BlockPos(
                        pos.m_123341_() - controllerPos.m_123341_(),
                        pos.m_123342_() - controllerPos.m_123342_(),
                        pos.m_123343_() - controllerPos.m_123343_()));
            }
        }
    }

    public static void removeWholeDoor(Level level, BlockPos controllerPos, Direction facing) {
        // The controller goes first; each other position is cleared only if it is still a 3x3 door
        // proxy, so a different block that took a footprint slot is left in place.
        level.m_7471_(controllerPos, false);
        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            if (pos.equals(controllerPos)) {
                continue;
            }
            if (isG3Door3x3Proxy(level, pos)) {
                level.m_7471_(pos, false);
            }
        }
    }

    public static void breakWholeDoor(Level level, BlockPos anyDoorPos, Player player) {
        // When no controller is found, only the given position is cleared and nothing drops.
        BlockPos controllerPos = findController(level, anyDoorPos);
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }
        BlockState controllerState = level.m_8055_(controllerPos);
        Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_)
                : Direction.NORTH;
        // One door item drops at the controller, not one per part, and it drops before the blocks
        // are cleared; the drop is skipped when m_7500_ is true for the player.
        if (!player.m_7500_()) {
            Block.m_49840_(level, controllerPos,
                    new ItemStack(ModBlocks.G3_DOOR_3X3_ITEM.get()));
        }
        removeWholeDoor(level, controllerPos, facing);
    }

    public static void explodeWholeDoor(Level level, BlockPos anyDoorPos) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        // Same path as breakWholeDoor, but with no drop.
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

    public static void forwardUse(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) {
            return;
        }
        BlockState state = level.m_8055_(controllerPos);
        if (state.m_60734_() instanceof G3Door3x3Block doorBlock) {
            // Passes true whenever ANIMATION is not 2, so a door part-way through its animation
            // (value 1) is asked to open rather than close.
            doorBlock.triggerManual(level, controllerPos, state, !isOpenState(state));
        }
    }

    public static void forwardRedstone(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) {
            return;
        }
        BlockState state = level.m_8055_(controllerPos);
        if (state.m_60734_() instanceof G3Door3x3Block doorBlock) {
            // The controller's state and position go to its own block, with clickedPos as the
            // source, so a signal seen at a proxy is handled by the controller.
            doorBlock.m_6861_(state, level, controllerPos,
                    state.m_60734_(), clickedPos, false);
        }
    }

    public static boolean isOpenAt(BlockGetter level, BlockPos pos) {
        BlockPos controller = findController(level, pos);
        return controller != null && isOpenState(level.m_8055_(controller));
    }

    public static VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos controller = findController(level, pos);
        // Without a controller, or without a facing property, the NORTH shape is used.
        Direction facing = Direction.NORTH;
        if (controller != null) {
            BlockState state = level.m_8055_(controller);
            if (state.m_61138_(HorizontalDirectionalBlock.f_54117_)) {
                facing = state.m_61143_(HorizontalDirectionalBlock.f_54117_);
            }
        }
        // Units are sixteenths of a block: a slab 4 thick, from 6 to 10 across the door, filling
        // one block's width and height; EAST and WEST put the thin side along x, and every other
        // facing puts it along z.
        return switch (facing) {
            case EAST, WEST -> DoorShapeCache.blockBox(6.0, 0.0, 0.0, 10.0, 16.0, 16.0);
            default -> DoorShapeCache.blockBox(0.0, 0.0, 6.0, 16.0, 16.0, 10.0);
        };
    }

    /**
     * Resolve any part of the door back to the controller that defines the
     * footprint: the position itself, the controller stored in a proxy, or a
     * scan of every facing around the position.
     */
    public static BlockPos findController(BlockGetter level, BlockPos anyDoorPos) {
        if (MultiblockProxyHelper.isBlock(level, anyDoorPos, ModBlocks.G3_DOOR_3X3.get())) {
            return anyDoorPos;
        }

        BlockPos stored = findStoredController(level, anyDoorPos);
        if (stored != null) {
            return stored;
        }

        // Fallback scan: for each possible offset of anyDoorPos inside a footprint and each of the
        // four facings, step back by that offset and test for a controller. For example, a part
        // one up and one to the right is reached at dy 1, right 1. The first match in this order
        // wins; null means none of the 36 candidates holds the door.
        for (int dy = 0; dy <= 2; dy++) {
            for (int right = -1; right <= 1; right++) {
                for (Direction facing : new Direction[]{
                        Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
                    BlockPos candidate = shift(anyDoorPos, facing, -right, -dy);
                    if (MultiblockProxyHelper.isBlock(level, candidate, ModBlocks.G3_DOOR_3X3.get())) {
                        return candidate;
                    }
                }
            }
        }
        return null;
    }

    public static ItemStack getCloneStack() {
        return new ItemStack(ModBlocks.G3_DOOR_3X3_ITEM.get());
    }

    /**
     * Covers the whole door from the controller's block: -16 to 32 spans one block on each side
     * along the width, and 0 to 48 spans three blocks up.
     */
    public static VoxelShape getControllerSelectionShape(BlockState controllerState) {
        Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_)
                : Direction.NORTH;
        return switch (facing) {
            case EAST, WEST -> DoorShapeCache.blockBox(6.0, 0.0, -16.0, 10.0, 48.0, 32.0);
            default -> DoorShapeCache.blockBox(-16.0, 0.0, 6.0, 32.0, 48.0, 10.0);
        };
    }

    /** Caches the footprint positions per controller position and facing. */
    private static final DoorFootprintCache<List<BlockPos>> POSITION_CACHE_0 = new DoorFootprintCache<>();

    /**
     * The cache key is the controller position, the facing and slot 0; List.copyOf makes the
     * stored list unmodifiable.
     */
    public static List<BlockPos> getFootprint(BlockPos controllerPos, Direction facing) {
        return POSITION_CACHE_0.get(controllerPos, facing, 0, () ->
                List.copyOf(createCached_getFootprint(controllerPos.m_7949_(), facing)));
    }

    private static List<BlockPos> createCached_getFootprint(BlockPos controllerPos, Direction facing) {
        // Positions go bottom row first, each row from dx -1 to 1 along the right direction, so
        // the controller is at index 1.
        List<BlockPos> positions = new ArrayList<>(9);
        Direction right = getRightDirection(facing);
        for (int dy = 0; dy <= 2; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                BlockPos pos = controllerPos.m_5484_(right, dx).m_6630_(dy);
                positions.add(pos);
            }
        }
        return positions;
    }

    /**
     * Only the four horizontal facings use m_122428_; UP and DOWN fall back to EAST.
     */
    private static Direction getRightDirection(Direction facing) {
        return switch (facing) {
            case EAST, WEST, NORTH, SOUTH -> facing.m_122428_();
            default -> Direction.EAST;
        };
    }

    /**
     * Moves dx steps along the facing's right direction and then dy steps with m_6630_; negative
     * values step the other way, which is how findController walks back from a part.
     */
    private static BlockPos shift(BlockPos origin, Direction facing, int dx, int dy) {
        Direction right = getRightDirection(facing);
        BlockPos pos = origin.m_5484_(right, dx);
        if (dy != 0) {
            pos = pos.m_6630_(dy);
        }
        return pos;
    }

    /**
     * Returns false if any non-controller footprint block is non-replaceable;
     * otherwise whether the controller position is replaceable
     * or already holds the door.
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
        // The controller slot also passes when it already holds this door, so the check still
        // succeeds once the controller block is in place.
        return level.m_8055_(controllerPos).m_247087_()
                || level.m_8055_(controllerPos).m_60713_(ModBlocks.G3_DOOR_3X3.get());
    }

    /** Checks all 9 parts of the footprint for a redstone signal. */
    public static boolean isAnyPartPowered(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            // The controller's own position is tested too; the loop returns at the first powered
            // position.
            if (level.m_276867_(pos)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isG3Door3x3Proxy(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // A G3_DOOR_3X3_PROXY block counts without any block entity; otherwise a
        // MultiblockProxyBlockEntity must carry the "g3_door_3x3" tag.
        if (state.m_60713_(ModBlocks.G3_DOOR_3X3_PROXY.get())) {
            return true;
        }
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy && proxy.isType("g3_door_3x3");
    }

    private static BlockPos findStoredController(BlockGetter level, BlockPos proxyPos) {
        if (!(level.m_7702_(proxyPos) instanceof MultiblockProxyBlockEntity proxy) || !proxy.isType("g3_door_3x3")) {
            return null;
        }
        BlockPos controller = proxy.getControllerPos();
        // A stored position that no longer holds the door gives null, which sends findController
        // on to its scan.
        if (MultiblockProxyHelper.isBlock(level, controller, ModBlocks.G3_DOOR_3X3.get())) {
            return controller;
        }
        return null;
    }

    private static boolean isClosedState(BlockState state) {
        // True only when the state has ANIMATION and its value is 0; a state without the property
        // is neither open nor closed.
        return state.m_61138_(G3Door3x3Block.ANIMATION)
                && state.m_61143_(G3Door3x3Block.ANIMATION) == 0;
    }

    private static boolean isOpenState(BlockState state) {
        // ANIMATION 2 is the only value treated as open; 0 and 1 both count as not open.
        return state.m_61138_(G3Door3x3Block.ANIMATION)
                && state.m_61143_(G3Door3x3Block.ANIMATION) == 2;
    }
}
