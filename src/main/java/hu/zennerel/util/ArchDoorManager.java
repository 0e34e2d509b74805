/*
 * Runs a multi-block arch door: a controller block at the origin plus proxy blocks at the offsets
 * ArchDoorGeometry gives for the door's facing and pose. syncProxiesForState diffs the last
 * applied frame against the current one to add, remove or refresh proxies, and it records the
 * applied pose per controller block entity. Shape and state queries from any cell first resolve
 * the controller with findController, then read the geometry by offset from the origin. Use,
 * redstone and breaking are forwarded to the controller or applied across the whole door.
 */
package hu.zennerel.util;

import hu.zennerel.block.ArchDoorBlock;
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

public final class ArchDoorManager {
    // Controllers whose proxies are being synced right now; guards against re-entrant updates.
    private static final Set<BlockEntity> SYNCING = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Holds the facing and pose last applied to every proxy of a controller. There is no record if
     * the controller was never synced or the last sync skipped a cell, and then the next sync
     * rescans the full managed set.
     */
    private record SyncedPose(Direction facing, int pose) {}
    private static final Map<BlockEntity, SyncedPose> LAST_SYNC = new WeakHashMap<>();

    private ArchDoorManager() {
    }

    private static final DoorFootprintCache<List<BlockPos>> FOOTPRINT_CACHE = new DoorFootprintCache<>();

    public static List<BlockPos> getFootprint(BlockPos origin, Direction facing) {
        // The supplier builds an immutable list of every managed offset, from both frames, added
        // to the origin.
        return FOOTPRINT_CACHE.get(origin, facing, 0,
                () -> List.copyOf(createCached_getFootprint(origin.m_7949_(), facing)));
    }

    private static List<BlockPos> createCached_getFootprint(BlockPos origin, Direction facing) {
        return ArchDoorGeometry.managed(facing).stream().map(origin::m_121955_).toList();
    }

    public static BlockPos findController(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state == null) return null;
        // A controller position resolves to itself; any other position is looked up as an
        // "arch_door" proxy of an ARCH_DOOR controller, and callers treat null as no door.
        if (state.m_60713_(ModBlocks.ARCH_DOOR.get())) return pos;
        return MultiblockProxyHelper.findStoredController(level, pos, "arch_door",
                ModBlocks.ARCH_DOOR.get());
    }

    private static boolean owns(BlockGetter level, BlockPos pos, BlockPos origin) {
        // Ownership requires the exact origin, so a proxy belonging to a neighbouring arch door
        // never counts as this door's.
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity he
                && he.isType("arch_door") && he.getControllerPos().equals(origin);
    }

    private static boolean canOccupy(Level level, BlockPos origin, Direction facing, int state) {
        for (BlockPos offset : ArchDoorGeometry.shapes(facing, state).keySet()) {
            BlockPos pos = origin.m_121955_(offset);
            // One cell failing these level checks, or holding a foreign block that fails
            // m_247087_, rejects the whole frame; the origin and this door's own proxies always
            // pass the second test.
            if (level.m_151570_(pos) || !level.m_6857_().m_61937_(pos) || !level.m_46805_(pos))
                return false;
            if (!pos.equals(origin) && !owns(level, pos, origin)
                    && !level.m_8055_(pos).m_247087_())
                return false;
        }
        return true;
    }

    public static boolean hasValidPlacement(Level level, BlockPos origin, Direction facing) {
        return canOccupy(level, origin, facing, 0);
    }

    public static boolean canTransition(Level level, BlockPos origin, Direction facing) {
        // Both the closed and the opened frame must fit, and either one failing blocks the move.
        return canOccupy(level, origin, facing, 0) && canOccupy(level, origin, facing, 2);
    }

    public static void placeProxyBlocks(Level level, BlockPos origin, Direction facing) {
        syncProxiesForState(level, origin, false);
    }

    public static void syncProxiesForState(Level level, BlockPos origin, boolean open) {
        if (level.m_5776_()) {
            return;
        }
        if (!level.m_8055_(origin).m_60713_(ModBlocks.ARCH_DOOR.get())) {
            return;
        }
        BlockEntity entity = level.m_7702_(origin);
        // A failed add means this controller is already being synced further up the stack, so the
        // nested call returns at once.
        if (entity == null || !SYNCING.add(entity)) {
            return;
        }
        try {
            BlockState source = level.m_8055_(origin);
            Direction facing = source.m_61143_(ArchDoorBlock.FACING);
            int pose = ArchDoorBlock.getProxyAnimation(source);
            Map<BlockPos, VoxelShape> nextShapes = ArchDoorGeometry.shapes(facing, pose);
            SyncedPose last = LAST_SYNC.get(entity);
            Map<BlockPos, VoxelShape> previousShapes = last == null
                    ? Map.of()
                    : ArchDoorGeometry.shapes(last.facing(), last.pose());

            Set<BlockPos> offsets = new HashSet<>(nextShapes.keySet());
            // The offsets visited are the next frame plus whatever the last synced frame used, so
            // cells it no longer needs are cleared. With no record, every managed offset is
            // scanned to catch stale proxies. For example, going from opened to closed visits the
            // opened keys, and those absent from closed lose their proxy.
            if (last == null) {
                offsets.addAll(ArchDoorGeometry.managed(facing));
            } else {
                offsets.addAll(previousShapes.keySet());
            }
            boolean complete = true;
            for (BlockPos offset : offsets) {
                BlockPos pos = origin.m_121955_(offset);
                if (pos.equals(origin)) continue;

                // A cell failing m_46805_ is skipped and marks the sync incomplete, so no pose is
                // recorded and the next call rescans everything.
                if (!level.m_46805_(pos)) {
                    complete = false;
                    continue;
                }
                boolean managed = owns(level, pos, origin);
                // For a cell the next frame does not use, this door's proxy goes through m_7471_
                // and any other block is left alone.
                if (!nextShapes.containsKey(offset)) {
                    if (managed) {
                        level.m_7471_(pos, false);
                    }
                    continue;
                }
                if (!managed) {
                    // A foreign block that fails m_247087_ stays in place, and the cell simply has
                    // no proxy.
                    if (!level.m_8055_(pos).m_247087_()) continue;
                    level.m_7731_(pos, ModBlocks.ARCH_DOOR_PROXY.get().m_49966_(), 3);
                    BlockEntity created = level.m_7702_(pos);
                    if (created instanceof MultiblockProxyBlockEntity proxy) {
                        // Ties the new proxy to this controller and its offset, which owns()
                        // checks on every later pass.
                        proxy.configure("arch_door", origin, offset);
                    }
                    if (owns(level, pos, origin)) {
                        BlockState installed = level.m_8055_(pos);
                        level.m_7260_(pos, installed, installed, Block.UPDATE_CLIENTS);
                    }
                } else {
                    VoxelShape previous = previousShapes.get(offset);
                    VoxelShape next = nextShapes.get(offset);
                    // A cell is refreshed only when its shape changed: on the first sync, for a
                    // cell new to the previous frame, or when two distinct shape objects give true
                    // from m_83157_ with f_82687_. The identity check skips that comparison when
                    // both frames share one shape object.
                    boolean changed = last == null || previous == null
                            || (previous != next
                                && Shapes.m_83157_(previous, next, BooleanOp.f_82687_));
                    if (changed) {
                        BlockState installed = level.m_8055_(pos);
                        level.m_7260_(pos, installed, installed,
                                Block.UPDATE_CLIENTS | Block.UPDATE_ALL);
                    }
                }
            }
            // The pose is recorded only when every cell was reachable; otherwise the record is
            // dropped so the next sync starts from the full managed set.
            if (complete) {
                LAST_SYNC.put(entity, new SyncedPose(facing, pose));
            } else {
                LAST_SYNC.remove(entity);
            }
        } finally {
            // The entity is released in finally, so an exception cannot lock this controller out
            // of later syncs.
            SYNCING.remove(entity);
        }
    }

    public static VoxelShape getControllerSelectionShape(BlockState state) {
        // Reads the controller's own cell from the current frame, falling back to
        // Shapes.m_83144_() when the frame has no entry for it.
        return ArchDoorGeometry.shapes(state.m_61143_(ArchDoorBlock.FACING),
                        ArchDoorBlock.getProxyAnimation(state))
                .getOrDefault(net.minecraft.core.BlockPos.f_121853_, Shapes.m_83144_());
    }

    public static VoxelShape getDoorShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos origin = findController(level, pos);
        if (origin == null) {
            return Shapes.m_83040_();
        }
        BlockState state = level.m_8055_(origin);
        if (state == null || !state.m_60713_(ModBlocks.ARCH_DOOR.get())) {
            return Shapes.m_83040_();
        }
        BlockPos offset = pos.m_121996_(origin);

        Direction facing = state.m_61143_(ArchDoorBlock.FACING);
        // Selection uses the merged open-pose map, so an open door's selection at a cell also
        // includes the closed frame's piece there, while the collision shape below reads only the
        // current frame.
        return ArchDoorGeometry.selection(facing,
                ArchDoorBlock.getProxyAnimation(state), offset);
    }

    public static VoxelShape getDoorCollisionShapeAt(BlockGetter level, BlockPos pos) {
        BlockPos origin = findController(level, pos);
        if (origin == null) {
            return Shapes.m_83040_();
        }
        BlockState state = level.m_8055_(origin);
        if (state == null || !state.m_60713_(ModBlocks.ARCH_DOOR.get())) {
            return Shapes.m_83040_();
        }
        return ArchDoorGeometry.shapes(state.m_61143_(ArchDoorBlock.FACING),
                        ArchDoorBlock.getProxyAnimation(state))
                .getOrDefault(pos.m_121996_(origin), Shapes.m_83040_());
    }

    public static boolean isOpenAt(BlockGetter level, BlockPos pos) {
        BlockPos origin = findController(level, pos);
        if (origin == null) {
            return false;
        }
        BlockState state = level.m_8055_(origin);
        // Hands DoorNavigation.isPassable whether the pose is 2, together with this cell's
        // collision shape.
        return state != null && DoorNavigation.isPassable(
                ArchDoorBlock.getProxyAnimation(state) == 2, getDoorCollisionShapeAt(level, pos));
    }

    public static void forwardUse(ServerLevel level, BlockPos pos) {
        BlockPos origin = findController(level, pos);
        if (origin == null) {
            return;
        }
        BlockState state = level.m_8055_(origin);
        int animation = state.m_61143_(ArchDoorBlock.ANIMATION);
        // Only animation values 0 and 2 trigger the door; other values are ignored. The flag is
        // true when the value is 0.
        if (animation == 0 || animation == 2) {
            ((ArchDoorBlock) state.m_60734_()).triggerManual(level, origin, state, animation == 0);
        }
    }

    public static void forwardRedstone(ServerLevel level, BlockPos pos) {
        BlockPos origin = findController(level, pos);
        // Calls arriving while this controller is syncing its proxies are dropped, so they never
        // reach handleRedstoneUpdate mid-sync.
        if (origin != null && !SYNCING.contains(level.m_7702_(origin))) {
            ((ArchDoorBlock) level.m_8055_(origin).m_60734_()).handleRedstoneUpdate(level, origin, level.m_8055_(origin));
        }
    }

    public static boolean isAnyPartPowered(Level level, BlockPos origin) {
        Direction facing = level.m_8055_(origin).m_61143_(ArchDoorBlock.FACING);
        return getFootprint(origin, facing).stream()
                .filter(pos -> pos.equals(origin) || owns(level, pos, origin))
                .anyMatch(level::m_276867_);
    }

    public static void removeProxies(Level level, BlockPos origin, Direction facing) {
        if (level.m_5776_()) {
            return;
        }
        for (BlockPos pos : getFootprint(origin, facing)) {
            // Only this door's proxies are touched; the controller and any cells failing m_46805_
            // are skipped.
            if (pos.equals(origin) || !level.m_46805_(pos)) continue;
            if (owns(level, pos, origin)) level.m_7471_(pos, false);
        }
    }

    public static void breakWholeDoor(Level level, BlockPos pos, Player player) {
        removeWholeDoor(level, pos, !player.m_7500_());
    }

    public static void explodeWholeDoor(Level level, BlockPos pos) {
        removeWholeDoor(level, pos, false);
    }

    private static void removeWholeDoor(Level level, BlockPos pos, boolean drop) {
        BlockPos origin = findController(level, pos);
        if (origin == null || level.m_5776_()) return;
        // Facing is read before m_7471_ runs on the origin, because removeProxies needs it
        // afterwards.
        Direction facing = level.m_8055_(origin).m_61143_(ArchDoorBlock.FACING);
        level.m_7471_(origin, false);
        removeProxies(level, origin, facing);
        if (drop) Block.m_49840_(level, origin, getCloneStack());
    }

    public static ItemStack getCloneStack() {
        return new ItemStack(ModBlocks.ARCH_DOOR_ITEM.get());
    }
}
