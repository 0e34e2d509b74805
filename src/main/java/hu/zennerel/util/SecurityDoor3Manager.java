/*
 * Keeps a door made of one controller block and many proxy blocks consistent, using offsets and
 * shapes from SecurityDoor3Geometry keyed by facing, pose and mount. syncProxiesForState compares
 * the proxy shapes of the current pose with those recorded in LAST_SYNC, then places, removes or
 * refreshes proxies to match, while SYNCING stops a second sync of the same block entity from
 * starting mid-run. The query and event methods called from proxy positions first resolve the
 * controller with findController and then read its block state. The methods that change blocks
 * return early when level.m_5776_() is true.
 */
package hu.zennerel.util;

import hu.zennerel.block.SecurityDoor3Block;
import hu.zennerel.block.SecurityDoor3ProxyBlock;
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
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Runtime multiblock coordination for the MTD.
 */
public final class SecurityDoor3Manager {
    /**
     * Block entities with a sync in progress, compared by identity; syncProxiesForState adds on
     * entry and removes in its finally block, so a nested call for the same entity returns at once
     * and forwardRedstone ignores updates arriving during that sync.
     */
    private static final Set<BlockEntity> SYNCING =
            Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Facing, pose and mount recorded after a complete sync, so the next sync knows which offsets
     * the previous pose covered.
     */
    private record SyncedPose(Direction facing, int pose, Direction mount) {}

    /**
     * Last completed pose per controller block entity; the weak keys do not keep a block entity
     * alive.
     */
    private static final Map<BlockEntity, SyncedPose> LAST_SYNC =
            new WeakHashMap<>();

    private SecurityDoor3Manager() {}

    /**
     * Footprint lists looked up by origin, facing and mount ordinal, built by the supplier only
     * when the cache calls it.
     */
    private static final DoorFootprintCache<List<BlockPos>> POSITION_CACHE =
            new DoorFootprintCache<>();

    /**
     * The supplier wraps the result in List.copyOf, so the list handed back cannot be modified by
     * callers.
     */
    public static List<BlockPos> getFootprint(BlockPos origin, Direction facing, Direction mount) {
        return POSITION_CACHE.get(origin, facing, mount.ordinal(), () ->
                List.copyOf(createCached_getFootprint(origin.m_7949_(), facing, mount)));
    }

    private static List<BlockPos> createCached_getFootprint(BlockPos origin, Direction facing, Direction mount) {
        return SecurityDoor3Geometry.managed(facing, mount)
                .stream().map(origin::m_121955_).toList();
    }

    /** Offset of the legacy tip position, included when syncing and removing proxies. */
    private static BlockPos legacyTip(Direction mount) {
        // Built from BlockPos.f_121853_ with mount and a distance of 7; because sync and removal
        // add it to their position sets, a proxy owned by this door at that offset is removed
        // whenever the active pose does not use it.
        return BlockPos.f_121853_.m_5484_(mount, 7);
    }

    /**
     * Returns pos itself when it holds the controller block; otherwise the controller stored under
     * the securitydoor3 type is looked up, and callers treat null as no door.
     */
    public static BlockPos findController(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state == null) return null;
        if (state.m_60713_(ModBlocks.SECURITY_DOOR3.get())) return pos;

        return MultiblockProxyHelper.findStoredController(
                level, pos, "securitydoor3", ModBlocks.SECURITY_DOOR3.get());
    }

    /**
     * Ownership needs a securitydoor3 proxy pointing at exactly this origin, so a proxy belonging
     * to a neighbouring door is not treated as owned.
     */
    private static boolean owns(BlockGetter level, BlockPos pos, BlockPos origin) {
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
                && proxy.isType("securitydoor3") && proxy.getControllerPos().equals(origin);
    }

    /**
     * Any position of the pose that fails the height, border or loaded check rejects the whole
     * pose; the origin and positions this door already owns are accepted, and any other block must
     * pass m_247087_.
     */
    private static boolean canOccupy(Level level, BlockPos origin, Direction facing,
                                     int state, Direction mount) {
        for (BlockPos offset : SecurityDoor3Geometry.shapes(facing, state, mount).keySet()) {
            BlockPos pos = origin.m_121955_(offset);
            if (level.m_151570_(pos) || !level.m_6857_().m_61937_(pos)
                    || !level.m_46805_(pos)) {
                return false;
            }
            if (pos.equals(origin) || owns(level, pos, origin)) continue;
            if (!level.m_8055_(pos).m_247087_()) return false;
        }
        return true;
    }

    public static boolean hasValidPlacement(Level level, BlockPos origin, Direction facing, Direction mount) {
        return canOccupy(level, origin, facing, 0, mount);
    }

    /**
     * Both pose 0 and pose 60 must fit, so a transition is refused when either end pose is
     * blocked.
     */
    public static boolean canTransition(Level level, BlockPos origin,
                                        Direction facing, Direction mount) {
        return canOccupy(level, origin, facing, 0, mount)
                && canOccupy(level, origin, facing, 60, mount);
    }

    public static void placeProxyBlocks(Level level, BlockPos origin, Direction facing) {
        syncProxiesForState(level, origin, false);
    }

    public static void syncProxiesForState(Level level, BlockPos origin, boolean open) {
        // The controller block must still be at origin, otherwise there is nothing to sync
        // against.
        if (level.m_5776_()
                || !level.m_8055_(origin).m_60713_(ModBlocks.SECURITY_DOOR3.get())) return;
        BlockEntity entity = level.m_7702_(origin);
        // A missing block entity, or one already in SYNCING, ends the call before any block is
        // changed.
        if (entity == null || !SYNCING.add(entity)) return;
        try {
            BlockState controller = level.m_8055_(origin);
            Direction facing = controller.m_61143_(SecurityDoor3Block.FACING);
            int pose = SecurityDoor3Block
                    .getProxyAnimation(controller);
            Direction mount = SecurityDoor3Block.getMountDirection(controller);
            boolean rainBlocking = DoorPrecipitation.blocksRain(controller);
            // active holds the offsets the proxies must cover now; old holds those of the last
            // recorded pose, or is empty on the first sync.
            Map<BlockPos, VoxelShape> active =
                    SecurityDoor3Geometry.proxyShapes(facing, pose, mount);
            SyncedPose previous = LAST_SYNC.get(entity);
            Map<BlockPos, VoxelShape> old = previous == null ? Map.of()
                    : SecurityDoor3Geometry.proxyShapes(
                    previous.facing(), previous.pose(), previous.mount());

            // The set joins new offsets, the legacy tip and either every managed offset on a first
            // sync or the previous pose's offsets, so proxies left over from the old pose are
            // reached for removal.
            Set<BlockPos> positions = new HashSet<>(active.keySet());
            positions.add(legacyTip(mount));
            if (previous == null) {
                positions.addAll(SecurityDoor3Geometry.managed(facing, mount));
            } else {
                positions.addAll(old.keySet());
            }
            boolean complete = true;

            for (BlockPos offset : positions) {
                BlockPos pos = origin.m_121955_(offset);
                if (pos.equals(origin)) continue;
                // An unloaded position marks the sync incomplete; LAST_SYNC is then cleared, so
                // the next call treats it as a first sync and scans every managed offset again.
                if (!level.m_46805_(pos)) {
                    complete = false;
                    continue;
                }

                boolean owned = owns(level, pos, origin);
                // Offsets outside the new pose lose their proxy, but only when this door owns it.
                if (!active.containsKey(offset)) {
                    if (owned) level.m_7471_(pos, false);
                    continue;
                }
                if (!owned) {
                    // A block failing m_247087_ is left in place and that offset simply gets no
                    // proxy; otherwise a proxy is placed with the controller's current rain flag.
                    if (!level.m_8055_(pos).m_247087_()) continue;
                    level.m_7731_(pos, ModBlocks.SECURITY_DOOR3_PROXY.get().m_49966_()
                            .m_61124_(SecurityDoor3ProxyBlock.RAIN_BLOCKING, rainBlocking), 3);
                    if (level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy) {
                        proxy.configure("securitydoor3", origin, offset);
                    }
                    // The second update is sent only after the placed proxy is confirmed as owned
                    // by this origin.
                    if (owns(level, pos, origin)) {
                        BlockState state = level.m_8055_(pos);
                        level.m_7260_(pos, state, state, 2);
                    }
                    continue;
                }
                VoxelShape oldShape = old.get(offset);
                VoxelShape newShape = active.get(offset);
                setProxyRainBlocking(level, pos, rainBlocking);
                // Since && binds tighter than ||, an existing proxy is updated when there is no
                // previous record, when its offset is new, or when the two shapes are different
                // objects and Shapes.m_83157_ with BooleanOp.f_82687_ returns true; the same shape
                // object skips the update.
                boolean changed = previous == null || oldShape == null
                        || oldShape != newShape
                        && Shapes.m_83157_(oldShape, newShape, BooleanOp.f_82687_);
                if (changed) {
                    BlockState state = level.m_8055_(pos);
                    level.m_7260_(pos, state, state, 3);
                }
            }
            // Only a sync that reached every position becomes the baseline for the next diff.
            if (complete) {
                LAST_SYNC.put(entity, new SyncedPose(facing, pose, mount));
            } else {
                LAST_SYNC.remove(entity);
            }
        } finally {
            // Removal sits in finally so an exception during the sync cannot leave the entity
            // blocked in SYNCING.
            SYNCING.remove(entity);
        }
    }

    /** Keeps one proxy voxel's rain flag aligned with the controller. */
    public static void refreshProxyRain(ServerLevel level, BlockPos pos, BlockPos origin) {
        // Does nothing unless both positions are loaded and pos holds a proxy owned by origin; a
        // controller of another block class is ignored.
        if (!level.m_46805_(pos) || !level.m_46805_(origin) || !owns(level, pos, origin)) return;
        BlockState controller = level.m_8055_(origin);
        if (controller.m_60734_() instanceof SecurityDoor3Block) {
            setProxyRainBlocking(level, pos, DoorPrecipitation.blocksRain(controller));
        }
    }

    private static void setProxyRainBlocking(Level level, BlockPos pos, boolean blocking) {
        BlockState state = level.m_8055_(pos);
        // The state is written, with flag 2, only when the stored flag differs, which avoids
        // redundant block updates.
        if (state.m_60734_() instanceof SecurityDoor3ProxyBlock && state.m_61143_(
                SecurityDoor3ProxyBlock.RAIN_BLOCKING) != blocking) {
            level.m_7731_(pos, state.m_61124_(
                    SecurityDoor3ProxyBlock.RAIN_BLOCKING, blocking), 2);
        }
    }

    /** Shape of the controller's own voxel in the current pose. */
    public static VoxelShape getControllerSelectionShape(BlockState state) {
        // Falls back to Shapes.m_83144_() when the geometry has no entry for the controller's zero
        // offset.
        return SecurityDoor3Geometry.shapes(state.m_61143_(SecurityDoor3Block.FACING),
                SecurityDoor3Block.getProxyAnimation(state),
                SecurityDoor3Block.getMountDirection(state))
                .getOrDefault(BlockPos.f_121853_, Shapes.m_83144_());
    }

    /** Returns the selection shape of the door part at the given position. */
    public static VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos) {
        // Returns Shapes.m_83040_() when no controller is found or origin no longer holds the
        // controller block; otherwise the offset of pos from origin selects the part.
        BlockPos origin = findController(level, pos);
        if (origin == null) return Shapes.m_83040_();
        BlockState state = level.m_8055_(origin);
        if (state == null || !state.m_60713_(ModBlocks.SECURITY_DOOR3.get())) return Shapes.m_83040_();
        BlockPos offset = pos.m_121996_(origin);
        Direction facing = state.m_61143_(SecurityDoor3Block.FACING);
        return SecurityDoor3Geometry.selection(facing,
                SecurityDoor3Block.getProxyAnimation(state),
                SecurityDoor3Block.getMountDirection(state), offset);
    }

    public static VoxelShape getDoorCollisionShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos origin = findController(level, pos);
        if (origin == null) return Shapes.m_83040_();
        BlockState state = level.m_8055_(origin);
        if (state == null || !state.m_60713_(ModBlocks.SECURITY_DOOR3.get())) return Shapes.m_83040_();
        // Same lookup as for selection, but by offset in the full shape map, defaulting to
        // Shapes.m_83040_() for offsets the pose does not use.
        return SecurityDoor3Geometry.shapes(state.m_61143_(SecurityDoor3Block.FACING),
                        SecurityDoor3Block.getProxyAnimation(state),
                        SecurityDoor3Block.getMountDirection(state))
                .getOrDefault(pos.m_121996_(origin), Shapes.m_83040_());
    }

    /** Whether the door part at the given position is passable for navigation. */
    public static boolean isOpenAt(BlockGetter level, BlockPos pos) {
        BlockPos origin = findController(level, pos);
        if (origin == null) return false;
        BlockState state = level.m_8055_(origin);
        // No controller means not passable; otherwise DoorNavigation receives whether the pose
        // equals 60 and the part's collision shape.
        return state != null
                && DoorNavigation.isPassable(
                SecurityDoor3Block.getProxyAnimation(state) == 60,
                getDoorCollisionShapeAt(level, pos));
    }

    public static void forwardUse(ServerLevel level, BlockPos pos) {
        BlockPos origin = findController(level, pos);
        if (origin == null) return;
        BlockState state = level.m_8055_(origin);
        int animation = state.m_61143_(SecurityDoor3Block.ANIMATION);
        // Only ANIMATION values 0 and 2 trigger a manual toggle, with true passed for 0; any other
        // value leaves the door untouched.
        if (animation == 0 || animation == 2) {
            ((SecurityDoor3Block) state.m_60734_()).triggerManual(level, origin, state, animation == 0);
        }
    }

    public static void forwardRedstone(ServerLevel level, BlockPos pos) {
        BlockPos origin = findController(level, pos);
        // Redstone updates for a controller whose block entity is in SYNCING are dropped, so proxy
        // changes made during a sync do not re-enter redstone handling.
        if (origin != null && !SYNCING.contains(level.m_7702_(origin))) {
            ((SecurityDoor3Block) level.m_8055_(origin).m_60734_())
                    .handleRedstoneUpdate(level, origin, level.m_8055_(origin));
        }
    }

    /** True if any loaded footprint position receives a redstone signal. */
    public static boolean isAnyPartPowered(Level level, BlockPos origin) {
        for (BlockPos pos : getFootprint(origin, level.m_8055_(origin).m_61143_(
                SecurityDoor3Block.FACING), SecurityDoor3Block.getMountDirection(level.m_8055_(origin)))) {
            // Unloaded positions are skipped rather than queried.
            if (level.m_46805_(pos) && level.m_276867_(pos)) return true;
        }
        return false;
    }

    public static void removeProxies(Level level, BlockPos origin, Direction facing, Direction mount) {
        if (level.m_5776_()) return;
        // The set removes the duplicate when the legacy tip already lies in the footprint.
        Set<BlockPos> positions = new HashSet<>(getFootprint(origin, facing, mount));
        positions.add(origin.m_121955_(legacyTip(mount)));
        for (BlockPos pos : positions) {
            // The origin, unloaded positions and positions owned by another door are all left
            // alone.
            if (!pos.equals(origin) && level.m_46805_(pos) && owns(level, pos, origin)) {
                level.m_7471_(pos, false);
            }
        }
    }

    public static void breakWholeDoor(Level level, BlockPos pos, Player player) {
        // An item drops only when player.m_7500_() is false.
        removeWholeDoor(level, pos, !player.m_7500_());
    }

    public static void explodeWholeDoor(Level level, BlockPos pos) {
        removeWholeDoor(level, pos, false);
    }

    private static void removeWholeDoor(Level level, BlockPos pos, boolean drop) {
        BlockPos origin = findController(level, pos);
        if (origin == null || level.m_5776_()) return;
        // Facing and mount are read before m_7471_ runs on origin, because removeProxies needs
        // them and they come from the controller's state.
        Direction facing = level.m_8055_(origin).m_61143_(SecurityDoor3Block.FACING);
        Direction mount = SecurityDoor3Block.getMountDirection(level.m_8055_(origin));
        level.m_7471_(origin, false);
        removeProxies(level, origin, facing, mount);
        // One door item drops at the controller position, whichever part was hit.
        if (drop) Block.m_49840_(level, origin, getCloneStack());
    }

    public static ItemStack getCloneStack() {
        return new ItemStack(ModBlocks.SECURITY_DOOR3_ITEM.get());
    }
}
