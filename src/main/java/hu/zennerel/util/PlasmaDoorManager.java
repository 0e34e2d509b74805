/*
 * Coordinates a two-cell plasma door in which a controller block holds the state and the other
 * footprint cell holds a proxy block whose block entity records the controller position. Every
 * entry point that receives an arbitrary position (break, explode, use, redstone, open and shape
 * queries) first resolves the controller through findController, then acts on the controller's
 * state. A stored controller position is accepted only while a plasma door block still stands
 * there. Footprint lists are fetched through a DoorFootprintCache keyed by the controller
 * position.
 */
package hu.zennerel.util;

import hu.zennerel.block.PlasmaDoorBlock;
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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class PlasmaDoorManager {
    private PlasmaDoorManager() {}

    /**
     * Every footprint cell except the controller gets a generic multiblock proxy, configured with
     * the tag "plasma_door", the controller position and the cell's offset from it. For a
     * controller at (10,64,5) and a cell at (10,65,5), the stored offset is (0,1,0). No
     * replaceability check is made here, because hasValidPlacement performs that test separately.
     */
    public static void placeProxyBlocks(Level level, BlockPos controllerPos) {
        for (BlockPos blockPos : getFootprint(controllerPos)) {
            if (blockPos.equals(controllerPos)) {
                continue;
            }

            level.m_7731_(blockPos, ModBlocks.MULTIBLOCK_PROXY.get().m_49966_(), 3);
            BlockEntity blockEntity = level.m_7702_(blockPos);
            // If the placed block has no proxy block entity, the cell stays unconfigured, and
            // findController can reach the controller from it only through its position-below
            // fallback.
            if (blockEntity instanceof MultiblockProxyBlockEntity proxy) {
                proxy.configure("plasma_door", controllerPos,
                        new BlockPos(blockPos.m_123341_() - controllerPos.m_123341_(),
                                blockPos.m_123342_() - controllerPos.m_123342_(),
                                blockPos.m_123343_() - controllerPos.m_123343_()));
            }
        }
    }

    /**
     * The controller is removed first. A footprint cell is then cleared only when isPlasmaProxy
     * accepts it, so a foreign block occupying a footprint cell is left standing.
     */
    public static void removeWholeDoor(Level level, BlockPos controllerPos) {
        level.m_7471_(controllerPos, false);
        for (BlockPos blockPos : getFootprint(controllerPos)) {
            if (blockPos.equals(controllerPos)) {
                continue;
            }

            if (isPlasmaProxy(level, blockPos)) {
                level.m_7471_(blockPos, false);
            }
        }
    }

    /**
     * If no controller resolves, only the hit position is cleared and nothing drops. Otherwise one
     * door item drops at the controller unless player.m_7500_() is true, and then the whole
     * footprint is removed.
     */
    public static void breakWholeDoor(Level level, BlockPos anyDoorPos, Player player) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }

        if (!player.m_7500_()) {
            Block.m_49840_(level, controllerPos, new ItemStack(ModBlocks.PLASMA_DOOR_ITEM.get()));
        }

        removeWholeDoor(level, controllerPos);
    }

    /**
     * Resolves the controller the same way as breakWholeDoor, but never drops an item.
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
     * trigger gets the negation of isOpenState, so it receives false only when the controller's
     * ANIMATION value is 2. An unresolved controller, or a controller block that is not a
     * PlasmaDoorBlock, makes this a no-op.
     */
    public static void forwardUse(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) {
            return;
        }

        BlockState state = level.m_8055_(controllerPos);
        if (state.m_60734_() instanceof PlasmaDoorBlock doorBlock) {
            doorBlock.trigger(level, controllerPos, state, !isOpenState(state));
        }
    }

    /**
     * Redstone updates on any cell are handed to the controller block together with the
     * controller's own state and position. Unresolved positions are ignored.
     */
    public static void forwardRedstone(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) {
            return;
        }

        BlockState state = level.m_8055_(controllerPos);
        if (state.m_60734_() instanceof PlasmaDoorBlock doorBlock) {
            doorBlock.handleRedstoneUpdate(level, controllerPos, state);
        }
    }

    /**
     * Returns false when no controller resolves, so a stray proxy reads as not open.
     */
    public static boolean isOpenAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        return controllerPos != null && isOpenState(level.m_8055_(controllerPos));
    }

    /**
     * Returns a one-block-tall slab 2 pixels thick through the middle of the cell. EAST and WEST
     * facings give x 7..9. Every other facing, a controller state without FACING, or an unresolved
     * controller gives z 7..9.
     */
    public static VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null) {
            return northSouthShape();
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        Direction facing = controllerState.m_61138_(PlasmaDoorBlock.FACING)
                ? controllerState.m_61143_(PlasmaDoorBlock.FACING)
                : Direction.NORTH;

        return switch (facing) {
            case EAST, WEST -> eastWestShape();
            default -> northSouthShape();
        };
    }

    /**
     * Lookup order is: the controller stored in a plasma-door proxy; then the position itself;
     * then the position from m_7495_, which covers an upper cell that has no proxy block entity.
     * Returns null when all three fail, and each caller in this class checks for that.
     */
    public static BlockPos findController(BlockGetter level, BlockPos anyDoorPos) {
        BlockPos storedController = findStoredController(level, anyDoorPos);
        if (storedController != null) {
            return storedController;
        }

        BlockPos candidate = anyDoorPos;
        if (MultiblockProxyHelper.isBlock(level, candidate, ModBlocks.PLASMA_DOOR.get())) {
            return candidate;
        }

        candidate = anyDoorPos.m_7495_();
        if (MultiblockProxyHelper.isBlock(level, candidate, ModBlocks.PLASMA_DOOR.get())) {
            return candidate;
        }

        return null;
    }

    public static ItemStack getCloneStack() {
        return new ItemStack(ModBlocks.PLASMA_DOOR_ITEM.get());
    }

    /**
     * Unlike getDoorShapeAt, this slab is 32 pixels tall, so it spans both footprint cells from
     * the controller upward.
     */
    public static VoxelShape getControllerSelectionShape(BlockState controllerState) {
        Direction facing = controllerState.m_61138_(PlasmaDoorBlock.FACING)
                ? controllerState.m_61143_(PlasmaDoorBlock.FACING)
                : Direction.NORTH;

        return switch (facing) {
            case EAST, WEST -> DoorShapeCache.blockBox(7.0, 0.0, 0.0, 9.0, 32.0, 16.0);
            default -> DoorShapeCache.blockBox(0.0, 0.0, 7.0, 16.0, 32.0, 9.0);
        };
    }

    /**
     * The direction and index arguments are fixed at NORTH and 0, so the controller position is
     * the only argument that varies between lookups.
     */
    private static final DoorFootprintCache<List<BlockPos>> POSITION_CACHE_0 =
            new DoorFootprintCache<>();

    public static List<BlockPos> getFootprint(BlockPos controllerPos) {
        // List.copyOf makes the returned footprint unmodifiable for all callers.
        return POSITION_CACHE_0.get(controllerPos, Direction.NORTH, 0, () -> List.copyOf(createCached_getFootprint(controllerPos.m_7949_())));
    }

    /**
     * The controller is always the first entry and the m_7494_ neighbour the second.
     * findController's position-below fallback is the inverse of that step.
     */
    private static List<BlockPos> createCached_getFootprint(BlockPos controllerPos) {
        List<BlockPos> positions = new ArrayList<>(2);
        positions.add(controllerPos);
        positions.add(controllerPos.m_7494_());
        return positions;
    }

    /**
     * Every non-controller cell must pass m_247087_. The controller cell may pass that test or may
     * already be a plasma door, so the check also succeeds for a door already sitting at the
     * controller position.
     */
    public static boolean hasValidPlacement(Level level, BlockPos controllerPos) {
        for (BlockPos blockPos : getFootprint(controllerPos)) {
            if (blockPos.equals(controllerPos)) {
                continue;
            }

            // Blocked by a non-replaceable block
            if (!level.m_8055_(blockPos).m_247087_()) {
                return false;
            }
        }

        return level.m_8055_(controllerPos).m_247087_()
                || level.m_8055_(controllerPos).m_60713_(ModBlocks.PLASMA_DOOR.get());
    }

    /**
     * Returns true at the first footprint cell, controller included, for which m_276867_ holds.
     */
    public static boolean isAnyPartPowered(Level level, BlockPos controllerPos) {
        for (BlockPos blockPos : getFootprint(controllerPos)) {
            if (level.m_276867_(blockPos)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Accepts both the dedicated PLASMA_DOOR_PROXY block and a generic multiblock proxy tagged
     * "plasma_door"; the latter is what placeProxyBlocks creates.
     */
    private static boolean isPlasmaProxy(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60713_(ModBlocks.PLASMA_DOOR_PROXY.get())) {
            return true;
        }

        if (level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy) {
            return proxy.isType("plasma_door");
        }

        return false;
    }

    /**
     * A proxy whose recorded controller no longer holds a plasma door yields null, and
     * findController then falls through to its positional checks.
     */
    private static BlockPos findStoredController(BlockGetter level, BlockPos proxyPos) {
        if (level.m_7702_(proxyPos) instanceof MultiblockProxyBlockEntity proxy
                && proxy.isType("plasma_door")) {
            BlockPos controllerPos = proxy.getControllerPos();
            if (MultiblockProxyHelper.isBlock(level, controllerPos, ModBlocks.PLASMA_DOOR.get())) {
                return controllerPos;
            }
        }

        return null;
    }

    /**
     * Only ANIMATION value 2 counts as open, and a state lacking the property is never open.
     */
    private static boolean isOpenState(BlockState state) {
        return state.m_61138_(PlasmaDoorBlock.ANIMATION)
                && state.m_61143_(PlasmaDoorBlock.ANIMATION) == 2;
    }

    private static VoxelShape northSouthShape() {
        return DoorShapeCache.blockBox(0.0, 0.0, 7.0, 16.0, 16.0, 9.0);
    }

    private static VoxelShape eastWestShape() {
        return DoorShapeCache.blockBox(7.0, 0.0, 0.0, 9.0, 16.0, 16.0);
    }
}
