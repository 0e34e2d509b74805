/*
 * Finds the contact bands between one third-variant door block entity and its neighboring row
 * members, caching per entity so work repeats only when something relevant changes. find refreshes
 * the topology when the tick value, the row group or the placement differs from the last check. It
 * then recomputes contacts only when one of these has changed: the topology revision, the model's
 * bone Y positions, the pose or animation properties, or any neighbor's block state. Results come
 * from SecurityDoor3EdgeAlignment.contact as immutable lists, and later calls return the same list
 * while nothing is dirty.
 */
package hu.zennerel.renderer;

import hu.zennerel.block.SecurityDoor3Block;
import hu.zennerel.blockentity.SecurityDoor3BlockEntity;
import hu.zennerel.util.SecurityDoor3RowManager;
import hu.zennerel.util.SecurityDoor3Rows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.cache.object.GeoBone;

final class SecurityDoor3EdgeConnections {
    /**
     * Weak keys let a cache entry disappear once its block entity is no longer referenced
     * elsewhere.
     */
    private static final Map<SecurityDoor3BlockEntity, Entry> CACHE = new WeakHashMap<>();

    private static final class Entry {
        final SecurityDoor3TopologyCache topology = new SecurityDoor3TopologyCache();
        final Map<String, Float> offsets = new HashMap<>();
        SecurityDoor3Rows.Member self;
        GeoBone root;
        SecurityDoor3JointProfile.Span own;
        /**
         * The Long.MIN_VALUE starting values force a topology refresh and a recomputation on the
         * first call.
         */
        long checkedTick = Long.MIN_VALUE;
        long appliedRevision = Long.MIN_VALUE;
        UUID checkedGroup;
        int pose = -1;
        int animation = -1;
        BlockState[] states = new BlockState[0];
        List<SecurityDoor3EdgeAlignment.Contact> contacts = List.of();
    }

    /**
     * Records each bone's Y position by name across the whole bone tree and reports whether any
     * value is new or differs; Float.compare treats NaN as equal to itself and separates 0.0 from
     * -0.0.
     */
    private static boolean offsets(GeoBone bone, Map<String, Float> result) {
        float value = bone.getPosY();
        Float old = result.get(bone.getName());
        boolean changed = old == null || Float.compare(old, value) != 0;
        if (changed) result.put(bone.getName(), value);
        // The |= keeps walking every child even after a change is found, so the map is fully
        // updated.
        for (GeoBone child : bone.getChildBones()) changed |= offsets(child, result);
        return changed;
    }

    static List<SecurityDoor3EdgeAlignment.Contact> find(SecurityDoor3BlockEntity entity, GeoBone root) {
        Level level = entity.m_58904_();
        // With no level there is nothing to inspect, and no cache entry is created.
        if (level == null) return List.of();
        BlockState state = entity.m_58900_();
        BlockPos pos = entity.m_58899_();
        Entry entry = CACHE.computeIfAbsent(entity, e -> new Entry());

        Direction facing = state.m_61143_(SecurityDoor3Block.FACING);
        Direction mount = SecurityDoor3Block.getMountDirection(state);
        // The member is rebuilt only when facing or mount changes; the stored position is not
        // compared.
        boolean moved = entry.self == null || entry.self.facing() != facing || entry.self.mount() != mount;
        if (moved) entry.self = new SecurityDoor3Rows.Member(pos, facing, mount);

        long tick = level.m_46467_();
        UUID group = entity.getRowGroup();
        if (moved || tick != entry.checkedTick || !Objects.equals(group, entry.checkedGroup)) {
            entry.topology.refresh(tick, entry.self, group, neighborPos -> {
                // The lookup returns null where m_46805_ is false or the block is not a
                // third-variant door; it attaches the neighbor's row group only when its block
                // entity has the matching type.
                if (!level.m_46805_(neighborPos)) return null;
                BlockState candidate = level.m_8055_(neighborPos);
                if (!(candidate.m_60734_() instanceof SecurityDoor3Block)) return null;
                SecurityDoor3Rows.Member member = new SecurityDoor3Rows.Member(neighborPos,
                        candidate.m_61143_(SecurityDoor3Block.FACING), SecurityDoor3Block.getMountDirection(candidate));
                BlockEntity blockEntity = level.m_7702_(neighborPos);
                return new SecurityDoor3TopologyCache.Neighbor(blockEntity, member,
                        blockEntity instanceof SecurityDoor3BlockEntity other ? other.getRowGroup() : null);
            }, () -> SecurityDoor3RowManager.inspectMembers(level, pos));
            entry.checkedTick = tick;
            entry.checkedGroup = group;
        }

        List<SecurityDoor3Rows.Member> neighbors = entry.topology.neighbors();
        // Resetting appliedRevision makes the next non-empty neighbor list count as dirty, unless
        // the topology revision itself equals Long.MIN_VALUE.
        if (neighbors.isEmpty()) {
            entry.contacts = List.of();
            entry.appliedRevision = Long.MIN_VALUE;
            return entry.contacts;
        }

        boolean dirty = entry.appliedRevision != entry.topology.revision();
        // A different root bone means the old offsets describe another model, so they and the
        // derived bounds are discarded.
        if (entry.root != root) {
            entry.root = root;
            entry.offsets.clear();
            entry.own = null;
        }
        boolean changed = offsets(root, entry.offsets);
        SecurityDoor3JointProfile profile = SecurityDoor3JointProfile.MODEL;
        // Own bounds are derived from the recorded bone offsets and are recomputed only when one
        // of them moved.
        if (changed || entry.own == null) {
            entry.own = profile.surfaceBounds(entry.offsets);
            dirty = true;
        }
        int pose = state.m_61143_(SecurityDoor3Block.POSE);
        int animation = state.m_61143_(SecurityDoor3Block.ANIMATION);
        dirty |= entry.pose != pose || entry.animation != animation;
        entry.pose = pose;
        entry.animation = animation;

        // A size change reallocates the state snapshot. States are then compared by reference, so
        // any replaced block state object marks the entry dirty.
        if (entry.states.length != neighbors.size()) {
            entry.states = new BlockState[neighbors.size()];
            dirty = true;
        }
        for (int i = 0; i < neighbors.size(); i++) {
            BlockPos p = neighbors.get(i).origin();
            // Positions where m_46805_ is false are recorded as null and skipped when contacts are
            // built.
            BlockState current = level.m_46805_(p) ? level.m_8055_(p) : null;
            if (entry.states[i] != current) {
                entry.states[i] = current;
                dirty = true;
            }
        }
        if (!dirty) return entry.contacts;

        List<SecurityDoor3EdgeAlignment.Contact> result = new ArrayList<>();
        for (int i = 0; i < neighbors.size(); i++) {
            BlockState otherState = entry.states[i];
            // Null or non-door states yield no contact.
            if (otherState == null || !(otherState.m_60734_() instanceof SecurityDoor3Block)) continue;
            int otherPose = otherState.m_61143_(SecurityDoor3Block.POSE);
            // A neighbor in the same pose and animation reuses this door's own bounds.
            boolean synchronizedPose = animation == otherState.m_61143_(SecurityDoor3Block.ANIMATION) && pose == otherPose;
            SecurityDoor3JointProfile.Span adjacent = synchronizedPose
                    ? entry.own : profile.surfaceBounds(otherPose);
            SecurityDoor3EdgeAlignment.contact(entry.self, entry.own,
                    neighbors.get(i), adjacent).ifPresent(result::add);
        }
        // Every clean call returns this immutable copy until something changes again.
        entry.contacts = List.copyOf(result);
        entry.appliedRevision = entry.topology.revision();
        return entry.contacts;
    }
}
