/*
 * Keeps a Security Door 2 controller block and the proxy blocks around it in step with the door's
 * facing and pose. Footprints and per-pose cell shapes come from SecurityDoor2Geometry as offsets
 * from the controller. canOccupy checks whether a pose fits, and syncProxiesForState places,
 * removes or refreshes proxies, remembering the last fully applied facing and pose for each
 * controller block entity. Shape queries, use and redstone forwarding, and whole-door removal all
 * first resolve the clicked cell to its controller through findController. While a sync runs, the
 * SYNCING set blocks re-entry for that door, and forwardRedstone is skipped for it.
 */
package hu.zennerel.util;

import hu.zennerel.block.SecurityDoor2Block;
import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.registry.ModBlocks;

import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SecurityDoor2Manager {
    /**
     * Controller block entities whose proxy sync is running. The set compares by identity, so
     * equals overrides play no part, and a failed add is what turns a nested sync for the same
     * door into a no-op.
     */
    private static final Set<BlockEntity> SYNCING = Collections.newSetFromMap(new IdentityHashMap<>());
    private record SyncedPose(Direction facing, int pose) {}
    /**
     * Last facing and pose that reached every loaded proxy of a controller. Keys are weak, so an
     * entry can go once its block entity is no longer referenced. A missing entry makes the next
     * sync visit every managed cell.
     */
    private static final Map<BlockEntity, SyncedPose> LAST_SYNC = new WeakHashMap<>();

    private SecurityDoor2Manager() {}

    private static final DoorFootprintCache<List<BlockPos>> FOOTPRINT_CACHE = new DoorFootprintCache<>();

    /**
     * World positions of the managed footprint, cached per controller and facing. The position is
     * made immutable before computing, and the list is copied into an unmodifiable one that
     * callers cannot change.
     */
    public static List<BlockPos> getFootprint(BlockPos controller, Direction facing) {
        return FOOTPRINT_CACHE.get(controller, facing, 0,
                () -> List.copyOf(computeFootprint(controller.m_7949_(), facing)));
    }

    private static List<BlockPos> computeFootprint(BlockPos controller, Direction facing) {
        // Each geometry offset is added to the controller; offset (1, 2, 0) from controller (10,
        // 64, 5) gives (11, 66, 5).
        return SecurityDoor2Geometry.managed(facing).stream().map(p -> controller.m_121955_(p)).toList();
    }

    /**
     * Returns pos itself when it holds the door block. Otherwise it asks MultiblockProxyHelper for
     * the controller stored under the "security_door2" type. Returns null if the state lookup
     * returns null.
     */
    public static BlockPos findController(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state == null) {
            return null;
        }
        if (state.m_60713_(ModBlocks.SECURITY_DOOR2.get())) {
            return pos;
        }
        return MultiblockProxyHelper.findStoredController(
                level,
                pos,
                "security_door2",
                ModBlocks.SECURITY_DOOR2.get());
    }

    /**
     * True only for a proxy entity of type security_door2 pointing at exactly this controller, so
     * proxies of another door or type are never treated as this door's.
     */
    private static boolean owns(BlockGetter level, BlockPos pos, BlockPos controller) {
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
                && proxy.isType("security_door2")
                && proxy.getControllerPos().equals(controller);
    }

    /**
     * Every cell in the pose's shape map must be inside build height, inside the world border and
     * in a loaded chunk, or the whole pose fails. The controller and this door's own proxies pass,
     * and any other block must be replaceable.
     */
    private static boolean canOccupy(Level level, BlockPos controller, Direction facing, int pose) {
        for (BlockPos offset : SecurityDoor2Geometry.shapes(facing, pose).keySet()) {
            BlockPos p = controller.m_121955_(offset);
            if (level.m_151570_(p)
                    || !level.m_6857_().m_61937_(p)
                    || !level.m_46805_(p)) {
                return false;
            }
            if (p.equals(controller) || owns(level, p, controller)) {
                continue;
            }
            if (!level.m_8055_(p).m_247087_()) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasValidPlacement(Level level, BlockPos controller, Direction facing) {
        return canOccupy(level, controller, facing, 0);
    }

    /**
     * A transition is allowed only when both pose 0 and pose 2 fit at this controller and facing.
     */
    public static boolean canTransition(Level level, BlockPos controller, Direction facing) {
        return canOccupy(level, controller, facing, 0) && canOccupy(level, controller, facing, 2);
    }

    /**
     * Placement is an ordinary sync, which reads facing and pose from the controller's own block
     * state.
     */
    public static void placeProxyBlocks(Level level, BlockPos controller, Direction facing) {
        syncProxiesForState(level, controller, false);
    }

    /**
     * Runs only on the server and only while the controller still holds the door block. It
     * reconciles proxies with the controller's current facing and proxy pose. Cells the current
     * pose no longer uses lose this door's proxy. Missing proxies are placed only over replaceable
     * blocks. Existing proxies get a block update only when their shape changed or no earlier pose
     * is on record.
     */
    public static void syncProxiesForState(Level level, BlockPos controller, boolean recessedPose) {
        if (level.m_5776_()
                || !level.m_8055_(controller).m_60713_(ModBlocks.SECURITY_DOOR2.get())) {
            return;
        }
        BlockEntity ownEntity = level.m_7702_(controller);
        // Without a block entity there is no key for SYNCING or LAST_SYNC, so nothing is done.
        if (ownEntity == null || !SYNCING.add(ownEntity)) {
            return;
        }

        try {
            BlockState ownState = level.m_8055_(controller);
            Direction facing = ownState.m_61143_((Property<Direction>) SecurityDoor2Block.FACING);
            int pose = SecurityDoor2Block.getProxyAnimation(ownState);
            Map<BlockPos, VoxelShape> currentShapes = SecurityDoor2Geometry.shapes(facing, pose);
            SyncedPose previous = LAST_SYNC.get(ownEntity);
            Map<BlockPos, VoxelShape> previousShapes = previous == null
                    ? Map.of()
                    : SecurityDoor2Geometry.shapes(previous.facing(), previous.pose());
            // Candidates are the current cells plus the previous pose's cells, or every managed
            // cell when there is no record, so proxies left over from an earlier pose are found
            // and removed.
            Set<BlockPos> candidates = new HashSet<>(currentShapes.keySet());
            if (previous == null) {
                candidates.addAll(SecurityDoor2Geometry.managed(facing));
            } else {
                candidates.addAll(previousShapes.keySet());
            }
            // Stays true only if every candidate chunk was loaded. Otherwise the pose is not
            // recorded, and the next sync scans all managed cells again.
            boolean synchronizedAllLoadedCells = true;
            for (BlockPos offset : candidates) {
                BlockPos p = controller.m_121955_(offset);
                if (p.equals(controller)) {
                    continue;
                }
                if (!level.m_46805_(p)) {
                    synchronizedAllLoadedCells = false;
                    continue;
                }
                boolean owned = owns(level, p, controller);
                // The current pose does not use this cell: a proxy is removed only if it belongs
                // to this door, and foreign blocks are never touched.
                if (!currentShapes.containsKey(offset)) {
                    if (owned) {
                        level.m_7471_(p, false);
                    }
                    continue;
                }
                if (!owned) {
                    // An obstructed cell is skipped without failing the rest of the sync.
                    if (!level.m_8055_(p).m_247087_()) {
                        continue;
                    }
                    // Flag 3 notifies neighbours and clients. The new proxy is then configured
                    // with the door type, its controller and its own offset.
                    level.m_7731_(p, ModBlocks.SECURITY_DOOR2_PROXY.get().m_49966_(), 3);
                    if (level.m_7702_(p) instanceof MultiblockProxyBlockEntity proxy) {
                        proxy.configure("security_door2", controller, offset);
                    }
                    // Ownership is checked again because configure runs only when the placed block
                    // has a proxy entity. The flag-2 update sends the configured proxy to clients.
                    if (owns(level, p, controller)) {
                        BlockState refreshed = level.m_8055_(p);
                        level.m_7260_(p, refreshed, refreshed, 2);
                    }
                    continue;
                }
                VoxelShape oldShape = previousShapes.get(offset);
                VoxelShape newShape = currentShapes.get(offset);
                // A proxy needs no refresh when the old and new shapes are the same instance, or
                // when joining them with NOT_SAME finds no differing volume. Without a previous
                // record, every owned proxy is refreshed.
                if (previous != null && oldShape != null && oldShape == newShape) {
                    continue;
                }
                if (previous != null && oldShape != null
                        && !Shapes.m_83157_(oldShape, newShape, BooleanOp.f_82687_)) {
                    continue;
                }
                BlockState refreshed = level.m_8055_(p);
                level.m_7260_(p, refreshed, refreshed, 3);
            }
            if (synchronizedAllLoadedCells) {
                LAST_SYNC.put(ownEntity, new SyncedPose(facing, pose));
            } else {
                LAST_SYNC.remove(ownEntity);
            }
        } finally {
            // Released even if a block operation throws, so the controller can sync again later.
            SYNCING.remove(ownEntity);
        }
    }

    /**
     * The controller's own cell is offset zero. A full block is used when the current pose has no
     * shape there.
     */
    public static VoxelShape getControllerSelectionShape(BlockState state) {
        return SecurityDoor2Geometry.shapes(
                        state.m_61143_((Property<Direction>) SecurityDoor2Block.FACING),
                        SecurityDoor2Block.getProxyAnimation(state))
                .getOrDefault(BlockPos.f_121853_, Shapes.m_83144_());
    }

    /**
     * The outline is the union of the pose-0 shape and the current pose's shape at this cell, so
     * it covers both. Cells without a door controller give an empty shape.
     */
    public static VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos controller = findController(level, pos);
        if (controller == null) {
            return Shapes.m_83040_();
        }
        BlockState state = level.m_8055_(controller);
        if (state == null || !state.m_60713_(ModBlocks.SECURITY_DOOR2.get())) {
            return Shapes.m_83040_();
        }
        BlockPos offset = pos.m_121996_(controller);
        Direction facing = state.m_61143_((Property<Direction>) SecurityDoor2Block.FACING);
        VoxelShape disabled = SecurityDoor2Geometry.shapes(facing, 0)
                .getOrDefault(offset, Shapes.m_83040_());
        VoxelShape open = SecurityDoor2Geometry.shapes(facing, SecurityDoor2Block.getProxyAnimation(state))
                .getOrDefault(offset, Shapes.m_83040_());
        return Shapes.m_83110_(disabled, open);
    }

    /**
     * Collision uses only the current pose's shape at this cell's offset from the controller.
     */
    public static VoxelShape getDoorCollisionShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos controller = findController(level, pos);
        if (controller == null) {
            return Shapes.m_83040_();
        }
        BlockState state = level.m_8055_(controller);
        if (state == null || !state.m_60713_(ModBlocks.SECURITY_DOOR2.get())) {
            return Shapes.m_83040_();
        }
        return SecurityDoor2Geometry.shapes(
                        state.m_61143_((Property<Direction>) SecurityDoor2Block.FACING),
                        SecurityDoor2Block.getProxyAnimation(state))
                .getOrDefault(pos.m_121996_(controller), Shapes.m_83040_());
    }

    /**
     * DoorNavigation decides passability from whether the proxy pose is 2 and from the cell's
     * current collision shape.
     */
    public static boolean isOpenAt(BlockGetter level, BlockPos pos) {
        BlockPos controller = findController(level, pos);
        if (controller == null) {
            return false;
        }
        BlockState state = level.m_8055_(controller);
        return state != null
                && DoorNavigation.isPassable(
                        SecurityDoor2Block.getProxyAnimation(state) == 2,
                        getDoorCollisionShapeAt(level, pos));
    }

    /**
     * Only ANIMATION values 0 and 2 accept a use. 0 passes true to triggerManual and 2 passes
     * false. Any other value is ignored.
     */
    public static void forwardUse(ServerLevel level, BlockPos pos) {
        BlockPos controller = findController(level, pos);
        if (controller == null) {
            return;
        }
        BlockState state = level.m_8055_(controller);
        int animation = state.m_61143_(SecurityDoor2Block.ANIMATION);
        if (animation != 0 && animation != 2) {
            return;
        }
        ((SecurityDoor2Block) state.m_60734_())
                .triggerManual(level, controller, state, animation == 0);
    }

    /**
     * Redstone changes are ignored while this controller is syncing, so placing proxies during a
     * sync cannot trigger the door again.
     */
    public static void forwardRedstone(ServerLevel level, BlockPos pos) {
        BlockPos controller = findController(level, pos);
        if (controller != null && !SYNCING.contains(level.m_7702_(controller))) {
            ((SecurityDoor2Block) level.m_8055_(controller).m_60734_())
                    .handleRedstoneUpdate(level, controller, level.m_8055_(controller));
        }
    }

    /**
     * The door counts as powered if the controller or a proxy it owns in the footprint receives a
     * signal. Foreign blocks inside the footprint are ignored.
     */
    public static boolean isAnyPartPowered(Level level, BlockPos controller) {
        Direction facing = level.m_8055_(controller).m_61143_((Property<Direction>) SecurityDoor2Block.FACING);
        for (BlockPos p : getFootprint(controller, facing)) {
            if ((p.equals(controller) || owns(level, p, controller))
                    && level.m_276867_(p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only loaded cells holding this door's proxies are removed. Unloaded cells, foreign blocks
     * and the controller are left alone.
     */
    public static void removeProxies(Level level, BlockPos controller, Direction facing) {
        if (level.m_5776_()) {
            return;
        }
        for (BlockPos p : getFootprint(controller, facing)) {
            if (!p.equals(controller)
                    && level.m_46805_(p)
                    && owns(level, p, controller)) {
                level.m_7471_(p, false);
            }
        }
    }

    public static void breakWholeDoor(Level level, BlockPos pos, Player player) {
        // Players in creative mode get no drop.
        removeWholeDoor(level, pos, !player.m_7500_());
    }

    public static void explodeWholeDoor(Level level, BlockPos pos) {
        // Explosion removal never drops the item through this path.
        removeWholeDoor(level, pos, false);
    }

    private static void removeWholeDoor(Level level, BlockPos pos, boolean drop) {
        BlockPos controller = findController(level, pos);
        if (controller == null || level.m_5776_()) {
            return;
        }
        // Facing is read before the controller is removed, while its state still holds the door
        // block.
        Direction facing = level.m_8055_(controller)
                .m_61143_((Property<Direction>) SecurityDoor2Block.FACING);
        level.m_7471_(controller, false);
        removeProxies(level, controller, facing);
        if (drop) {
            // One door item drops at the controller position.
            Block.m_49840_(level, controller, getCloneStack());
        }
    }

    public static ItemStack getCloneStack() {
        return new ItemStack(ModBlocks.SECURITY_DOOR2_ITEM.get());
    }
}
