package hu.zennerel.util;

import hu.zennerel.block.HatchDoor3Block;
import hu.zennerel.block.HatchDoor3ProxyBlock;
import hu.zennerel.block.WaterloggedHatchProxyBlock;
import hu.zennerel.blockentity.HatchDoor3BlockEntity;
import hu.zennerel.registry.ModBlocks;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class HatchDoor3Manager {
    private HatchDoor3Manager() {
    }

    /**
     * Holds a position only while removeOne replaces it, so code reached from that setBlock call
     * can tell this removal from any other break.
     */
    private static final Set<BlockPos> REMOVING = new HashSet<>();

    public static boolean isRemovingPart(BlockPos pos) {
        return REMOVING.contains(pos);
    }

    private static void removeOne(Level level, BlockPos pos) {
        // Stored as an immutable copy, because a mutable position changed after insertion would
        // corrupt the set. remove() still matches by coordinates.
        REMOVING.add(pos.immutable());
        try {
            // the part is replaced by whatever fluid it held
            level.setBlock(pos, level.getBlockState(pos).getFluidState().createLegacyBlock(), 3);
        } finally {
            // This runs even if setBlock throws, so no position stays marked.
            REMOVING.remove(pos);
        }
    }

    /**
     * Returns pos for a controller. For a part it subtracts the stored offset: a part at (10, 64,
     * 10) with offset (-1, 0, 2) leads to (11, 64, 8). Returns null when pos is neither, or when
     * that cell holds no controller.
     */
    public static BlockPos findController(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.is(ModBlocks.HATCH_DOOR3.get())) {
            return pos;
        }
        if (!state.is(ModBlocks.HATCH_DOOR3_PROXY.get())) {
            return null;
        }
        BlockPos main = pos.offset(-HatchDoor3Offsets.x(state), -HatchDoor3Offsets.decode(state.getValue(HatchDoor3ProxyBlock.OFFSET_Y)), -HatchDoor3Offsets.z(state));
        return level.getBlockState(main).is(ModBlocks.HATCH_DOOR3.get()) ? main : null;
    }

    public static boolean canPlace(Level level, BlockPos pos) {
        return canPlace(level, pos, false, Direction.NORTH);
    }

    /**
     * Every base cell must be the controller itself, a part this controller already owns at that
     * offset, or a replaceable cell inside the build height. One blocked cell fails the whole
     * placement.
     */
    public static boolean canPlace(Level level, BlockPos pos, boolean wall, Direction f) {
        for (BlockPos o : HatchWallMount.base(wall, f)) {
            BlockPos part = pos.offset(o);
            if ((!part.equals(pos) || !level.getBlockState(part).is(ModBlocks.HATCH_DOOR3.get()))
                    && !owned(level.getBlockState(part), o.getX(), o.getY(), o.getZ())
                    //free = inside the build height and replaceable
                    && (level.isOutsideBuildHeight(part) || !level.getBlockState(part).canBeReplaced())) {
                return false;
            }
        }
        return true;
    }

    public static void placeParts(Level level, BlockPos pos, BlockState controller) {
        boolean wall = controller.getValue(HatchDoor3Block.WALL);
        Direction f = controller.getValue(HatchDoor3Block.FACING);
        // A blocked footprint destroys the controller with drops instead of leaving it without
        // parts.
        if (!canPlace(level, pos, wall, f)) {
            level.destroyBlock(pos, true);
            return;
        }
        for (BlockPos o : HatchWallMount.base(wall, f)) {
            if (!o.equals(BlockPos.ZERO)) {
                putPart(level, pos, o, controller, controller.getValue(HatchDoor3Block.ANIMATION));
            }
        }
    }

    /**
     * True only for a part whose stored offset equals the given one. That offset points back to
     * pos, so another door's part never matches.
     */
    private static boolean owned(BlockState state, int x, int y, int z) {
        return state.is(ModBlocks.HATCH_DOOR3_PROXY.get())
                && HatchDoor3Offsets.x(state) == x
                && HatchDoor3Offsets.decode(state.getValue(HatchDoor3ProxyBlock.OFFSET_Y)) == y
                && HatchDoor3Offsets.z(state) == z;
    }

    private static void putPart(Level level, BlockPos pos, BlockPos offset, BlockState main, int animation) {
        BlockState next = ModBlocks.HATCH_DOOR3_PROXY.get().defaultBlockState()
                .setValue(HatchDoor3ProxyBlock.OFFSET_X, HatchDoor3Offsets.encode(offset.getX()))
                .setValue(HatchDoor3ProxyBlock.OFFSET_Y, HatchDoor3Offsets.encode(offset.getY()))
                .setValue(HatchDoor3ProxyBlock.OFFSET_Z, HatchDoor3Offsets.encode(offset.getZ()))
                .setValue(HatchDoor3Block.FACING, main.getValue(HatchDoor3Block.FACING))
                .setValue(HatchDoor3Block.ANIMATION, animation)
                .setValue(HatchDoor3Block.WALL, main.getValue(HatchDoor3Block.WALL));
        // The new part overwrites whatever is in the cell; the old state is handed to
        // withRetainedWater.
        level.setBlock(pos.offset(offset), WaterloggedHatchProxyBlock.withRetainedWater(next, level.getBlockState(pos.offset(offset))), Block.UPDATE_ALL);
    }

    private static void syncRaisedParts(Level level, BlockPos pos, BlockState main, int animation) {
        for (BlockPos offset : HatchDoor3Geometry.openCells(main.getValue(HatchDoor3Block.FACING), main.getValue(HatchDoor3Block.WALL))) {
            if (HatchDoor3Geometry.isBaseCell(offset.getX(), offset.getY(), offset.getZ(), main.getValue(HatchDoor3Block.WALL), main.getValue(HatchDoor3Block.FACING))) {
                continue;
            }
            BlockPos part = pos.offset(offset);
            BlockState state = level.getBlockState(part);
            // A raised cell is filled only if it is already ours or canOccupyRaisedCell accepts
            // it. Otherwise it is skipped, so an open door can lack parts there.
            if (owned(state, offset.getX(), offset.getY(), offset.getZ())
                    || WaterloggedHatchProxyBlock.canOccupyRaisedCell(state)) {
                putPart(level, pos, offset, main, animation);
            }
        }
    }

    /**
     * The range of -2 to 2 matches what HatchDoor3Offsets can encode. With includeBase false the
     * controller must still be at pos, because its WALL and FACING are read.
     */
    private static void cleanupParts(Level level, BlockPos pos, boolean includeBase) {
        //scan the 5x5x5 neighbourhood of the controller for its own parts
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    if (x == 0 && y == 0 && z == 0) {
                        continue;
                    }
                    if (!includeBase) {
                        BlockState main = level.getBlockState(pos);
                        if (HatchDoor3Geometry.isBaseCell(x, y, z, main.getValue(HatchDoor3Block.WALL), main.getValue(HatchDoor3Block.FACING))) {
                            continue;
                        }
                    }
                    BlockPos part = pos.offset(x, y, z);
                    if (owned(level.getBlockState(part), x, y, z)) {
                        removeOne(level, part);
                    }
                }
            }
        }
    }

    public static void removeParts(Level level, BlockPos pos) {
        cleanupParts(level, pos, true);
    }

    /**
     * 1 opens, 2 is open and 3 closes; any other value counts as closed below. Base parts are
     * refreshed only where an owned part still stands, and missing ones are not recreated.
     */
    public static void setAnimation(ServerLevel level, BlockPos pos, int animation) {
        BlockState main = level.getBlockState(pos);
        if (!main.is(ModBlocks.HATCH_DOOR3.get())) {
            return;
        }
        //the controller and its base parts take the new animation
        level.setBlock(pos, main.setValue(HatchDoor3Block.ANIMATION, animation), Block.UPDATE_ALL);
        for (BlockPos o : HatchWallMount.base(main.getValue(HatchDoor3Block.WALL), main.getValue(HatchDoor3Block.FACING))) {
            if (!o.equals(BlockPos.ZERO) && owned(level.getBlockState(pos.offset(o)), o.getX(), o.getY(), o.getZ())) {
                putPart(level, pos, o, main, animation);
            }
        }
        //opening/open: the raised cells get parts; closing/closed: the raised parts are removed
        if (animation == 1 || animation == 2) {
            syncRaisedParts(level, pos, main, animation);
        } else {
            cleanupParts(level, pos, false);
        }
    }

    public static void request(ServerLevel level, BlockPos pos, boolean open) {
        BlockState state = level.getBlockState(pos);
        if (!state.is(ModBlocks.HATCH_DOOR3.get()) || !(level.getBlockEntity(pos) instanceof HatchDoor3BlockEntity door)) {
            return;
        }
        int animation = state.getValue(HatchDoor3Block.ANIMATION);
        // While the door is moving, only the wanted end state is recorded.
        if (animation == 1 || animation == 3) {
            door.setDesiredOpen(open);
            return;
        }
        // Nothing to do if the door is already at that end: open when 2, closed otherwise.
        if ((animation == 2) == open) {
            return;
        }
        door.begin(open);
        setAnimation(level, pos, open ? 1 : 3);
    }

    /**
     * Flips the desired state, which can differ from the shown one mid-animation.
     */
    public static void toggle(ServerLevel level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof HatchDoor3BlockEntity door) {
            request(level, pos, !door.desiredOpen());
        }
    }

    public static void redstone(ServerLevel level, BlockPos pos) {
        if (hu.zennerel.util.DoorControllerLinks.shouldBlockExternalRedstone(level, pos)) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        if (!state.is(ModBlocks.HATCH_DOOR3.get()) || !(level.getBlockEntity(pos) instanceof HatchDoor3BlockEntity door)) {
            return;
        }
        //the controller checks the redstone signal at every base part
        boolean powered = false;
        // Power at any base cell counts, the controller's own included.
        for (BlockPos o : HatchWallMount.base(state.getValue(HatchDoor3Block.WALL), state.getValue(HatchDoor3Block.FACING))) {
            powered |= level.hasNeighborSignal(pos.offset(o));
        }
        if (powered == state.getValue(HatchDoor3Block.POWERED)) {
            return;
        }
        // With UPDATE_CLIENTS, neighbours are not notified of the POWERED change.
        level.setBlock(pos, state.setValue(HatchDoor3Block.POWERED, powered), Block.UPDATE_CLIENTS);
        // The rising edge toggles. The falling edge closes only after at least 50 ticks of power
        // (2.5 s at 20 ticks/s), so a short pulse leaves the toggled state.
        if (powered) {
            door.powerStarted = level.getGameTime();
            toggle(level, pos);
        } else if (level.getGameTime() - door.powerStarted >= 50L) {
            request(level, pos, false);
        }
        // powerStarted or the desired state may have changed.
        door.setChanged();
    }
}
