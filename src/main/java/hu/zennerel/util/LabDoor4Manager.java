/*
 * Manages the two-cell lab_door4 multiblock: a LabDoor4Block controller at controllerPos.m_7949_()
 * plus a proxy tagged "lab_door4" at its m_7494_() cell. Cell-level calls resolve back to the
 * controller through findController. Unlike the lab_door3 manager it has no pairing, mirroring or
 * passability queries. Its redstone path first defers to DoorControllerLinks, then decides for
 * itself whether to call triggerRedstone from the controller's ANIMATION value and the footprint's
 * power. Footprint positions come from a per-position cache shared by placement, removal, validity
 * and power checks.
 */
package hu.zennerel.util;

import hu.zennerel.block.LabDoor4Block;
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

public final class LabDoor4Manager {
    private LabDoor4Manager() {
    }

    /**
     * Proxies record controllerPos under "lab_door4"; findController and isLabDoor4Proxy must use
     * the same tag.
     */
    public static void placeProxyBlocks(Level level, BlockPos controllerPos) {
        for (BlockPos position : getFootprint(controllerPos)) {
            if (!position.equals(controllerPos)) {
                MultiblockProxyHelper.place(level, position, controllerPos, "lab_door4");
            }
        }
    }

    /**
     * The controller always goes to m_7471_. Other cells go to it only when isLabDoor4Proxy
     * confirms a lab_door4 proxy, so foreign blocks in the footprint are untouched.
     */
    public static void removeWholeDoor(Level level, BlockPos controllerPos) {
        level.m_7471_(controllerPos, false);
        for (BlockPos position : getFootprint(controllerPos)) {
            if (!position.equals(controllerPos) && isLabDoor4Proxy(level, position)) {
                level.m_7471_(position, false);
            }
        }
    }

    /**
     * With no resolvable controller only anyDoorPos goes to m_7471_ and nothing drops. Otherwise a
     * LAB_DOOR4_ITEM stack drops at the controller when player.m_7500_() is false, before removal.
     */
    public static void breakWholeDoor(Level level, BlockPos anyDoorPos, Player player) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }
        if (!player.m_7500_()) {
            Block.m_49840_(level, controllerPos, new ItemStack(ModBlocks.LAB_DOOR4_ITEM.get()));
        }
        removeWholeDoor(level, controllerPos);
    }

    /**
     * Same as breakWholeDoor except that no item is ever dropped.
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
     * Requests open for ANIMATION 0 or 1 and close for ANIMATION 2.
     */
    public static void forwardUse(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) {
            return;
        }
        BlockState controllerState = level.m_8055_(controllerPos);
        if (controllerState.m_60734_() instanceof LabDoor4Block block) {
            block.triggerManual(level, controllerPos, controllerState, !isOpenState(controllerState));
        }
    }

    public static void forwardRedstone(ServerLevel level, BlockPos clickedPos) {
        // A door linked to a controller ignores outside redstone, as the block's own m_6861_ does.
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, clickedPos)) return;
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) {
            return;
        }
        BlockState controllerState = level.m_8055_(controllerPos);
        if (controllerState.m_60734_() instanceof LabDoor4Block block) {
            // Power is read across both footprint cells. Only two cases act: powered with
            // ANIMATION 0 opens, and unpowered with ANIMATION 2 closes when isRedstoneControlledAt
            // agrees. Power during ANIMATION 1 or 2, or no power during 0 or 1, calls nothing, so
            // a door mid-animation is left alone.
            boolean powered = isAnyPartPowered(level, controllerPos);
            // Only close on signal loss if the door was opened by redstone
            if (powered && isClosedState(controllerState)) {
                block.triggerRedstone(level, controllerPos, controllerState, true);
            } else if (!powered && isOpenState(controllerState) && block.isRedstoneControlledAt(level, controllerPos)) {
                block.triggerRedstone(level, controllerPos, controllerState, false);
            }
        }
    }

    /**
     * Open means ANIMATION exactly 2; no controller gives false.
     */
    public static boolean isOpenAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        return controllerPos != null && isOpenState(level.m_8055_(controllerPos));
    }

    /**
     * EAST or WEST choose the panel spanning z; any other facing, a missing FACING, or no
     * controller choose the panel spanning x.
     */
    public static VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null) {
            return northSouthShape();
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        Direction facing = controllerState.m_61138_(LabDoor4Block.FACING)
                ? controllerState.m_61143_(LabDoor4Block.FACING)
                : Direction.NORTH;
        return switch (facing) {
            case EAST, WEST -> eastWestShape();
            default -> northSouthShape();
        };
    }

    /**
     * Stored proxy link first, then anyDoorPos itself, then the cell below; null if none of them
     * is a LAB_DOOR4.
     */
    public static BlockPos findController(BlockGetter level, BlockPos anyDoorPos) {
        BlockPos fromStored = MultiblockProxyHelper.findStoredController(level, anyDoorPos, "lab_door4", ModBlocks.LAB_DOOR4.get());
        if (fromStored != null) {
            return fromStored;
        }

        // Fall back to the door block itself or the block directly beneath it
        BlockPos upperCandidate = anyDoorPos;
        if (MultiblockProxyHelper.isBlock(level, upperCandidate, ModBlocks.LAB_DOOR4.get())) {
            return upperCandidate;
        }

        BlockPos lowerCandidate = anyDoorPos.m_7495_();
        if (MultiblockProxyHelper.isBlock(level, lowerCandidate, ModBlocks.LAB_DOOR4.get())) {
            return lowerCandidate;
        }

        return null;
    }

    public static ItemStack getCloneStack() {
        return new ItemStack(ModBlocks.LAB_DOOR4_ITEM.get());
    }

    /**
     * Height 32 makes the outline span both footprint cells, with the same facing split as
     * getDoorShapeAt.
     */
    public static VoxelShape getControllerSelectionShape(BlockState state) {
        Direction facing = state.m_61138_(LabDoor4Block.FACING) ? state.m_61143_(LabDoor4Block.FACING) : Direction.NORTH;
        return switch (facing) {
            case EAST, WEST -> DoorShapeCache.blockBox(7.0D, 0.0D, 0.0D, 9.0D, 32.0D, 16.0D);
            default -> DoorShapeCache.blockBox(0.0D, 0.0D, 7.0D, 16.0D, 32.0D, 9.0D);
        };
    }

    /**
     * Shared by every lab_door4 door and keyed by controller position with a fixed NORTH and 0.
     */
    private static final DoorFootprintCache<List<BlockPos>> POSITION_CACHE_0 = new DoorFootprintCache<>();

    /**
     * List.copyOf hands out an unmodifiable list, keeping the cached entry intact; cells derive
     * from controllerPos.m_7949_().
     */
    public static List<BlockPos> getFootprint(BlockPos controllerPos) {
        return POSITION_CACHE_0.get(controllerPos, Direction.NORTH, 0, () -> List.copyOf(createCached_getFootprint(controllerPos.m_7949_())));
    }

    /**
     * Controller first, then its m_7494_() cell, so power checks test the controller before the
     * proxy.
     */
    private static List<BlockPos> createCached_getFootprint(BlockPos controllerPos) {
        List<BlockPos> positions = new ArrayList<>(2);
        positions.add(controllerPos);
        positions.add(controllerPos.m_7494_());
        return positions;
    }

    /**
     * Every non-controller cell must pass m_247087_(); the controller cell may also already hold
     * LAB_DOOR4, so an existing door's position re-checks as valid.
     */
    public static boolean hasValidPlacement(Level level, BlockPos controllerPos) {
        for (BlockPos position : getFootprint(controllerPos)) {
            // A non-controller cell rejects placement when its block cannot be replaced.
            if (!position.equals(controllerPos) && !level.m_8055_(position).m_247087_()) {
                return false;
            }
        }
        return level.m_8055_(controllerPos).m_247087_() || level.m_8055_(controllerPos).m_60713_(ModBlocks.LAB_DOOR4.get());
    }

    /**
     * ANIMATION 0 is the only value treated as closed and isOpenState uses 2, so 1 counts as
     * neither and forwardRedstone ignores it.
     */
    private static boolean isClosedState(BlockState state) {
        return state.m_61138_(LabDoor4Block.ANIMATION) && state.m_61143_(LabDoor4Block.ANIMATION) == 0;
    }

    /**
     * Stops at the first footprint cell passing m_276867_; forwardRedstone relies on this for its
     * powered flag.
     */
    public static boolean isAnyPartPowered(Level level, BlockPos controllerPos) {
        for (BlockPos position : getFootprint(controllerPos)) {
            if (level.m_276867_(position)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOpenState(BlockState state) {
        return state.m_61138_(LabDoor4Block.ANIMATION) && state.m_61143_(LabDoor4Block.ANIMATION) == 2;
    }

    private static boolean isLabDoor4Proxy(BlockGetter level, BlockPos pos) {
        return MultiblockProxyHelper.isProxy(level, pos, "lab_door4", ModBlocks.LAB_DOOR4_PROXY.get());
    }

    /**
     * Both per-cell shapes are 2 units thick, between 7 and 9, and one cell high.
     */
    private static VoxelShape northSouthShape() {
        return DoorShapeCache.blockBox(0.0D, 0.0D, 7.0D, 16.0D, 16.0D, 9.0D);
    }

    private static VoxelShape eastWestShape() {
        return DoorShapeCache.blockBox(7.0D, 0.0D, 0.0D, 9.0D, 16.0D, 16.0D);
    }
}
