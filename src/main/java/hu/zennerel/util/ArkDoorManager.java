/*
 * Manages a door thirteen columns wide, HEIGHT rows tall and two blocks deep, made of one
 * ArkDoorBlock controller plus MultiblockProxyBlockEntity blocks of type "ark", and a separate
 * "ark_open_control" proxy. Cell positions come from a built-in footprint (an ellipse, a centre
 * strip and the FRAME_CELLS mask) or, on a ServerLevel, from ProxyDebugDefaults offsets. The same
 * position lists drive placement, placement checks, open/closed syncing, cleanup and whole-door
 * removal. Calls made on any part first resolve the controller through findController and then act
 * on or forward to it. Collision and selection shapes are built per horizontal facing, and
 * selection shapes are cached once.
 */
package hu.zennerel.util;

import hu.zennerel.block.ArkDoorBlock;
import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.registry.ModBlocks;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ArkDoorManager {
    /**
     * Lateral offsets run from -RADIUS_X to RADIUS_X, giving 13 columns.
     */
    private static final int RADIUS_X = 6;
    private static final int HEIGHT = 12;
    /**
     * Frame mask of HEIGHT rows by 13 columns, read as FRAME_CELLS[y].charAt(lateral + RADIUS_X);
     * '#' marks a frame cell. Row 11 is all '#', so every column of the top row counts as a door
     * cell.
     */
    private static final String[] FRAME_CELLS = {
            "####.....####",
            "###.......###",
            "##.........##",
            "#...........#",
            "#...........#",
            "#...........#",
            "#...........#",
            "#...........#",
            "##.........##",
            "###.......###",
            "####.....####",
            "#############"
    };

    private ArkDoorManager() {
    }

    /**
     * Places one "ark_open_control" proxy at each control position, with no check of the block
     * already there.
     */
    public static void placeOpenControlProxies(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getOpenControlPositions(controllerPos, facing)) {
            MultiblockProxyHelper.place(level, pos, controllerPos, "ark_open_control");
        }
    }

    public static boolean isOpenControlProxy(BlockGetter level, BlockPos pos) {
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy && proxy.isType("ark_open_control");
    }

    /**
     * Base positions are placed without looking at the current block, so callers are expected to
     * run hasValidPlacement first; added positions are placed only where the current state passes
     * m_247087_. The controller's own cell is part of the footprint (lateral -6, y 0, depth 0 is a
     * frame cell), hence the equality skip. Removal profiles are read for the closed state (open =
     * false).
     */
    public static void placeProxyBlocks(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getBaseProxyPositions(level, controllerPos, facing)) {
            if (pos.equals(controllerPos) || isRemovedDefaultProxy(level, controllerPos, pos, facing, false)) {
                continue;
            }
            MultiblockProxyHelper.place(level, pos, controllerPos, "ark");
        }
        for (BlockPos pos : getAddedProxyPositions(level, controllerPos, facing)) {
            if (!pos.equals(controllerPos)
                    && !isRemovedDefaultProxy(level, controllerPos, pos, facing, false)
                    && level.m_8055_(pos).m_247087_()) {
                MultiblockProxyHelper.place(level, pos, controllerPos, "ark");
            }
        }
    }

    /**
     * Refills missing "ark" proxies using the removal profile for the controller's current open
     * state, leaving existing ark proxies, the control cell and cells whose state fails m_247087_
     * untouched.
     */
    public static void ensureProxyBlocks(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getManagedProxyPositions(level, controllerPos, facing)) {
            if (pos.equals(controllerPos)
                    || isOpenControlPosition(controllerPos, facing, pos)
                    || isRemovedDefaultProxy(level, controllerPos, pos, facing, isOpenState(level.m_8055_(controllerPos)))
                    || isArkProxy(level, pos)
                    || !level.m_8055_(pos).m_247087_()) {
                continue;
            }
            MultiblockProxyHelper.place(level, pos, controllerPos, "ark");
        }
    }

    /**
     * Facing is read from the controller state, so the controller must already be in the world;
     * the legacy control at y 3 is cleared before the managed cells are processed.
     */
    public static void syncProxiesForState(Level level, BlockPos controllerPos, boolean open) {
        Direction facing = getFacing(level.m_8055_(controllerPos));
        removeLegacyOpenControlProxy(level, controllerPos, facing);
        for (BlockPos pos : getManagedProxyPositions(level, controllerPos, facing)) {
            if (pos.equals(controllerPos) || isOpenControlPosition(controllerPos, facing, pos)) {
                continue;
            }
            // Frame cells ignore removal profiles and isProfileEnabled, so they are never cleared
            // by a state change.
            boolean frame = isFramePosition(controllerPos, facing, pos);
            if (!frame && isRemovedDefaultProxy(level, controllerPos, pos, facing, open)) {
                if (isArkProxy(level, pos)) {
                    level.m_7471_(pos, false);
                }
                continue;
            }
            // An existing ark proxy is kept unless it is non-frame and its profile is disabled for
            // the target state.
            if (level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy && proxy.isType("ark")) {
                if (!frame && !proxy.isProfileEnabled(open)) level.m_7471_(pos, false);
                continue;
            }
            if (!level.m_8055_(pos).m_247087_()) {
                continue;
            }
            // The proxy is placed first and then checked, because isProfileEnabled can only be
            // asked of a placed proxy entity; a disabled non-frame cell ends up cleared again in
            // the same pass.
            MultiblockProxyHelper.place(level, pos, controllerPos, "ark");
            if (!frame && level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy && !proxy.isProfileEnabled(open)) {
                level.m_7471_(pos, false);
            }
        }
        // Control proxies run last, after the ark proxies, so that an ark proxy left at the
        // control cell can be cleared there before the control proxy takes its place.
        syncOpenControlProxiesForState(level, controllerPos, facing, open);
    }

    /**
     * When open, every control proxy is cleared. When closed, an existing control proxy stays
     * unless its closed profile is disabled. Otherwise any ark proxy at that cell is cleared and a
     * new control proxy is placed if the cell passes m_247087_.
     */
    private static void syncOpenControlProxiesForState(Level level, BlockPos controllerPos, Direction facing, boolean open) {
        for (BlockPos pos : getOpenControlPositions(controllerPos, facing)) {
            if (open) {
                if (isOpenControlProxy(level, pos)) {
                    level.m_7471_(pos, false);
                }
                continue;
            }
            if (isOpenControlProxy(level, pos)) {
                if (level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy && !proxy.isProfileEnabled(false)) {
                    level.m_7471_(pos, false);
                }
                continue;
            }
            if (isArkProxy(level, pos)) {
                level.m_7471_(pos, false);
            }
            if (!level.m_8055_(pos).m_247087_()) {
                continue;
            }
            MultiblockProxyHelper.place(level, pos, controllerPos, "ark_open_control");
            if (level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy && !proxy.isProfileEnabled(false)) {
                level.m_7471_(pos, false);
            }
        }
    }

    /**
     * Clears proxies that point at this controller but sit outside the current base, added and
     * control positions, for example after the debug offsets change. The scan box is 29 × 17 × 29
     * = 14,297 positions around the controller, which covers anchored laterals 0..12, rows 0..11
     * and both depth directions. Proxies of other types, or those owned by another controller, are
     * left alone.
     */
    public static void removeObsoleteProxyBlocks(Level level, BlockPos controllerPos, Direction facing) {
        removeLegacyOpenControlProxy(level, controllerPos, facing);
        List<BlockPos> validPositions = new ArrayList<>(getBaseProxyPositions(level, controllerPos, facing));
        validPositions.addAll(getAddedProxyPositions(level, controllerPos, facing));
        validPositions.addAll(getOpenControlPositions(controllerPos, facing));

        for (int x = -14; x <= 14; x++) {
            for (int y = -2; y <= 14; y++) {
                for (int z = -14; z <= 14; z++) {
                    BlockPos pos = controllerPos.m_7918_(x, y, z);
                    if (validPositions.contains(pos) || !(level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy)) {
                        continue;
                    }
                    if (proxy.getControllerPos().equals(controllerPos)
                            && (proxy.isType("ark") || proxy.isType("ark_open_control"))) {
                        level.m_7471_(pos, false);
                    }
                }
            }
        }
    }

    /**
     * Base cells are checked against the closed-state removal profile, while added cells are
     * checked without removal profiles, matching placeProxyBlocks. Any failing m_247087_ state
     * rejects the whole placement.
     */
    public static boolean hasValidPlacement(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getBaseProxyPositions(level, controllerPos, facing)) {
            if (pos.equals(controllerPos) || isRemovedDefaultProxy(level, controllerPos, pos, facing, false)) {
                continue;
            }
            BlockState state = level.m_8055_(pos);
            if (!state.m_247087_()) {
                return false;
            }
        }
        for (BlockPos pos : getAddedProxyPositions(level, controllerPos, facing)) {
            if (!pos.equals(controllerPos)
                    && !level.m_8055_(pos).m_247087_()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Facing must be read before the controller is cleared, because afterwards getFacing would see
     * a non-door state and fall back to NORTH, and the cells would be looked up for the wrong
     * orientation. Only proxies of type "ark" are cleared in the two loops, so blocks of other
     * kinds at those cells survive.
     */
    public static void removeWholeDoor(Level level, BlockPos controllerPos) {
        Direction facing = getFacing(level.m_8055_(controllerPos));
        level.m_7471_(controllerPos, false);
        for (BlockPos pos : getBaseProxyPositions(level, controllerPos, facing)) {
            if (pos.equals(controllerPos)) {
                continue;
            }
            if (isArkProxy(level, pos)) {
                level.m_7471_(pos, false);
            }
        }
        for (BlockPos pos : getAddedProxyPositions(level, controllerPos, facing)) {
            if (isArkProxy(level, pos)) {
                level.m_7471_(pos, false);
            }
        }
        removeOpenControlProxies(level, controllerPos, facing);
    }

    public static void removeOpenControlProxies(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getOpenControlPositions(controllerPos, facing)) {
            if (isOpenControlProxy(level, pos)) {
                level.m_7471_(pos, false);
            }
        }
    }

    /**
     * If no controller can be resolved, only the given position is cleared. Otherwise the item is
     * dropped at the controller position unless player.m_7500_() is true, and then the whole door
     * is removed.
     */
    public static void breakWholeDoor(Level level, BlockPos anyDoorPos, Player player) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }
        if (!player.m_7500_()) {
            Block.m_49840_(level, controllerPos, new ItemStack(ModBlocks.ARK_ITEM.get()));
        }
        removeWholeDoor(level, controllerPos);
    }

    /**
     * Works like breakWholeDoor but never drops an item.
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
     * The controller itself is never reported as a frame proxy, even though its cell is marked '#'
     * in FRAME_CELLS.
     */
    public static boolean isFrameProxy(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null || pos.equals(controllerPos)) {
            return false;
        }
        return isFramePosition(controllerPos, getFacing(level.m_8055_(controllerPos)), pos);
    }

    /**
     * Reverses the per-facing mapping used by offset to turn a world position into lateral and
     * depth; lateral is then shifted back by RADIUS_X. Example: for a NORTH-facing door, a
     * position at the controller's x and y with depth 1 gives lateral 0, and isFrameCell(-6, 0)
     * reads '#' from row 0, so it is a frame cell. Facings other than the four horizontal ones
     * always return false.
     */
    private static boolean isFramePosition(BlockPos controllerPos, Direction facing, BlockPos pos) {
        int localX = pos.m_123341_() - controllerPos.m_123341_();
        int localZ = pos.m_123343_() - controllerPos.m_123343_();
        int lateral;
        int depth;
        switch (facing) {
            case NORTH -> {
                lateral = localX;
                depth = -localZ;
            }
            case SOUTH -> {
                lateral = localX;
                depth = localZ;
            }
            case EAST -> {
                lateral = localZ;
                depth = localX;
            }
            case WEST -> {
                lateral = localZ;
                depth = -localX;
            }
            default -> {
                return false;
            }
        }
        return depth >= 0
                && depth < 2
                && isFrameCell(lateral - RADIUS_X, pos.m_123342_() - controllerPos.m_123342_());
    }

    /**
     * Only a closed door is triggered; using an open door does nothing here.
     */
    public static void forwardUse(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) return;
        BlockState state = level.m_8055_(controllerPos);
        if (state.m_60734_() instanceof ArkDoorBlock doorBlock) {
            if (!isOpenState(state)) {
                doorBlock.triggerManual(level, controllerPos, state, true);
            }
        }
    }

    public static void forwardRedstone(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) return;
        BlockState state = level.m_8055_(controllerPos);
        if (state.m_60734_() instanceof ArkDoorBlock doorBlock) {
            doorBlock.handleRedstoneUpdate(level, controllerPos, state);
        }
    }

    /**
     * Frame cells never pass on power. The controller's cell still counts, because isFrameProxy
     * returns false for it. isFrameProxy resolves the controller again for each position.
     */
    public static boolean isAnyPartPowered(Level level, BlockPos controllerPos) {
        Direction facing = getFacing(level.m_8055_(controllerPos));
        for (BlockPos pos : getBaseProxyPositions(level, controllerPos, facing)) {
            if (!isFrameProxy(level, pos) && level.m_276867_(pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when no controller can be found.
     */
    public static boolean isOpenAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        return controllerPos != null && isOpenState(level.m_8055_(controllerPos));
    }

    /**
     * Any position that resolves to a door gets the m_83144_ shape; anything else gets m_83040_.
     */
    public static VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null) return Shapes.m_83040_();
        return Shapes.m_83144_();
    }

    /**
     * Checks run in priority order. Frame cells of a live ARK controller always return m_83144_.
     * Next, a profile that is disabled or passable returns m_83040_, and a custom profile shape is
     * used if one exists. Otherwise the shape is m_83144_ only while the controller is ARK and not
     * open. The profile state comes from proxy.isControllerOpen(), not from the controller's block
     * state.
     */
    public static VoxelShape getProxyCollisionShape(BlockGetter level, BlockPos pos, MultiblockProxyBlockEntity proxy) {
        BlockPos origin = proxy.getControllerPos();
        BlockState controller = level.m_8055_(origin);
        boolean valid = controller != null && controller.m_60713_(ModBlocks.ARK.get());
        if (valid && !pos.equals(origin) && isFramePosition(origin, getFacing(controller), pos)) {
            return Shapes.m_83144_();
        }
        boolean profileOpen = proxy.isControllerOpen();
        if (!proxy.isProfileEnabled(profileOpen) || proxy.isProfilePassable(profileOpen)) {
            return Shapes.m_83040_();
        }
        if (proxy.hasProfileShape(profileOpen)) {
            return proxy.getProfileShape(profileOpen, Shapes.m_83144_());
        }
        return valid && !isOpenState(controller) ? Shapes.m_83144_() : Shapes.m_83040_();
    }

    /**
     * Returns the cached union of the full door box and the control box for the state's facing; a
     * non-door state falls back to NORTH.
     */
    public static VoxelShape getControllerSelectionShape(BlockState state) {
        Direction facing = getFacing(state);
        return SELECTION_SHAPES.get(facing);
    }

    public static boolean isOpenControlHit(BlockState state, BlockPos pos, BlockHitResult hit) {
        // Block picking only resolves whole blocks, so test the hit point against the smaller control box
        Vec3 localHit = hit.m_82450_().m_82492_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        // The box is built relative to the controller's block origin, so pos must be the
        // controller's position for the local hit to line up.
        return getOpenControlShape(getFacing(state)).m_83215_().m_82390_(localHit);
    }

    /**
     * Both maps are declared before the static block below, so they are already initialised when
     * it fills them.
     */
    private static final java.util.Map<Direction, VoxelShape> CONTROL_SHAPES = new java.util.EnumMap<>(Direction.class);
    private static final java.util.Map<Direction, VoxelShape> SELECTION_SHAPES = new java.util.EnumMap<>(Direction.class);

    static {
        // Only the four horizontal facings get entries; getFacing never returns any other value,
        // so the lookups do not miss.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            VoxelShape control = createOpenControlShape(facing);
            CONTROL_SHAPES.put(facing, control);
            SELECTION_SHAPES.put(facing, Shapes.m_83110_(getFullDoorSelectionShape(facing), control));
        }
    }

    private static VoxelShape getOpenControlShape(Direction facing) {
        return CONTROL_SHAPES.get(facing);
    }

    private static VoxelShape createOpenControlShape(Direction facing) {
        return switch (facing) {
            // Coordinates are relative to the controller block and reach well outside it. The
            // lateral range 101..107 lies inside 96..112, the column six blocks from the
            // controller.
            case NORTH -> DoorShapeCache.blockBox(101.0, 35.0, -21.0, 107.0, 57.0, -18.0);
            case SOUTH -> DoorShapeCache.blockBox(101.0, 35.0, 34.0, 107.0, 57.0, 37.0);
            case EAST -> DoorShapeCache.blockBox(34.0, 35.0, 101.0, 37.0, 57.0, 107.0);
            default -> DoorShapeCache.blockBox(-21.0, 35.0, 101.0, -18.0, 57.0, 107.0);
        };
    }

    private static VoxelShape getFullDoorSelectionShape(Direction facing) {
        return switch (facing) {
            // 208 = 13 × 16 and 192 = 12 × 16, matching the 13 columns and HEIGHT rows. The
            // 32-unit extent covers the two depth layers, placed on the negative side for NORTH
            // and WEST.
            case NORTH -> DoorShapeCache.blockBox(0.0, 0.0, -16.0, 208.0, 192.0, 16.0);
            case SOUTH -> DoorShapeCache.blockBox(0.0, 0.0, 0.0, 208.0, 192.0, 32.0);
            case EAST -> DoorShapeCache.blockBox(0.0, 0.0, 0.0, 32.0, 192.0, 208.0);
            default -> DoorShapeCache.blockBox(-16.0, 0.0, 0.0, 16.0, 192.0, 208.0);
        };
    }

    /**
     * Lookup order: the position is the controller itself, then a stored "ark" proxy link, then a
     * stored "ark_open_control" link. Returns null when none resolves to an ARK block.
     */
    public static BlockPos findController(BlockGetter level, BlockPos pos) {
        if (MultiblockProxyHelper.isBlock(level, pos, ModBlocks.ARK.get())) {
            return pos;
        }
        BlockPos stored = MultiblockProxyHelper.findStoredController(level, pos, "ark", ModBlocks.ARK.get());
        if (stored != null) {
            return stored;
        }
        return MultiblockProxyHelper.findStoredController(level, pos, "ark_open_control", ModBlocks.ARK.get());
    }

    public static ItemStack getCloneStack() {
        return new ItemStack(ModBlocks.ARK_ITEM.get());
    }

    /**
     * Removal profiles exist only on a ServerLevel; on any other level nothing counts as removed.
     * The lookup key is the facing's m_122433_ value, the offset from the controller, and the open
     * state.
     */
    private static boolean isRemovedDefaultProxy(
            Level level,
            BlockPos controllerPos,
            BlockPos proxyPos,
            Direction facing,
            boolean open
    ) {
        if (level instanceof ServerLevel serverLevel) {
            return ProxyDebugDefaults.get(serverLevel).isArkProfileRemoved(
                    facing.m_122433_(),
                    new BlockPos(
                            proxyPos.m_123341_() - controllerPos.m_123341_(),
                            proxyPos.m_123342_() - controllerPos.m_123342_(),
                            proxyPos.m_123343_() - controllerPos.m_123343_()
                    ),
                    open
            );
        }
        return false;
    }

    private static boolean isArkProxy(BlockGetter level, BlockPos pos) {
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy && proxy.isType("ark");
    }

    /**
     * The control sits at lateral 0, which is the middle column six blocks from the controller
     * once anchored. It is two blocks up and one block deep.
     */
    private static List<BlockPos> getOpenControlPositions(BlockPos controllerPos, Direction facing) {
        // The control sits at lateral 0 (the middle column, six blocks from the controller once
        // anchored), two blocks up and one block deep.
        return List.of(offset(controllerPos, facing, 0, 2, 1));
    }

    private static boolean isOpenControlPosition(BlockPos controllerPos, Direction facing, BlockPos pos) {
        return getOpenControlPositions(controllerPos, facing).contains(pos);
    }

    /**
     * Returns an empty list off the server, and also when base proxies are overridden, so an
     * override replaces both the footprint and the added offsets.
     */
    private static List<BlockPos> getAddedProxyPositions(Level level, BlockPos controllerPos, Direction facing) {
        if (level instanceof ServerLevel serverLevel) {
            ProxyDebugDefaults defaults = ProxyDebugDefaults.get(serverLevel);
            if (defaults.hasArkBaseProxies()) {
                return List.of();
            }
            List<BlockPos> positions = new ArrayList<>();
            for (BlockPos offset : defaults.getAddedProxyOffsets("ark", facing.m_122433_())) {
                positions.add(controllerPos.m_121955_(offset));
            }
            return positions;
        }
        return List.of();
    }

    private static List<BlockPos> getManagedProxyPositions(Level level, BlockPos controllerPos, Direction facing) {
        List<BlockPos> positions = new ArrayList<>(getBaseProxyPositions(level, controllerPos, facing));
        positions.addAll(getAddedProxyPositions(level, controllerPos, facing));
        return positions;
    }

    /**
     * Uses the server override offsets when present; otherwise, including on clients, uses the
     * built-in footprint.
     */
    private static List<BlockPos> getBaseProxyPositions(Level level, BlockPos controllerPos, Direction facing) {
        if (level instanceof ServerLevel serverLevel) {
            ProxyDebugDefaults defaults = ProxyDebugDefaults.get(serverLevel);
            if (defaults.hasArkBaseProxies()) {
                List<BlockPos> positions = new ArrayList<>();
                for (BlockPos offset : defaults.getArkBaseProxyOffsets(facing.m_122433_())) {
                    positions.add(controllerPos.m_121955_(offset));
                }
                return positions;
            }
        }
        return getFootprint(controllerPos, facing);
    }

    private static void removeLegacyOpenControlProxy(Level level, BlockPos controllerPos, Direction facing) {
        // The legacy control sat one row higher, at y 3, than the current one.
        BlockPos oldControlPos = offset(controllerPos, facing, 0, 3, 1);
        if (isOpenControlProxy(level, oldControlPos)) {
            level.m_7471_(oldControlPos, false);
        }
    }

    /**
     * The result is cached by controller position and facing, and List.copyOf makes the cached
     * list unmodifiable, so callers copy it before adding to it.
     */
    private static List<BlockPos> getFootprint(BlockPos controllerPos, Direction facing) {
        return POSITION_CACHE.get(controllerPos, facing, 0, () -> List.copyOf(createCached_getFootprint(controllerPos.m_7949_(), facing)));
    }

    /**
     * This field is initialised after the static shape block; that order is fine only because that
     * block never uses it.
     */
    private static final DoorFootprintCache<List<BlockPos>> POSITION_CACHE = new DoorFootprintCache<>();

    /**
     * Emits both depth layers, each scanned by row and then by lateral, keeping only the cells
     * accepted by isDoorCell.
     */
    private static List<BlockPos> createCached_getFootprint(BlockPos controllerPos, Direction facing) {
        List<BlockPos> positions = new ArrayList<>();
        for (int depth = 0; depth < 2; depth++) {
            for (int y = 0; y < HEIGHT; y++) {
                for (int lateral = -RADIUS_X; lateral <= RADIUS_X; lateral++) {
                    if (isDoorCell(lateral, y)) {
                        positions.add(offset(controllerPos, facing, lateral, y, depth));
                    }
                }
            }
        }
        return positions;
    }

    /**
     * A cell belongs to the door if it lies inside an ellipse with half-width 6, centred on row 5
     * with half-height 5.4 and 3% slack, or in the three centre columns, or on the frame. Example:
     * lateral -4, y 1 gives 0.444 + 0.549 = 0.993 ≤ 1.03, so it is in. Lateral 6, y 0 gives 1 +
     * 0.857 > 1.03 and falls outside the ellipse, but row 0 has '#' at column 12, so it is still a
     * door cell.
     */
    private static boolean isDoorCell(int lateral, int y) {
        double nx = lateral / 6.0;
        double ny = (y - 5.0) / 5.4;
        return nx * nx + ny * ny <= 1.03
                || Math.abs(lateral) <= 1
                || isFrameCell(lateral, y);
    }

    public static boolean isDefaultProxyOffset(Direction facing, BlockPos offset) {
        return isDoorCellFromOffset(facing, offset, true);
    }

    public static boolean isLegacyCenteredDefaultProxyOffset(Direction facing, BlockPos offset) {
        return isDoorCellFromOffset(facing, offset, false);
    }

    /**
     * When cornerAnchored is true, RADIUS_X is subtracted to undo offset's anchoring. When it is
     * false, the offset's lateral is taken as already centred on the controller. Depth must be 0
     * or 1.
     */
    private static boolean isDoorCellFromOffset(Direction facing, BlockPos offset, boolean cornerAnchored) {
        int anchor = cornerAnchored ? RADIUS_X : 0;
        int lateral;
        int depth;
        switch (facing) {
            case NORTH -> {
                lateral = offset.m_123341_() - anchor;
                depth = -offset.m_123343_();
            }
            case SOUTH -> {
                lateral = offset.m_123341_() - anchor;
                depth = offset.m_123343_();
            }
            case EAST -> {
                lateral = offset.m_123343_() - anchor;
                depth = offset.m_123341_();
            }
            case WEST -> {
                lateral = offset.m_123343_() - anchor;
                depth = -offset.m_123341_();
            }
            default -> {
                return false;
            }
        }
        return depth >= 0
                && depth < 2
                && isDoorCell(lateral, offset.m_123342_());
    }

    /**
     * Bounds are checked before charAt, so rows or columns outside the mask return false instead
     * of throwing.
     */
    private static boolean isFrameCell(int lateral, int y) {
        return y >= 0
                && y < FRAME_CELLS.length
                && lateral >= -RADIUS_X
                && lateral <= RADIUS_X
                && FRAME_CELLS[y].charAt(lateral + RADIUS_X) == '#';
    }

    /**
     * Shifts lateral by RADIUS_X so the controller sits at the lateral -6 corner rather than the
     * centre. Depth is multiplied by the facing's per-axis component, and isFramePosition and
     * isDoorCellFromOffset reverse this mapping.
     */
    private static BlockPos offset(BlockPos controllerPos, Direction facing, int lateral, int y, int depth) {
        int anchoredLateral = lateral + RADIUS_X;
        return facing.m_122434_() == Direction.Axis.Z
                ? controllerPos.m_7918_(anchoredLateral, y, facing.m_122431_() * depth)
                : controllerPos.m_7918_(facing.m_122429_() * depth, y, anchoredLateral);
    }

    /**
     * Only ANIMATION value 2 counts as open; a null state, another block or any other value reads
     * as not open.
     */
    private static boolean isOpenState(BlockState state) {
        return state != null
                && state.m_60734_() instanceof ArkDoorBlock
                && state.m_61143_(ArkDoorBlock.ANIMATION) == 2;
    }

    /**
     * Falls back to NORTH for a null or non-door state, so callers always receive a horizontal
     * facing.
     */
    private static Direction getFacing(BlockState state) {
        return state != null && state.m_60734_() instanceof ArkDoorBlock
                ? state.m_61143_(ArkDoorBlock.FACING)
                : Direction.NORTH;
    }
}
