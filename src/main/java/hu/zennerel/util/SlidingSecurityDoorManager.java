/*
 * Manages a sliding security door built from four blocks in a two-wide, two-high footprint: one
 * controller block at the origin plus three proxy blocks. Placement checks and fills the footprint
 * with proxies that record the controller position and their offset. Breaking, explosions, use,
 * redstone and shape queries can start at any part: findController resolves it to the controller,
 * whose facing then gives the footprint. Footprint lists come from a shared static cache keyed by
 * position and facing.
 */
package hu.zennerel.util;

import hu.zennerel.block.SlidingSecurityDoorBlock;
import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Sliding Security Door multiblock manager.
 * All 4 blocks handled uniformly after placement.
 */
public final class SlidingSecurityDoorManager {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private SlidingSecurityDoorManager() {}

    /**
     * Checks only the three non-origin parts; the origin is skipped because the caller is placing
     * the controller there.
     */
    public static boolean canPlace(Level level, BlockPos pos, Direction h) {
        for (BlockPos p : getFootprint(pos, h)) {
            if (p.equals(pos)) continue;
            // A part blocks placement when its block cannot be replaced
            if (!level.m_8055_(p).m_247087_()) return false;
        }
        return true;
    }

    /**
     * Each non-origin part gets a proxy block (update flag 3) and, if its block entity is a
     * MultiblockProxyBlockEntity, the door type string, the controller position and the part's
     * offset from it. For example, the part directly above the controller gets offset (0, 1, 0).
     */
    public static void placeProxyBlocks(Level level, BlockPos pos, Direction h) {
        for (BlockPos p : getFootprint(pos, h)) {
            if (p.equals(pos)) continue;
            level.m_7731_(p, ModBlocks.MULTIBLOCK_PROXY.get().m_49966_(), 3);
            if (level.m_7702_(p) instanceof MultiblockProxyBlockEntity mp) {
                mp.configure("sliding_security_door", pos, new BlockPos(
                        p.m_123341_() - pos.m_123341_(), p.m_123342_() - pos.m_123342_(), p.m_123343_() - pos.m_123343_()));
            }
        }
    }

    /**
     * Removes the controller first, then only footprint positions that isSlidingSecurityProxy
     * accepts, so other blocks inside the footprint are left untouched.
     */
    public static void removeWholeDoor(Level level, BlockPos pos, Direction h) {
        level.m_7471_(pos, false);
        for (BlockPos p : getFootprint(pos, h)) {
            if (p.equals(pos)) continue;
            if (isSlidingSecurityProxy(level, p)) {
                level.m_7471_(p, false);
            }
        }
    }

    /**
     * If no controller can be found, only the block that was hit is removed. Otherwise the facing
     * falls back to NORTH when the controller state lacks the facing property.
     */
    public static void breakWholeDoor(Level level, BlockPos anyPos, Player player) {
        BlockPos pos = findController(level, anyPos);
        if (pos == null) {
            level.m_7471_(anyPos, false);
            return;
        }
        BlockState st = level.m_8055_(pos);
        Direction h = st.m_61138_(HorizontalDirectionalBlock.f_54117_) ? st.m_61143_(HorizontalDirectionalBlock.f_54117_) : Direction.NORTH;
        // Drops one door item at the controller position rather than at each part, unless the
        // player's m_7500_ check holds.
        if (!player.m_7500_()) {
            Block.m_49840_(level, pos, new ItemStack(ModBlocks.SLIDING_SECURITY_DOOR_ITEM.get()));
        }
        removeWholeDoor(level, pos, h);
    }

    /**
     * Same resolution and removal as breakWholeDoor, but nothing is dropped.
     */
    public static void explodeWholeDoor(Level level, BlockPos anyPos) {
        BlockPos pos = findController(level, anyPos);
        if (pos == null) {
            level.m_7471_(anyPos, false);
            return;
        }
        BlockState st = level.m_8055_(pos);
        Direction h = st.m_61138_(HorizontalDirectionalBlock.f_54117_) ? st.m_61143_(HorizontalDirectionalBlock.f_54117_) : Direction.NORTH;
        removeWholeDoor(level, pos, h);
    }

    public static void forwardUse(ServerLevel level, BlockPos anyPos) {
        BlockPos pos = findController(level, anyPos);
        if (pos == null) return;
        BlockState st = level.m_8055_(pos);
        if (st.m_60734_() instanceof SlidingSecurityDoorBlock ssd) {
            // Requests open whenever the door is not fully open, so a closed or mid-animation door
            // is opened and only a fully open one is closed.
            ssd.triggerManual(level, pos, st, !isOpenState(st));
        }
    }

    public static void forwardRedstone(ServerLevel level, BlockPos anyPos) {
        // A door linked to a controller ignores outside redstone, as the block's own m_6861_ does.
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, anyPos)) return;
        BlockPos resolved = findController(level, anyPos);
        if (resolved == null) return;
        BlockState st = level.m_8055_(resolved);
        if (!(st.m_60734_() instanceof SlidingSecurityDoorBlock ssd)) return;
        Direction h = st.m_61143_(HorizontalDirectionalBlock.f_54117_);
        // Checks all four parts, so a signal reaching any part counts for the whole door.
        boolean powered = isAnyPartPowered(level, resolved, h);
        // Opens only from fully closed. Closing needs no signal, a fully open state and the block
        // reporting redstone control at the controller; any other ANIMATION value leaves the door
        // alone.
        if (powered && isClosedState(st)) {
            ssd.triggerRedstone(level, resolved, st, true);
        } else if (!powered && isOpenState(st) && ssd.isRedstoneControlledAt(level, resolved)) {
            ssd.triggerRedstone(level, resolved, st, false);
        }
    }

    public static boolean isOpenAt(net.minecraft.world.level.BlockGetter level, BlockPos anyPos) {
        BlockPos pos = findController(level, anyPos);
        if (pos == null) return false;
        BlockState st = level.m_8055_(pos);
        return isOpenState(st);
    }

    /**
     * The controller position returns the expanded box for the whole door. Every other part, or a
     * position with no controller, gets a single-block slab 4 pixels thick, centred at 6 to 10.
     */
    public static net.minecraft.world.phys.shapes.VoxelShape getDoorShapeAt(net.minecraft.world.level.BlockGetter level, BlockPos anyPos) {
        BlockPos controller = findController(level, anyPos);
        Direction h = Direction.NORTH;
        if (controller != null) {
            BlockState controllerState = level.m_8055_(controller);
            if (controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)) {
                h = controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_);
            }
            if (controller.equals(anyPos)) {
                return getExpandedMainShape(h);
            }
        }
        // EAST and WEST doors run along z, so their slab is thin in x; other facings are thin in
        // z.
        return switch (h) {
            case EAST, WEST -> DoorShapeCache.blockBox(6, 0, 0, 10, 16, 16);
            default -> DoorShapeCache.blockBox(0, 0, 6, 16, 16, 10);
        };
    }

    /**
     * Proxies and unresolved positions take the same single-block slab as getDoorShapeAt; only the
     * controller gets the full door box.
     */
    public static net.minecraft.world.phys.shapes.VoxelShape getOutlineShapeAt(net.minecraft.world.level.BlockGetter level, BlockPos anyPos) {
        BlockPos controller = findController(level, anyPos);
        if (controller == null || !controller.equals(anyPos)) {
            return getDoorShapeAt(level, anyPos);
        }

        Direction h = Direction.NORTH;
        BlockState controllerState = level.m_8055_(controller);
        if (controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)) {
            h = controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_);
        }
        return getExpandedMainShape(h);
    }

    /**
     * Boxes are in sixteenths of a block relative to the controller: 32 tall and 32 wide cover
     * both rows and both columns. For NORTH, x runs from -16 to 16, so the second column is
     * assumed to lie one block toward negative x.
     */
    private static net.minecraft.world.phys.shapes.VoxelShape getExpandedMainShape(Direction h) {
        return switch (h) {
            case EAST -> DoorShapeCache.blockBox(6, 0, -16, 10, 32, 16);
            case WEST -> DoorShapeCache.blockBox(6, 0, 0, 10, 32, 32);
            case NORTH -> DoorShapeCache.blockBox(-16, 0, 6, 16, 32, 10);
            case SOUTH -> DoorShapeCache.blockBox(0, 0, 6, 32, 32, 10);
            default -> DoorShapeCache.blockBox(0, 0, 6, 16, 16, 10);
        };
    }

    /**
     * Tries the position itself, then the controller stored in a proxy entity, then a geometric
     * search.
     */
    public static BlockPos findController(net.minecraft.world.level.BlockGetter level, BlockPos anyPos) {
        if (MultiblockProxyHelper.isBlock(level, anyPos, ModBlocks.SLIDING_SECURITY_DOOR.get())) {
            return anyPos;
        }

        BlockPos stored = findStoredController(level, anyPos);
        if (stored != null) {
            return stored;
        }

        // The search steps down 0 or 1 and sideways 0 or -1 along each facing's right direction,
        // returning the first door block found in the order dy, lateral, then NORTH, SOUTH, EAST,
        // WEST. For example, the top part of the second column is found at dy 1, lateral 1 once
        // the tried facing matches the door's.
        for (int dy = 0; dy <= 1; dy++) {
            for (int lateral = 0; lateral <= 1; lateral++) {
                for (Direction horizontal : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
                    BlockPos candidate = shift(anyPos, horizontal, -lateral, -dy);
                    if (MultiblockProxyHelper.isBlock(level, candidate, ModBlocks.SLIDING_SECURITY_DOOR.get())) {
                        return candidate;
                    }
                }
            }
        }
        return null;
    }

    public static net.minecraft.world.item.ItemStack getCloneStack() {
        return new net.minecraft.world.item.ItemStack(ModBlocks.SLIDING_SECURITY_DOOR_ITEM.get());
    }

    public static net.minecraft.world.phys.shapes.VoxelShape getControllerSelectionShape(net.minecraft.world.level.block.state.BlockState controllerState) {
        Direction h = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_)
                : Direction.NORTH;
        return getExpandedMainShape(h);
    }

    private static final hu.zennerel.util.DoorFootprintCache<java.util.List<BlockPos>> POSITION_CACHE_0 = new hu.zennerel.util.DoorFootprintCache<>();

    public static java.util.List<BlockPos> getFootprint(BlockPos pos, Direction h) {
        // List.copyOf makes the returned list unmodifiable, so callers must not add or remove
        // parts. The position passed through m_7949_ is the base for the built list.
        return POSITION_CACHE_0.get(pos, h, 0, () -> java.util.List.copyOf(createCached_getFootprint(pos.m_7949_(), h)));
    }

    /**
     * Order is bottom row then top row, origin column then right column: offsets (0,0), (1,0),
     * (0,1), (1,1) in (lateral, vertical). Index 0 is always the origin itself.
     */
    private static java.util.List<BlockPos> createCached_getFootprint(BlockPos pos, Direction h) {
        List<BlockPos> positions = new ArrayList<>(4);
        Direction right = getRightDirection(h);
        for (int vertical = 0; vertical <= 1; vertical++) {
            for (int lateral = 0; lateral <= 1; lateral++) {
                BlockPos part = pos.m_5484_(right, lateral).m_6630_(vertical);
                positions.add(part);
            }
        }
        return positions;
    }

    /**
     * Vertical facings fall back to EAST so the footprint is still defined.
     */
    private static Direction getRightDirection(Direction h) {
        return switch (h) {
            case EAST, WEST, NORTH, SOUTH -> h.m_122428_();
            default -> Direction.EAST;
        };
    }

    /**
     * Negative lateral or vertical values move left or down, which is how findController walks
     * back from a part to the origin.
     */
    private static BlockPos shift(BlockPos base, Direction h, int lateral, int vertical) {
        Direction right = getRightDirection(h);
        BlockPos shifted = base.m_5484_(right, lateral);
        if (vertical != 0) {
            shifted = shifted.m_6630_(vertical);
        }
        return shifted;
    }

    /**
     * Unlike canPlace, this also requires the origin to be replaceable or already hold the door
     * block.
     */
    public static boolean hasValidPlacement(Level level, BlockPos pos, Direction h) {
        for (BlockPos p : getFootprint(pos, h)) {
            if (p.equals(pos)) continue;
            if (!level.m_8055_(p).m_247087_()) {
                return false;
            }
        }
        return level.m_8055_(pos).m_247087_() || level.m_8055_(pos).m_60713_(ModBlocks.SLIDING_SECURITY_DOOR.get());
    }

    public static boolean isAnyPartPowered(Level level, BlockPos pos, Direction h) {
        for (BlockPos p : getFootprint(pos, h)) {
            if (level.m_276867_(p)) return true;
        }
        return false;
    }

    /**
     * Accepts either the dedicated proxy block or a generic proxy entity tagged with this door's
     * type.
     */
    private static boolean isSlidingSecurityProxy(net.minecraft.world.level.BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60713_(ModBlocks.SLIDING_SECURITY_DOOR_PROXY.get())) {
            return true;
        }
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity mp && mp.isType("sliding_security_door");
    }

    /**
     * Returns null when the stored position no longer holds a door block, so findController falls
     * back to searching.
     */
    private static BlockPos findStoredController(net.minecraft.world.level.BlockGetter level, BlockPos anyPos) {
        if (!(level.m_7702_(anyPos) instanceof MultiblockProxyBlockEntity mp)
                || !mp.isType("sliding_security_door")) {
            return null;
        }

        BlockPos controller = mp.getControllerPos();
        if (MultiblockProxyHelper.isBlock(level, controller, ModBlocks.SLIDING_SECURITY_DOOR.get())) {
            return controller;
        }
        return null;
    }

    /**
     * Closed means ANIMATION is 0 and open means 2. States without the property are neither closed
     * nor open.
     */
    private static boolean isClosedState(BlockState state) {
        return state.m_61138_(SlidingSecurityDoorBlock.ANIMATION)
                && state.m_61143_(SlidingSecurityDoorBlock.ANIMATION) == 0;
    }

    private static boolean isOpenState(BlockState state) {
        return state.m_61138_(SlidingSecurityDoorBlock.ANIMATION)
                && state.m_61143_(SlidingSecurityDoorBlock.ANIMATION) == 2;
    }
}
