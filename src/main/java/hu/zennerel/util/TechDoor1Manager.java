/*
 * Maps a nine-wide, five-high door onto world positions around a single controller block, and
 * routes breaking, explosions, redstone and shape queries from any of its cells back to that
 * controller. Each cell is addressed by a lateral offset from -8 to 0 along a span direction and a
 * height from 0 to 4. The span direction is the controller's facing turned clockwise. getFootprint
 * builds these 45 positions and caches them per controller position and facing. The other cells
 * hold proxy blocks placed through MultiblockProxyHelper under the key "tech_door1", and
 * findController resolves any cell to its controller before facing or open state is read from it.
 */
package hu.zennerel.util;

import hu.zennerel.block.TechDoor1Block;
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

public final class TechDoor1Manager {
    /**
     * WIDTH and HEIGHT only size the footprint list. The real extent comes from the offset
     * constants: 0 - (-8) + 1 = 9 columns and 4 - 0 + 1 = 5 rows, so changing one set means
     * changing the other to match.
     */
    private static final int WIDTH = 9;
    private static final int HEIGHT = 5;

    // Controller is authored at local x=0, y=0.
    // The four bottom rows between the side columns hold the moving panel; the top row is frame.
    private static final int LEFT_OFFSET = -8;
    private static final int RIGHT_OFFSET = 0;
    private static final int TOP_OFFSET = 4;
    private static final int BOTTOM_OFFSET = 0;

    private TechDoor1Manager() {}

    /**
     * Every footprint cell except the controller must pass the m_247087_ check on its state, and
     * the method returns false at the first cell that fails. The controller cell may instead
     * already hold the door block, so the check still succeeds once the controller itself has been
     * set.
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

        return level.m_8055_(controllerPos).m_247087_()
                || level.m_8055_(controllerPos).m_60713_(ModBlocks.TECH_DOOR1.get());
    }

    /**
     * Puts a proxy recording controllerPos at each of the 44 non-controller cells, with no check
     * of what is there; hasValidPlacement is the matching check.
     */
    public static void placeProxyBlocks(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            if (!pos.equals(controllerPos)) {
                MultiblockProxyHelper.place(level, pos, controllerPos, "tech_door1");
            }
        }
    }

    /**
     * Clears the controller first, then only those footprint cells that still hold a tech_door1
     * proxy, so other blocks that overlap the footprint are left. The facing passed in must be the
     * one the door was built with, or a different set of cells is scanned.
     */
    public static void removeWholeDoor(Level level, BlockPos controllerPos, Direction facing) {
        level.m_7471_(controllerPos, false);
        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            if (!pos.equals(controllerPos) && isTechDoor1Proxy(level, pos)) {
                level.m_7471_(pos, false);
            }
        }
    }

    /**
     * If no controller is found, only the given position is cleared. The facing comes from the
     * controller's state and falls back to NORTH when the state has no facing property. One door
     * item drops at the controller unless player.m_7500_() returns true, and then every part is
     * removed.
     */
    public static void breakWholeDoor(Level level, BlockPos anyDoorPos, Player player) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_)
                : Direction.NORTH;

        if (!player.m_7500_()) {
            Block.m_49840_(level, controllerPos, new ItemStack(ModBlocks.TECH_DOOR1_ITEM.get()));
        }
        removeWholeDoor(level, controllerPos, facing);
    }

    /**
     * Resolves the controller and removes the door the same way as breakWholeDoor, but drops no
     * item.
     */
    public static void explodeWholeDoor(Level level, BlockPos anyDoorPos) {
        BlockPos controllerPos = findController(level, anyDoorPos);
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

    public static void forwardUse(ServerLevel level, BlockPos clickedPos, Player player) {
    }

    /**
     * Hands a redstone change seen at any cell to the controller's TechDoor1Block. Nothing happens
     * if no controller is found or the block there is some other type.
     */
    public static void forwardRedstone(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) {
            return;
        }

        BlockState state = level.m_8055_(controllerPos);
        if (state.m_60734_() instanceof TechDoor1Block doorBlock) {
            doorBlock.handleRedstoneUpdate(level, controllerPos, state);
        }
    }

    public static boolean isOpenAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        return controllerPos != null && isOpenState(level.m_8055_(controllerPos));
    }

    /**
     * Only the moving panel of an open door is passable, while frame cells stay solid. Example: a
     * north-facing door spans east, so a cell three blocks west of and one up from the controller
     * gives lateral -3 and yOffset 1, which isMovingPanelCell accepts.
     */
    public static boolean isPassableAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null) {
            return false;
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        if (!isOpenState(controllerState)) {
            return false;
        }

        Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_)
                : Direction.NORTH;
        Direction spanDirection = getSpanDirection(facing);

        int lateral = getLateralOffset(controllerPos, pos, spanDirection);
        int yOffset = pos.m_123342_() - controllerPos.m_123342_();
        return isMovingPanelCell(lateral, yOffset);
    }

    /**
     * Picks a per-cell shape in sixteenths of a block, whatever the open state. The top row and
     * the two side columns (lateral -8 and 0) are full blocks. The other cells are slabs centred
     * on the facing axis: 11 thick at laterals -7 and -1, and 8 thick from -6 to -2. A cell with
     * no controller, or outside heights 0..4, gets a full cube.
     */
    public static net.minecraft.world.phys.shapes.VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null) {
            return DoorShapeCache.blockBox(0, 0, 0, 16, 16, 16);
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_)
                : Direction.NORTH;
        Direction spanDirection = getSpanDirection(facing);

        int lateral = getLateralOffset(controllerPos, pos, spanDirection);
        int yOffset = pos.m_123342_() - controllerPos.m_123342_();
        if (yOffset < 0 || yOffset > TOP_OFFSET) {
            return DoorShapeCache.blockBox(0, 0, 0, 16, 16, 16);
        }

        if (yOffset != TOP_OFFSET && lateral != LEFT_OFFSET && lateral != RIGHT_OFFSET) {
            if (lateral < -6 || lateral > -2) {
                return centeredThicknessForFacing(facing, 11.0);
            }

            return centeredThicknessForFacing(facing, 8.0);
        }

        return fullBlockForFacing(facing);
    }

    /**
     * Accepts heights 0 to 3 and laterals -7 to -1: the 28 cells strictly inside the side columns
     * and below the top frame row.
     */
    private static boolean isMovingPanelCell(int lateral, int yOffset) {
        if (yOffset < 0 || yOffset > TOP_OFFSET) {
            return false;
        }

        if (yOffset == TOP_OFFSET) {
            return false;
        }

        return lateral > LEFT_OFFSET && lateral < RIGHT_OFFSET;
    }

    /**
     * Tries three ways in order: the position itself is a door block, then the controller recorded
     * by a proxy, then a scan. The scan walks all 45 offsets for each of the four horizontal
     * facings, 180 candidates in all. A candidate counts only if it is a door block with a facing
     * property and its footprint, built from its real facing, contains the position. Returns null
     * when all three ways fail.
     */
    public static BlockPos findController(BlockGetter level, BlockPos anyDoorPos) {
        if (MultiblockProxyHelper.isBlock(level, anyDoorPos, ModBlocks.TECH_DOOR1.get())) {
            return anyDoorPos;
        }

        BlockPos storedController = MultiblockProxyHelper.findStoredController(
                level, anyDoorPos, "tech_door1", ModBlocks.TECH_DOOR1.get()
        );
        if (storedController != null) {
            return storedController;
        }

        for (int yOffset = BOTTOM_OFFSET; yOffset <= TOP_OFFSET; yOffset++) {
            for (int lateral = LEFT_OFFSET; lateral <= RIGHT_OFFSET; lateral++) {
                for (Direction facing : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
                    // Negating both offsets inverts the footprint formula: a cell sits at lateral
                    // L and height Y from its controller, so the controller sits at -L and -Y from
                    // the cell.
                    BlockPos candidate = shift(anyDoorPos, facing, -lateral, -yOffset);
                    BlockState candidateState = level.m_8055_(candidate);
                    if (!candidateState.m_60713_(ModBlocks.TECH_DOOR1.get()) || !candidateState.m_61138_(HorizontalDirectionalBlock.f_54117_)) {
                        continue;
                    }

                    if (getFootprint(candidate, candidateState.m_61143_(HorizontalDirectionalBlock.f_54117_)).contains(anyDoorPos)) {
                        return candidate;
                    }
                }
            }
        }

        return null;
    }

    public static ItemStack getCloneStack() {
        return new ItemStack(ModBlocks.TECH_DOOR1_ITEM.get());
    }

    /**
     * Covers the whole door from the controller cell, in sixteenths. It spans 9 × 16 = 144 along
     * the span axis, from -128 (eight blocks) when the door extends toward negative x or z,
     * otherwise from 0 to 144. It is 5 × 16 = 80 high, and runs 4 to 12 across, an 8-thick slab.
     */
    public static VoxelShape getControllerSelectionShape(BlockState controllerState) {
        Direction facing = controllerState.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? controllerState.m_61143_(HorizontalDirectionalBlock.f_54117_)
                : Direction.NORTH;

        return switch (facing) {
            case NORTH -> DoorShapeCache.blockBox(-128, 0, 4, 16, 80, 12);
            case SOUTH -> DoorShapeCache.blockBox(0, 0, 4, 144, 80, 12);
            case WEST -> DoorShapeCache.blockBox(4, 0, 0, 12, 80, 144);
            case EAST -> DoorShapeCache.blockBox(4, 0, -128, 12, 80, 16);
            default -> DoorShapeCache.blockBox(-128, 0, 4, 16, 80, 12);
        };
    }

    /**
     * Shared by all doors and keyed on controller position, facing and a constant 0.
     */
    private static final DoorFootprintCache<List<BlockPos>> POSITION_CACHE = new DoorFootprintCache<>();

    public static List<BlockPos> getFootprint(BlockPos controllerPos, Direction facing) {
        // The list is built only on a cache miss, and List.copyOf makes it unmodifiable, so
        // callers cannot alter a cached entry.
        return POSITION_CACHE.get(controllerPos, facing, 0, () -> List.copyOf(createCached_getFootprint(controllerPos.m_7949_(), facing)));
    }

    /**
     * Fills the bottom row first, each row from lateral -8 to 0, so the list holds 45 positions
     * with the controller at index 8.
     */
    private static List<BlockPos> createCached_getFootprint(BlockPos controllerPos, Direction facing) {
        List<BlockPos> positions = new ArrayList<>(WIDTH * HEIGHT);
        Direction spanDirection = getSpanDirection(facing);

        for (int yOffset = BOTTOM_OFFSET; yOffset <= TOP_OFFSET; yOffset++) {
            for (int lateral = LEFT_OFFSET; lateral <= RIGHT_OFFSET; lateral++) {
                positions.add(controllerPos.m_5484_(spanDirection, lateral).m_6630_(yOffset));
            }
        }

        return positions;
    }

    /**
     * Checks all 45 cells, the controller included, and stops at the first one where m_276867_ is
     * true.
     */
    public static boolean isAnyPartPowered(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getFootprint(controllerPos, facing)) {
            if (level.m_276867_(pos)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Turns the facing clockwise: NORTH to EAST, EAST to SOUTH, SOUTH to WEST, WEST to NORTH.
     * Because laterals are negative, the door extends toward the counter-clockwise side. Vertical
     * facings fall back to EAST.
     */
    public static Direction getSpanDirection(Direction facing) {
        return switch (facing) {
            case SOUTH -> Direction.WEST;
            case EAST -> Direction.SOUTH;
            case WEST -> Direction.NORTH;
            case NORTH -> Direction.EAST;
            default -> Direction.EAST;
        };
    }

    /**
     * Undoes the step along spanDirection used to build the footprint by projecting the x/z
     * difference onto that axis. WEST and NORTH are negated so that positive values still point
     * along the span. Example: with span NORTH, a cell two blocks north gives dz -2 and lateral 2.
     */
    private static int getLateralOffset(BlockPos controllerPos, BlockPos pos, Direction spanDirection) {
        int dx = pos.m_123341_() - controllerPos.m_123341_();
        int dz = pos.m_123343_() - controllerPos.m_123343_();

        return switch (spanDirection) {
            case EAST -> dx;
            case WEST -> -dx;
            case SOUTH -> dz;
            case NORTH -> -dz;
            default -> 0;
        };
    }

    private static VoxelShape fullBlockForFacing(Direction facing) {
        return centeredThicknessForFacing(facing, 16);
    }

    /**
     * Centres a slab of the given thickness on the facing axis. Thickness 11 gives an inset of
     * 2.5, so the box runs from 2.5 to 13.5. EAST and WEST facings are thin along x, all others
     * along z.
     */
    private static VoxelShape centeredThicknessForFacing(Direction facing, double thickness) {
        double inset = (16.0 - thickness) / 2.0;
        double min = inset;
        double max = 16.0 - inset;
        return switch (facing) {
            case EAST, WEST -> DoorShapeCache.blockBox(min, 0, 0, max, 16, 16);
            default -> DoorShapeCache.blockBox(0, 0, min, 16, 16, max);
        };
    }

    /**
     * Moves lateralOffset steps along the span direction of facing, then yOffset up; a zero
     * yOffset skips the vertical step.
     */
    private static BlockPos shift(BlockPos origin, Direction facing, int lateralOffset, int yOffset) {
        Direction spanDirection = getSpanDirection(facing);
        BlockPos shifted = origin.m_5484_(spanDirection, lateralOffset);
        if (yOffset != 0) {
            shifted = shifted.m_6630_(yOffset);
        }
        return shifted;
    }

    /**
     * A state without ANIMATION counts as closed, and only the value 2 counts as open.
     */
    private static boolean isOpenState(BlockState state) {
        return state.m_61138_(TechDoor1Block.ANIMATION)
                && state.m_61143_(TechDoor1Block.ANIMATION) == 2;
    }

    /**
     * Matches both the door's key and its proxy block, so removeWholeDoor leaves alone any cell
     * that fails this check.
     */
    private static boolean isTechDoor1Proxy(BlockGetter level, BlockPos pos) {
        return MultiblockProxyHelper.isProxy(level, pos, "tech_door1", ModBlocks.TECH_DOOR1_PROXY.get());
    }
}
