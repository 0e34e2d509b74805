/*
 * Manages a ship door that is two blocks tall and built from a controller block plus proxy blocks.
 * It places and removes the proxies, traces any door cell back to its controller, and passes
 * clicks, redstone, breaking and explosions on to the controller. It also computes the collision
 * shape of each cell. A door covers a control footprint (the controller and the cell above it)
 * and, while open, pocket cells taken from ShipDoorCollisionGeometry.extraCells for its facing.
 * Pocket collision boxes edited on proxies are stored relative to the pocket origin, together with
 * the facing they were made in, and are rotated to the current facing when applied.
 */
package hu.zennerel.util;

import hu.zennerel.block.ShipDoorBlock;
import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.blockentity.ShipDoorBlockEntity;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ShipDoorManager {
    /**
     * Door slab thickness in pixels out of 16: a 4-pixel slab centred in the block spans 6 to 10.
     */
    private static final double THICKNESS = 4.0D;

    private ShipDoorManager() {
    }

    /**
     * Only the cell above the controller gets a proxy here; pocket cells are placed separately by
     * placeOpenCollisionProxies.
     */
    public static void placeProxyBlocks(Level level, BlockPos controllerPos) {
        for (BlockPos footprintPos : getControlFootprint(controllerPos)) {
            if (!footprintPos.equals(controllerPos)) {
                placeCollisionProxy(level, footprintPos, controllerPos);
            }
        }
    }

    /**
     * Pocket proxies are saved and removed first, while the controller block and its block entity
     * still exist; findStoredCollisionController rejects proxies whose controller is no longer a
     * ship door, so doing this later would leave them in place.
     */
    public static void removeWholeDoor(Level level, BlockPos controllerPos) {
        saveAndRemoveOpenCollisionProxies(level, controllerPos);
        level.m_7471_(controllerPos, false);
        for (BlockPos footprintPos : getControlFootprint(controllerPos)) {
            if (footprintPos.equals(controllerPos)) {
                continue;
            }

            // The upper cell is removed only if it is still a door proxy, so a block that replaced
            // it is left alone.
            if (isShipDoorProxyPart(level, footprintPos)) {
                level.m_7471_(footprintPos, false);
            }
        }
    }

    /**
     * With no controller found, only the hit block is removed and nothing drops.
     */
    public static void breakWholeDoor(Level level, BlockPos anyDoorPos, Player player) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }

        // Drops exactly one door item at the controller for players that are not in creative mode,
        // whichever cell was broken.
        if (!player.m_7500_()) {
            Block.m_49840_(level, controllerPos, new ItemStack(ModBlocks.SHIP_DOOR_ITEM.get()));
        }

        removeWholeDoor(level, controllerPos);
    }

    /**
     * Same as breakWholeDoor but drops no item.
     */
    public static void explodeWholeDoor(Level level, BlockPos anyDoorPos) {
        BlockPos controllerPos = findController(level, anyDoorPos);
        if (controllerPos == null) {
            level.m_7471_(anyDoorPos, false);
            return;
        }

        removeWholeDoor(level, controllerPos);
    }

    public static void forwardUse(ServerLevel level, BlockPos clickedPos) {
        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) {
            return;
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        if (controllerState.m_60734_() instanceof ShipDoorBlock shipDoorBlock) {
            // Passes the opposite of the current open state, so each use toggles the door.
            shipDoorBlock.triggerManual(level, controllerPos, controllerState, !isOpenState(controllerState));
        }
    }

    public static void forwardRedstone(ServerLevel level, BlockPos clickedPos) {
        // Redstone changes next to pocket cells are ignored; only the control cells react to
        // power.
        if (isOpenPocketProxyAt(level, clickedPos)) {
            return;
        }

        BlockPos controllerPos = findController(level, clickedPos);
        if (controllerPos == null) {
            return;
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        if (controllerState.m_60734_() instanceof ShipDoorBlock shipDoorBlock) {
            shipDoorBlock.handleRedstoneUpdate(level, controllerPos, controllerState);
        }
    }

    public static boolean isOpenAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        return controllerPos != null && isOpenState(level.m_8055_(controllerPos));
    }

    /**
     * Pocket cells are empty while the door is closed; while open they combine the geometry's open
     * shape with the saved custom box. Control cells use the open shape when open and the thin
     * slab when closed.
     */
    public static VoxelShape getDoorCollisionShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null) {
            return Shapes.m_83040_();
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        Direction facing = getFacing(controllerState);
        if (isOpenPocketProxy(controllerPos, pos, facing)) {
            if (!isOpenState(controllerState)) {
                return Shapes.m_83040_();
            }

            ShipDoorBlockEntity.DebugShape savedShape = getSavedOpenCollisionShape(level, controllerPos, pos, facing);
            VoxelShape closedHole = ShipDoorCollisionGeometry.openShape(facing, pos.m_121996_(controllerPos));
            // With nothing saved, only the geometry's open shape remains.
            VoxelShape openShape = savedShape == null ? Shapes.m_83040_() : savedShapeAtCell(savedShape, controllerPos, pos, facing);
            return Shapes.m_83110_(closedHole, openShape);
        }

        if (isOpenState(controllerState)) {
            return ShipDoorCollisionGeometry.openShape(facing, pos.m_121996_(controllerPos));
        }

        return getDoorShapeAt(level, pos);
    }

    public static boolean isOpenPocketProxyAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        if (controllerPos == null) {
            return false;
        }

        return isOpenPocketProxy(controllerPos, pos, getFacing(level.m_8055_(controllerPos)));
    }

    /**
     * With no controller, the facing is read from the block at pos itself, falling back to NORTH.
     */
    public static VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos controllerPos = findController(level, pos);
        BlockState controllerState = controllerPos == null ? level.m_8055_(pos) : level.m_8055_(controllerPos);
        Direction facing = getFacing(controllerState);
        if (controllerPos != null && isOpenPocketProxy(controllerPos, pos, facing)) {
            // This call cannot loop back: for a pocket cell, getDoorCollisionShapeAt returns from
            // its pocket branch without calling getDoorShapeAt.
            return getDoorCollisionShapeAt(level, pos);
        }

        return switch (facing) {
            case EAST, WEST -> eastWestShape();
            default -> northSouthShape();
        };
    }

    /**
     * Lookup order: the cell is the controller; the proxy's stored link; the controller directly
     * below; then a search of the 3x3 area on the same level and the level below for a ship door
     * whose facing footprint includes the cell. Returns null if none match.
     */
    public static BlockPos findController(BlockGetter level, BlockPos anyDoorPos) {
        if (MultiblockProxyHelper.isBlock(level, anyDoorPos, ModBlocks.SHIP_DOOR.get())) {
            return anyDoorPos;
        }

        if (findStoredCollisionController(level, anyDoorPos) != null) {
            return findStoredCollisionController(level, anyDoorPos);
        }

        BlockPos below = anyDoorPos.m_7495_();
        if (MultiblockProxyHelper.isBlock(level, below, ModBlocks.SHIP_DOOR.get())) {
            return below;
        }

        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 0; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos candidate = anyDoorPos.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(candidate);
                    // The footprint check keeps a nearby door from claiming cells that belong to a
                    // different door.
                    if (state.m_60713_(ModBlocks.SHIP_DOOR.get()) && getFootprint(candidate, getFacing(state)).contains(anyDoorPos)) {
                        return candidate;
                    }
                }
            }
        }

        return null;
    }

    public static ItemStack getCloneStack() {
        return new ItemStack(ModBlocks.SHIP_DOOR_ITEM.get());
    }

    /**
     * Fails unless proxyPos holds a door proxy and controllerPos holds a ship door. The proxy
     * stores its offset from the controller, for example (0, 1, 0) for the upper cell.
     */
    public static boolean configureCollisionProxy(Level level, BlockPos proxyPos, BlockPos controllerPos) {
        if (!level.m_8055_(proxyPos).m_60713_(ModBlocks.SHIP_DOOR_PROXY.get()) || !level.m_8055_(controllerPos).m_60713_(ModBlocks.SHIP_DOOR.get())) {
            return false;
        }

        if (level.m_7702_(proxyPos) instanceof MultiblockProxyBlockEntity proxy) {
            proxy.configure("ship_door_collision", controllerPos, new BlockPos(
                    proxyPos.m_123341_() - controllerPos.m_123341_(),
                    proxyPos.m_123342_() - controllerPos.m_123342_(),
                    proxyPos.m_123343_() - controllerPos.m_123343_()
            ));
            applySavedOpenCollisionShape(level, controllerPos, proxyPos, proxy);
            // Sends a client update with unchanged state so clients receive the reconfigured proxy
            // data.
            level.m_7260_(proxyPos, level.m_8055_(proxyPos), level.m_8055_(proxyPos), Block.UPDATE_CLIENTS);
            return true;
        }

        return false;
    }

    /**
     * Server only, and only for a pocket cell whose proxy has a debug box. The box is stored in
     * the world-wide defaults and in this controller, then baked into the proxy's default.
     */
    public static boolean saveOpenCollisionDefault(Level level, BlockPos controllerPos, BlockPos proxyPos) {
        if (!(level instanceof ServerLevel serverLevel)
                || !isOpenPocketProxy(controllerPos, proxyPos, getFacing(level.m_8055_(controllerPos)))
                || !(level.m_7702_(proxyPos) instanceof MultiblockProxyBlockEntity proxy)
                || !proxy.hasDebugShape()) {
            return false;
        }

        ShipDoorBlockEntity.DebugShape normalizedShape = new ShipDoorBlockEntity.DebugShape(
                proxy.getDebugMinX(),
                proxy.getDebugMinY(),
                proxy.getDebugMinZ(),
                proxy.getDebugMaxX(),
                proxy.getDebugMaxY(),
                proxy.getDebugMaxZ()
        );
        // Converts from proxy-local to pocket-origin coordinates so the lower and upper cells
        // share one frame.
        normalizedShape = shapeInPocket(normalizedShape, controllerPos, proxyPos, getFacing(level.m_8055_(controllerPos)));

        // The saved shapes are split into lower and upper slots by comparing the proxy's height
        // with the controller's.
        boolean upperCell = proxyPos.m_123342_() > controllerPos.m_123342_();
        Direction facing = getFacing(level.m_8055_(controllerPos));
        ShipDoorDebugDefaults.get(serverLevel).setOpenCollisionShape(upperCell, normalizedShape, facing);

        if (level.m_7702_(controllerPos) instanceof ShipDoorBlockEntity controller) {
            controller.setOpenCollisionShape(upperCell, normalizedShape, facing);
        }

        proxy.bakeDebugShapeToDefault();
        return true;
    }

    /**
     * An existing proxy is reconfigured only if it already points at this controller, so another
     * door's proxy is left alone. Cells that are neither a proxy nor replaceable are skipped
     * without placing anything.
     */
    public static void placeOpenCollisionProxies(Level level, BlockPos controllerPos) {
        Direction facing = getFacing(level.m_8055_(controllerPos));
        for (BlockPos pocketPos : getOpenPocketFootprint(controllerPos, facing)) {
            if (level.m_8055_(pocketPos).m_60713_(ModBlocks.SHIP_DOOR_PROXY.get())) {
                if (controllerPos.equals(findStoredCollisionController(level, pocketPos))) {
                    configureCollisionProxy(level, pocketPos, controllerPos);
                }
                continue;
            }

            if (level.m_8055_(pocketPos).m_247087_()) {
                placeCollisionProxy(level, pocketPos, controllerPos);
            }
        }
    }

    public static void saveAndRemoveOpenCollisionProxies(Level level, BlockPos controllerPos) {
        // Covers the pocket cells of all four horizontal facings, so proxies placed under an
        // earlier facing are still found.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            for (BlockPos pocketPos : getOpenPocketFootprint(controllerPos, facing)) {
                if (!level.m_8055_(pocketPos).m_60713_(ModBlocks.SHIP_DOOR_PROXY.get())
                        || !controllerPos.equals(findStoredCollisionController(level, pocketPos))) {
                    continue;
                }

                saveOpenCollisionShape(level, controllerPos, pocketPos);
                level.m_7471_(pocketPos, false);
            }
        }
    }

    public static VoxelShape getControllerSelectionShape(BlockState state) {
        Direction facing = getFacing(state);
        return switch (facing) {
            // Height 32 spans both control cells; the slab runs 6 to 10 across the door's thin
            // axis.
            case EAST, WEST -> DoorShapeCache.blockBox(6.0D, 0.0D, 0.0D, 10.0D, 32.0D, 16.0D);
            default -> DoorShapeCache.blockBox(0.0D, 0.0D, 6.0D, 16.0D, 32.0D, 10.0D);
        };
    }

    /**
     * Caches the NORTH footprint by controller position.
     */
    private static final DoorFootprintCache<List<BlockPos>> FOOTPRINT_CACHE = new DoorFootprintCache<>();

    public static List<BlockPos> getFootprint(BlockPos controllerPos) {
        // The position is passed through m_7949_ before building, and List.copyOf makes the cached
        // list unmodifiable.
        return FOOTPRINT_CACHE.get(controllerPos, Direction.NORTH, 0,
                () -> List.copyOf(createFootprint(controllerPos.m_7949_())));
    }

    private static List<BlockPos> createFootprint(BlockPos controllerPos) {
        return getFootprint(controllerPos, Direction.NORTH);
    }

    /**
     * Separate cache keyed by position and facing, used by findController.
     */
    private static final DoorFootprintCache<List<BlockPos>> FACING_FOOTPRINT_CACHE = new DoorFootprintCache<>();

    private static List<BlockPos> getFootprint(BlockPos controllerPos, Direction facing) {
        return FACING_FOOTPRINT_CACHE.get(controllerPos, facing, 0,
                () -> List.copyOf(createFootprint(controllerPos.m_7949_(), facing)));
    }

    private static List<BlockPos> createFootprint(BlockPos controllerPos, Direction facing) {
        // Lists the control cells first, then the pocket cells for the given facing.
        List<BlockPos> positions = new ArrayList<>(4);
        positions.addAll(getControlFootprint(controllerPos));
        positions.addAll(getOpenPocketFootprint(controllerPos, facing));
        return positions;
    }

    private static List<BlockPos> getControlFootprint(BlockPos controllerPos) {
        List<BlockPos> positions = new ArrayList<>(2);
        positions.add(controllerPos);
        positions.add(controllerPos.m_7494_());
        return positions;
    }

    /**
     * Pocket cells are the controller plus each offset from extraCells for that facing.
     */
    private static List<BlockPos> getOpenPocketFootprint(BlockPos controllerPos, Direction facing) {
        return ShipDoorCollisionGeometry.extraCells(facing).stream()
                .map(controllerPos::m_121955_)
                .toList();
    }

    public static boolean hasValidPlacement(Level level, BlockPos controllerPos) {
        return hasValidPlacement(level, controllerPos, Direction.NORTH);
    }

    /**
     * The upper cell must be replaceable. The controller cell must be replaceable or already a
     * ship door, so an existing door can be placed again at its own spot.
     */
    public static boolean hasValidPlacement(Level level, BlockPos controllerPos, Direction facing) {
        for (BlockPos pos : getControlFootprint(controllerPos)) {
            if (pos.equals(controllerPos)) {
                continue;
            }

            if (!level.m_8055_(pos).m_247087_()) {
                return false;
            }
        }

        return level.m_8055_(controllerPos).m_247087_() || level.m_8055_(controllerPos).m_60713_(ModBlocks.SHIP_DOOR.get());
    }

    /**
     * Only the two control cells are checked for power; pocket cells are not.
     */
    public static boolean isAnyPartPowered(Level level, BlockPos controllerPos) {
        for (BlockPos pos : getControlFootprint(controllerPos)) {
            if (level.m_276867_(pos)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isOpenState(BlockState controllerState) {
        // True only when the state has ANIMATION with the value 2; callers treat that as open, and
        // states without the property count as closed.
        return controllerState.m_61138_(ShipDoorBlock.ANIMATION)
                && controllerState.m_61143_(ShipDoorBlock.ANIMATION) == 2;
    }

    private static Direction getFacing(BlockState state) {
        // States without FACING default to NORTH.
        return state.m_61138_(ShipDoorBlock.FACING) ? state.m_61143_(ShipDoorBlock.FACING) : Direction.NORTH;
    }

    private static boolean isOpenPocketProxy(BlockPos controllerPos, BlockPos pos, Direction facing) {
        // Compares the cell's offset from the controller against the pocket offsets for this
        // facing.
        return ShipDoorCollisionGeometry.extraCells(facing).contains(pos.m_121996_(controllerPos));
    }

    private static boolean isShipDoorProxyPart(BlockGetter level, BlockPos pos) {
        if (level.m_8055_(pos).m_60713_(ModBlocks.SHIP_DOOR_PROXY.get())) {
            return true;
        }

        // A block of another type still counts if its block entity is tagged as an open-collision
        // proxy.
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
                && proxy.isType("ship_door_open_collision");
    }

    /**
     * Accepts both proxy tags, but returns null if the stored controller is no longer a ship door.
     */
    private static BlockPos findStoredCollisionController(BlockGetter level, BlockPos pos) {
        if (!(level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy)
                || (!proxy.isType("ship_door_collision") && !proxy.isType("ship_door_open_collision"))) {
            return null;
        }

        BlockPos controllerPos = proxy.getControllerPos();
        return MultiblockProxyHelper.isBlock(level, controllerPos, ModBlocks.SHIP_DOOR.get()) ? controllerPos : null;
    }

    private static void placeCollisionProxy(Level level, BlockPos proxyPos, BlockPos controllerPos) {
        // Sets the proxy block with full updates before configuring it, since configuration needs
        // the proxy block entity to exist.
        level.m_7731_(proxyPos, ModBlocks.SHIP_DOOR_PROXY.get().m_49966_(), Block.UPDATE_ALL);
        configureCollisionProxy(level, proxyPos, controllerPos);
    }

    /**
     * Nothing is saved unless the controller block entity exists and the proxy has a debug box;
     * the world-wide defaults are not touched.
     */
    private static void saveOpenCollisionShape(Level level, BlockPos controllerPos, BlockPos proxyPos) {
        if (!(level.m_7702_(controllerPos) instanceof ShipDoorBlockEntity controller)
                || !(level.m_7702_(proxyPos) instanceof MultiblockProxyBlockEntity proxy)
                || !proxy.hasDebugShape()) {
            return;
        }

        boolean upperCell = proxyPos.m_123342_() > controllerPos.m_123342_();
        Direction facing = getFacing(level.m_8055_(controllerPos));
        ShipDoorBlockEntity.DebugShape shape = new ShipDoorBlockEntity.DebugShape(
                proxy.getDebugMinX(),
                proxy.getDebugMinY(),
                proxy.getDebugMinZ(),
                proxy.getDebugMaxX(),
                proxy.getDebugMaxY(),
                proxy.getDebugMaxZ()
        );
        controller.setOpenCollisionShape(upperCell, shapeInPocket(shape, controllerPos, proxyPos, facing), facing);
    }

    /**
     * Pocket cells only. The shape comes from the controller, or, if it has none and the level is
     * a server level, from the world-wide defaults. It is rotated from its saved facing to the
     * current one and clipped to this cell.
     */
    private static void applySavedOpenCollisionShape(Level level, BlockPos controllerPos, BlockPos proxyPos, MultiblockProxyBlockEntity proxy) {
        Direction currentFacing = getFacing(level.m_8055_(controllerPos));
        if (!isOpenPocketProxy(controllerPos, proxyPos, currentFacing)) {
            return;
        }

        if (!(level.m_7702_(controllerPos) instanceof ShipDoorBlockEntity controller)) {
            return;
        }

        boolean upperCell = proxyPos.m_123342_() > controllerPos.m_123342_();
        Direction savedFacing = controller.getOpenCollisionFacing(upperCell);
        ShipDoorBlockEntity.DebugShape shape = controller.getOpenCollisionShape(upperCell);
        if (shape == null && level instanceof ServerLevel serverLevel) {
            ShipDoorDebugDefaults debugDefaults = ShipDoorDebugDefaults.get(serverLevel);
            savedFacing = debugDefaults.getOpenCollisionFacing(upperCell);
            shape = debugDefaults.getOpenCollisionShape(upperCell);
        }

        if (shape != null) {
            shape = rotateShape(shape, savedFacing, currentFacing);
            VoxelShape savedShapeAtCell = savedShapeAtCell(shape, controllerPos, proxyPos, currentFacing);
            // A shape clipped to nothing clears the proxy default instead of storing an empty box.
            if (savedShapeAtCell.m_83281_()) {
                proxy.clearDefaultShape();
            } else {
                // Only the bounding box is stored, so clipped geometry becomes a single box.
                AABB shapeBounds = savedShapeAtCell.m_83215_();
                proxy.setDefaultShape(
                        shapeBounds.f_82288_,
                        shapeBounds.f_82289_,
                        shapeBounds.f_82290_,
                        shapeBounds.f_82291_,
                        shapeBounds.f_82292_,
                        shapeBounds.f_82293_
                );
            }
            // The debug box is cleared in both branches once a saved or default shape has been
            // applied.
            proxy.clearDebugShape();
        } else {
            proxy.clearDefaultShape();
            proxy.clearDebugShape();
        }
    }

    /**
     * Read-only version of the lookup in applySavedOpenCollisionShape. Off the server there is no
     * fallback to the defaults, and without a controller block entity the saved facing starts as
     * NORTH.
     */
    private static ShipDoorBlockEntity.DebugShape getSavedOpenCollisionShape(BlockGetter level, BlockPos controllerPos, BlockPos proxyPos, Direction currentFacing) {
        if (!isOpenPocketProxy(controllerPos, proxyPos, currentFacing)) {
            return null;
        }

        boolean upperCell = proxyPos.m_123342_() > controllerPos.m_123342_();
        Direction savedFacing = Direction.NORTH;
        ShipDoorBlockEntity.DebugShape shape = null;
        if (level.m_7702_(controllerPos) instanceof ShipDoorBlockEntity controller) {
            savedFacing = controller.getOpenCollisionFacing(upperCell);
            shape = controller.getOpenCollisionShape(upperCell);
        }

        if (shape == null && level instanceof ServerLevel serverLevel) {
            ShipDoorDebugDefaults debugDefaults = ShipDoorDebugDefaults.get(serverLevel);
            savedFacing = debugDefaults.getOpenCollisionFacing(upperCell);
            shape = debugDefaults.getOpenCollisionShape(upperCell);
        }

        return shape == null ? null : rotateShape(shape, savedFacing, currentFacing);
    }

    private static ShipDoorBlockEntity.DebugShape rotateShape(ShipDoorBlockEntity.DebugShape shape, Direction from, Direction to) {
        // Number of clockwise quarter turns; floorMod keeps it in 0..3. From WEST (3) to EAST (1)
        // gives floorMod(-2, 4) = 2.
        int turns = Math.floorMod(horizontalIndex(to) - horizontalIndex(from), 4);
        ShipDoorBlockEntity.DebugShape rotated = shape;
        for (int i = 0; i < turns; i++) {
            rotated = rotateClockwise(rotated);
        }

        return rotated;
    }

    private static int horizontalIndex(Direction direction) {
        // Indices follow the clockwise order NORTH, EAST, SOUTH, WEST; any other direction maps to
        // 0, like NORTH.
        return switch (direction) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
    }

    /**
     * Quarter turn inside a unit block: x' = 1 - z, z' = x. A north-edge strip x 0..1, z 0..0.25
     * becomes x 0.75..1, z 0..1, which is a strip on the east edge.
     */
    private static ShipDoorBlockEntity.DebugShape rotateClockwise(ShipDoorBlockEntity.DebugShape shape) {
        return new ShipDoorBlockEntity.DebugShape(
                1.0D - shape.maxZ(),
                shape.minY(),
                shape.minX(),
                1.0D - shape.minZ(),
                shape.maxY(),
                shape.maxX()
        );
    }

    private static VoxelShape openPocketShape(Direction facing) {
        return switch (facing) {
            case WEST -> DoorShapeCache.blockBox(0.0D, 0.0D, 0.0D, 12.0D, 16.0D, 16.0D);
            case SOUTH -> DoorShapeCache.blockBox(0.0D, 0.0D, 4.0D, 16.0D, 16.0D, 16.0D);
            case EAST -> DoorShapeCache.blockBox(4.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
            case NORTH -> DoorShapeCache.blockBox(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 12.0D);
            default -> DoorShapeCache.blockBox(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
        };
    }

    private static VoxelShape northSouthShape() {
        // With THICKNESS 4: min = 8 - 2 = 6 and max = 16 - 6 = 10.
        double min = 8.0D - THICKNESS / 2.0D;
        double max = 16.0D - min;
        return DoorShapeCache.blockBox(0.0D, 0.0D, min, 16.0D, 16.0D, max);
    }

    private static VoxelShape eastWestShape() {
        double min = 8.0D - THICKNESS / 2.0D;
        double max = 16.0D - min;
        return DoorShapeCache.blockBox(min, 0.0D, 0.0D, max, 16.0D, 16.0D);
    }

    private static VoxelShape shapeToVoxel(ShipDoorBlockEntity.DebugShape shape) {
        return DoorShapeCache.box(
                shape.minX(),
                shape.minY(),
                shape.minZ(),
                shape.maxX(),
                shape.maxY(),
                shape.maxZ()
        );
    }

    /**
     * Inverse of shapeInPocket: moves a pocket-origin box into controller-relative coordinates,
     * then clips it to this proxy's cell.
     */
    private static VoxelShape savedShapeAtCell(ShipDoorBlockEntity.DebugShape shape, BlockPos controllerPos, BlockPos proxyPos, Direction facing) {
        // The pocket origin is one block toward the facing from the controller, raised by one for
        // the upper cell.
        BlockPos origin = controllerPos.m_121945_(facing);
        if (proxyPos.m_123342_() > controllerPos.m_123342_()) {
            origin = origin.m_7494_();
        }

        AABB localShape = new AABB(shape.minX(), shape.minY(), shape.minZ(), shape.maxX(), shape.maxY(), shape.maxZ())
                .m_82386_(
                        origin.m_123341_() - controllerPos.m_123341_(),
                        origin.m_123342_() - controllerPos.m_123342_(),
                        origin.m_123343_() - controllerPos.m_123343_()
                );
        return ShipDoorCollisionGeometry.clipToCell(localShape, proxyPos.m_121996_(controllerPos));
    }

    /**
     * Adds proxyPos minus the pocket origin. A box on a proxy one block east of the origin has 1
     * added to its x bounds, so 0.2..0.8 becomes 1.2..1.8.
     */
    private static ShipDoorBlockEntity.DebugShape shapeInPocket(ShipDoorBlockEntity.DebugShape shape, BlockPos controllerPos, BlockPos proxyPos, Direction facing) {
        BlockPos origin = controllerPos.m_121945_(facing);
        if (proxyPos.m_123342_() > controllerPos.m_123342_()) {
            origin = origin.m_7494_();
        }

        BlockPos offset = proxyPos.m_121996_(origin);
        return new ShipDoorBlockEntity.DebugShape(
                shape.minX() + offset.m_123341_(),
                shape.minY() + offset.m_123342_(),
                shape.minZ() + offset.m_123343_(),
                shape.maxX() + offset.m_123341_(),
                shape.maxY() + offset.m_123342_(),
                shape.maxZ() + offset.m_123343_()
        );
    }
}
