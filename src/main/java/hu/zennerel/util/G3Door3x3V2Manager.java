/*
 * Applies the same 3x3 rules to the V2 door: a controller at the bottom centre and eight proxy
 * parts across a three-wide, three-high wall along the facing's right direction. Proxy placement,
 * the stored-controller lookup and proxy checks go through MultiblockProxyHelper with the
 * "g3_door_3x3_v2" tag and the V2 blocks. Each action resolves the controller first, reads its
 * facing with NORTH as the fallback, and walks the cached nine-position footprint.
 */
package hu.zennerel.util;

import hu.zennerel.block.G3Door3x3V2Block;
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

public final class G3Door3x3V2Manager {

    private G3Door3x3V2Manager() {
    }

    /**
     * The controller slot is skipped; hasValidPlacement adds that check.
     */
    public static boolean canPlace(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            if (pos.equals(controllerPos)) continue;
            // Only a non-replaceable block blocks placement.
            if (!level.m_8055_(pos).m_247087_()) return false;
        }
        return true;
    }

    public static void placeProxyBlocks(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            if (pos.equals(controllerPos)) continue;
            // Called once for each of the eight parts, with the part position, the controller
            // position and the V2 tag.
            MultiblockProxyHelper.place(level, pos, controllerPos, "g3_door_3x3_v2");
        }
    }

    public static void removeWholeDoor(Level level, BlockPos controllerPos, Direction facing) {
        // The controller is cleared first; after that, only positions that still hold a V2 proxy
        // are cleared, and any other block is left untouched.
        level.m_7471_(controllerPos, false);
        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            if (pos.equals(controllerPos)) continue;
            if (isG3Door3x3V2Proxy(level, pos)) level.m_7471_(pos, false);
        }
    }

    public static void breakWholeDoor(Level level, BlockPos anyDoorPos, Player player) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        // With no controller, only this position is cleared and nothing drops.
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }
        BlockState controllerState = level.m_8055_(controllerPos);
        Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_) ? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_) : Direction.NORTH;
        // One V2 item drops at the controller before removal, unless m_7500_ is true for the
        // player.
        if (!player.m_7500_()) Block.m_49840_(level, controllerPos, new ItemStack(ModBlocks.G3_DOOR_3X3_V2_ITEM.get()));
        removeWholeDoor(level, controllerPos, facing);
    }

    public static void explodeWholeDoor(Level level, BlockPos anyDoorPos) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        // Explosion path: the same as breaking, except that nothing drops.
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }
        BlockState controllerState = level.m_8055_(controllerPos);
        Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_) ? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_) : Direction.NORTH;
        removeWholeDoor(level, controllerPos, facing);
    }

    public static void forwardUse(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) return;
        BlockState state = level.m_8055_(controllerPos);
        // Asks the door to open unless ANIMATION is already 2; any other block at the controller
        // position is ignored.
        if (state.m_60734_() instanceof G3Door3x3V2Block doorBlock) doorBlock.triggerManual(level, controllerPos, state, !isOpenState(state));
    }

    public static void forwardRedstone(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) return;
        BlockState state = level.m_8055_(controllerPos);
        // Routes the update to the controller's block, with the clicked part as the source.
        if (state.m_60734_() instanceof G3Door3x3V2Block doorBlock) doorBlock.m_6861_(state, level, controllerPos, state.m_60734_(), clickedPos, false);
    }

    public static boolean isOpenAt(BlockGetter level, BlockPos pos) {
        BlockPos controller = findController(level, pos);
        return controller != null && isOpenState(level.m_8055_(controller));
    }

    public static VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos controller = findController(level, pos);
        Direction facing = Direction.NORTH;
        if (controller != null) {
            BlockState state = level.m_8055_(controller);
            if (state.m_61138_(HorizontalDirectionalBlock.f_54117_)) facing = state.m_61143_(HorizontalDirectionalBlock.f_54117_);
        }
        // A single-block slab 4/16 thick, centred in the block; EAST and WEST make it thin along
        // x, and all other facings along z.
        return switch (facing) {
            case EAST, WEST -> DoorShapeCache.blockBox(6.0, 0.0, 0.0, 10.0, 16.0, 16.0);
            default -> DoorShapeCache.blockBox(0.0, 0.0, 6.0, 16.0, 16.0, 10.0);
        };
    }

    public static BlockPos findController(BlockGetter level, BlockPos anyDoorPos) {
        // Lookup order: the position itself, then the controller stored by a tagged proxy, then a
        // scan of 3 heights, 3 sideways offsets and 4 facings (36 candidates) stepping back from
        // anyDoorPos. For example, a part two up and one to the left is reached at dy 2, right -1.
        // The first match wins, and null means none matched.
        if (MultiblockProxyHelper.isBlock(level, anyDoorPos, ModBlocks.G3_DOOR_3X3_V2.get())) return anyDoorPos;
        BlockPos stored = MultiblockProxyHelper.findStoredController(level, anyDoorPos, "g3_door_3x3_v2", ModBlocks.G3_DOOR_3X3_V2.get());
        if (stored != null) return stored;
        for (int dy = 0; dy <= 2; dy++)
            for (int right = -1; right <= 1; right++)
                for (Direction facing : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
                    BlockPos candidate = shift(anyDoorPos, facing, -right, -dy);
                    if (MultiblockProxyHelper.isBlock(level, candidate, ModBlocks.G3_DOOR_3X3_V2.get())) return candidate;
                }
        return null;
    }

    public static ItemStack getCloneStack() { return new ItemStack(ModBlocks.G3_DOOR_3X3_V2_ITEM.get()); }

    public static VoxelShape getControllerSelectionShape(BlockState controllerState) {
        Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_) ? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_) : Direction.NORTH;
        // Selection box for the full door: 48 sixteenths wide, starting at -16, and 48 high.
        return switch (facing) {
            case EAST, WEST -> DoorShapeCache.blockBox(6.0, 0.0, -16.0, 10.0, 48.0, 32.0);
            default -> DoorShapeCache.blockBox(-16.0, 0.0, 6.0, 32.0, 48.0, 10.0);
        };
    }

    private static final DoorFootprintCache<List<BlockPos>> POSITION_CACHE_0 = new DoorFootprintCache<>();

    /**
     * Cache slot 0 for this controller and facing holds an unmodifiable copy made by List.copyOf.
     */
    public static List<BlockPos> getFootprint(BlockPos controllerPos, Direction facing) {
        return POSITION_CACHE_0.get(controllerPos, facing, 0,
                () -> List.copyOf(createCached_getFootprint(controllerPos.m_7949_(), facing)));
    }

    private static List<BlockPos> createCached_getFootprint(BlockPos controllerPos, Direction facing) {
        List<BlockPos> positions = new ArrayList<>(9);
        Direction right = getRightDirection(facing);
        // Nine positions, bottom row first, dx -1 to 1 in each row, with the controller at index
        // 1.
        for (int dy = 0; dy <= 2; dy++)
            for (int dx = -1; dx <= 1; dx++) {
                BlockPos pos = controllerPos.m_5484_(right, dx).m_6630_(dy);
                positions.add(pos);
            }
        return positions;
    }

    private static Direction getRightDirection(Direction facing) {
        return switch (facing) {
            // UP and DOWN use EAST as their sideways direction.
            case EAST, WEST, NORTH, SOUTH -> facing.m_122428_();
            default -> Direction.EAST;
        };
    }

    private static BlockPos shift(BlockPos origin, Direction facing, int dx, int dy) {
        Direction right = getRightDirection(facing);
        BlockPos pos = origin.m_5484_(right, dx);
        // A dy of 0 skips the vertical step; negative dx or dy values step the opposite way.
        if (dy != 0) pos = pos.m_6630_(dy);
        return pos;
    }

    public static boolean hasValidPlacement(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            if (pos.equals(controllerPos)) continue;
            if (!level.m_8055_(pos).m_247087_()) return false;
        }
        // The controller slot passes if it is replaceable or already holds the V2 door.
        return level.m_8055_(controllerPos).m_247087_() || level.m_8055_(controllerPos).m_60713_(ModBlocks.G3_DOOR_3X3_V2.get());
    }

    public static boolean isAnyPartPowered(Level level, BlockPos controllerPos, Direction facing) {
        // Includes the controller's own position and stops at the first powered one.
        for (BlockPos pos : getFootprint(controllerPos, facing)) if (level.m_276867_(pos)) return true;
        return false;
    }

    private static boolean isOpenState(BlockState state) {
        // Only ANIMATION 2 counts as open; a state without the property is never open.
        return state.m_61138_(G3Door3x3V2Block.ANIMATION) && state.m_61143_(G3Door3x3V2Block.ANIMATION) == 2;
    }

    private static boolean isG3Door3x3V2Proxy(BlockGetter level, BlockPos pos) {
        // Delegates to the helper with the V2 tag and the V2 proxy block.
        return MultiblockProxyHelper.isProxy(level, pos, "g3_door_3x3_v2", ModBlocks.G3_DOOR_3X3_V2_PROXY.get());
    }
}
