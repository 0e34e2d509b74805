/*
 * Manages a 5-wide, 3-high door made of a controller block plus proxy blocks: it checks placement,
 * places and removes proxies, routes use and redstone from any part to the controller's block, and
 * supplies shapes. Each per-part operation starts from findController, which accepts the
 * controller itself, a proxy's stored controller or a search of nearby cells, and then works over
 * the cached 15-cell footprint. Open state is read from the controller's ANIMATION value.
 */
package hu.zennerel.util;

import hu.zennerel.block.SecurityDoor1Block;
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

public final class SecurityDoor1Manager {
    private static final int WIDTH = 5;
    private static final int HEIGHT = 3;
    /**
     * Lateral steps run from -4 to 0, so the controller is the end cell of the bottom row and the
     * door extends four cells against the span direction.
     */
    private static final int LEFT_OFFSET = -(WIDTH - 1);
    private static final int RIGHT_OFFSET = 0;
    private static final int TOP_OFFSET = HEIGHT - 1;
    private static final int BOTTOM_OFFSET = 0;
    /** Door slab thickness in pixels, centred in the block. */
    private static final double THICKNESS = 6.0;

    private static final DoorFootprintCache<List<BlockPos>> FOOTPRINT_CACHE = new DoorFootprintCache<>();

    private SecurityDoor1Manager() {}

    /**
     * The controller cell may already hold the door block, so the check still passes once the
     * controller itself is placed; the other 14 cells must be replaceable.
     */
    public static boolean hasValidPlacement(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            if (pos.equals(controllerPos)) continue;
            if (!level.m_8055_(pos).m_247087_()) return false;
        }

        return level.m_8055_(controllerPos).m_247087_() ||
                level.m_8055_(controllerPos).m_60713_(ModBlocks.SECURITY_DOOR1.get());
    }

    public static void placeProxyBlocks(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getAllProxyPositions(level, controllerPos, facing))
            if (!pos.equals(controllerPos))
                MultiblockProxyHelper.place(level, pos, controllerPos, "security_door1");
    }

    /**
     * The controller is removed without a type check, but other cells are cleared only if they
     * hold a security_door1 proxy, so unrelated blocks inside the footprint stay.
     */
    public static void removeWholeDoor(Level level, BlockPos controllerPos, Direction facing) {
        level.m_7471_(controllerPos, false);
        for (BlockPos pos : getAllProxyPositions(level, controllerPos, facing)) {
            if (pos.equals(controllerPos)) continue;
            if (!isSecurityDoor1Proxy(level, pos)) continue;
            level.m_7471_(pos, false);
        }
    }

    /**
     * Drops one door item at the controller unless the player is in creative mode; a part with no
     * controller found is simply removed.
     */
    public static void breakWholeDoor(Level level, BlockPos anyDoorPos, Player player) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }
        BlockState controllerState = level.m_8055_(controllerPos);
        Direction facing = getFacing(controllerState);
        if (!player.m_7500_())
            Block.m_49840_(level, controllerPos, new ItemStack(ModBlocks.SECURITY_DOOR1_ITEM.get()));
        removeWholeDoor(level, controllerPos, facing);
    }

    public static void explodeWholeDoor(Level level, BlockPos anyDoorPos) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }
        removeWholeDoor(level, controllerPos, getFacing(level.m_8055_(controllerPos)));
    }

    public static void forwardUse(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) return;
        BlockState state = level.m_8055_(controllerPos);
        // Requests the opposite of the current state: open (ANIMATION 2) asks to close, any other
        // value asks to open.
        if (state.m_60734_() instanceof SecurityDoor1Block block)
            block.triggerManual(level, controllerPos, state, !isOpenState(state));
    }

    public static void forwardRedstone(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) return;
        BlockState state = level.m_8055_(controllerPos);
        if (state.m_60734_() instanceof SecurityDoor1Block block)
            block.handleRedstoneUpdate(level, controllerPos, state);
    }

    public static boolean isOpenAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        return controllerPos != null
                && isOpenState(level.m_8055_(controllerPos));
    }

    /* --------------------------------------------------------------------
     *  Geometry helpers
     * -------------------------------------------------------------------- */

    public static VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos) {
        // Every part uses the same one-cell slab; a part with no controller falls back to the
        // north-facing slab.
        BlockPos controller = findController(level, pos);
        Direction facing = controller == null
                ? Direction.NORTH
                : getFacing(level.m_8055_(controller));
        return getDoorShapeForFacing(facing);
    }

    /**
     * One box over the whole door from the controller's cell: 80 pixels is five cells, 48 is
     * three, 5 to 11 is the slab depth. It extends the same way as the footprint, e.g. EAST along
     * +Z to 80, WEST along -Z to -64; NORTH and any other facing take the default along +X.
     */
    public static VoxelShape getControllerSelectionShape(BlockState controllerState) {
        return switch (getFacing(controllerState)) {
            case EAST ->
                    DoorShapeCache.blockBox(5.0, 0.0, 0.0, 11.0, 48.0, 80.0);
            case WEST ->
                    DoorShapeCache.blockBox(5.0, 0.0, -64.0, 11.0, 48.0, 16.0);
            case SOUTH ->
                    DoorShapeCache.blockBox(-64.0, 0.0, 5.0, 16.0, 48.0, 11.0);
            default ->
                    DoorShapeCache.blockBox(0.0, 0.0, 5.0, 80.0, 48.0, 11.0);
        };
    }

    private static VoxelShape getDoorShapeForFacing(Direction facing) {
        // With THICKNESS 6 this gives 5 to 11 pixels, a slab centred across the block on the
        // facing axis.
        double min = (16.0 - THICKNESS) / 2.0;
        double max = (16.0 + THICKNESS) / 2.0;

        return switch (facing) {
            case NORTH, SOUTH ->
                    DoorShapeCache.blockBox(0.0, 0.0, min, 16.0, 16.0, max);
            case EAST, WEST ->
                    DoorShapeCache.blockBox(min, 0.0, 0.0, max, 16.0, 16.0);
            default ->
                    DoorShapeCache.blockBox(0.0, 0.0, min, 16.0, 16.0, max);
        };
    }

    /**
     * After the two direct checks, tries every cell up to 4 steps along the span direction and 2
     * down for each horizontal facing, 60 candidates, accepting one only if it is the door block
     * and its own footprint contains the given position; otherwise returns null.
     */
    public static BlockPos findController(BlockGetter level, BlockPos anyDoorPos) {
        if (MultiblockProxyHelper.isBlock(level, anyDoorPos, ModBlocks.SECURITY_DOOR1.get()))
            return anyDoorPos;
        BlockPos stored = MultiblockProxyHelper.findStoredController(
                level, anyDoorPos, "security_door1", ModBlocks.SECURITY_DOOR1.get());
        if (stored != null) return stored;

        for (int y = 0; y <= TOP_OFFSET; y++) {
            for (int lateral = LEFT_OFFSET; lateral <= RIGHT_OFFSET; lateral++) {
                for (Direction facing : Direction.Plane.HORIZONTAL) {
                    BlockPos controllerCandidate = shift(anyDoorPos, facing, -lateral, -y);
                    BlockState state = level.m_8055_(controllerCandidate);
                    if (!state.m_60713_(ModBlocks.SECURITY_DOOR1.get())) continue;
                    if (!state.m_61138_(HorizontalDirectionalBlock.f_54117_)) continue;
                    Direction facing2 = state.m_61143_(HorizontalDirectionalBlock.f_54117_);
                    if (getFootprint(controllerCandidate, facing2).contains(anyDoorPos))
                        return controllerCandidate;
                }
            }
        }
        return null;
    }

    public static ItemStack getCloneStack() {
        return new ItemStack(ModBlocks.SECURITY_DOOR1_ITEM.get());
    }

    /* --------------------------------------------------------------------
     *  Internal geometry
     * -------------------------------------------------------------------- */

    private static List<BlockPos> getAllProxyPositions(Level level, BlockPos controllerPos, Direction facing) {
        // Added offsets are looked up by facing name and applied relative to the controller; on a
        // non-server level only the footprint is returned.
        List<BlockPos> base = new ArrayList<>(getFootprint(controllerPos, facing));
        if (level instanceof ServerLevel serverLevel)
            for (BlockPos added : ProxyDebugDefaults.get(serverLevel)
                    .getAddedProxyOffsets("security_door1", facing.m_122433_()))
                base.add(controllerPos.m_121955_(added));
        return base;
    }

    /**
     * The position is made immutable before building, so the cached list holds no mutable
     * position.
     */
    public static List<BlockPos> getFootprint(BlockPos controllerPos, Direction facing) {
        /* Footprint lists are cached per controller position and facing. */
        return FOOTPRINT_CACHE.get(controllerPos, facing, 0, () -> List.copyOf(
                createCached_getFootprint(controllerPos.m_7949_(), facing)));
    }

    /**
     * Bottom row first, each row from four cells against the span direction up to the controller.
     * Example for NORTH, whose span direction is west: x+4, x+3, ..., x.
     */
    private static List<BlockPos> createCached_getFootprint(BlockPos controllerPos, Direction facing) {
        List<BlockPos> list = new ArrayList<>(WIDTH * HEIGHT);
        Direction widthDir = getSpanDirection(facing);

        for (int y = BOTTOM_OFFSET; y <= TOP_OFFSET; y++) {
            for (int lateral = LEFT_OFFSET; lateral <= RIGHT_OFFSET; lateral++) {
                list.add(controllerPos.m_5484_(widthDir, lateral).m_6630_(y));
            }
        }
        return list;
    }

    public static boolean isAnyPartPowered(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getFootprint(controllerPos, facing))
            if (level.m_276867_(pos)) return true;
        return false;
    }

    /**
     * The span runs counter-clockwise of the facing; vertical facings span east.
     */
    private static Direction getSpanDirection(Direction facing) {
        return switch (facing) {
            case NORTH, SOUTH, EAST, WEST -> facing.m_122428_();
            default -> Direction.EAST;
        };
    }

    private static BlockPos shift(BlockPos origin, Direction facing, int lateral, int y) {
        Direction widthDir = getSpanDirection(facing);
        BlockPos pos = origin.m_5484_(widthDir, lateral);
        return y == 0 ? pos : pos.m_6630_(y);
    }

    private static Direction getFacing(BlockState state) {
        return state.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? state.m_61143_(HorizontalDirectionalBlock.f_54117_)
                : Direction.NORTH;
    }

    /**
     * Only ANIMATION 2 counts as open; every other value, and a state without the property, reads
     * as not open.
     */
    private static boolean isOpenState(BlockState state) {
        return state.m_61138_(SecurityDoor1Block.ANIMATION)
                && state.m_61143_(SecurityDoor1Block.ANIMATION) == 2;
    }

    /**
     * Recognises door proxies by the tag on the proxy block entity, not by block type.
     */
    private static boolean isSecurityDoor1Proxy(BlockGetter level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof MultiblockProxyBlockEntity proxy
                && proxy.isType("security_door1");
    }
}
