/*
 * Tracks which door members sit next to a seed member and keeps an immutable neighbour list with a
 * revision counter that goes up on each rebuild. A caller runs refresh with the current tick, the
 * seed, its group and two sources. One source is a position lookup for twelve fixed candidate
 * cells. The other supplies all members for the group-less case. Per-cell stamps remember what the
 * lookup last returned, so the list is rebuilt only when the seed, the group or a probed cell
 * changes, or when a group-less seed is due its periodic rescan.
 */
package hu.zennerel.renderer;

import hu.zennerel.util.SecurityDoor3Rows;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

final class SecurityDoor3TopologyCache {
    record Neighbor(Object identity, SecurityDoor3Rows.Member member, UUID group) {
    }

    /**
     * Snapshot of one cell's lookup result. The identity is held weakly, so the cache does not
     * keep it reachable. A collected referent reads as null and so mismatches any live identity.
     */
    private record Stamp(WeakReference<Object> identity, SecurityDoor3Rows.Member member, UUID group) {
        boolean matches(Neighbor neighbor) {
            return neighbor == null
                    ? member == null
                    : identity.get() == neighbor.identity()
                            && Objects.equals(member, neighbor.member())
                            && Objects.equals(group, neighbor.group());
        }

        static Stamp of(Neighbor neighbor) {
            return neighbor == null
                    ? new Stamp(new WeakReference<>(null), null, null)
                    : new Stamp(new WeakReference<>(neighbor.identity()), neighbor.member(), neighbor.group());
        }
    }

    private SecurityDoor3Rows.Member seed;
    private UUID group;
    private BlockPos[] candidates;
    private Stamp[] stamps;
    private long tick = Long.MIN_VALUE;
    /**
     * Long.MIN_VALUE means no legacy scan has run yet, which forces the first one.
     */
    private long legacyTick = Long.MIN_VALUE;
    private List<SecurityDoor3Rows.Member> neighbors = List.of();
    /**
     * Incremented on each rebuild, so callers can compare revisions instead of lists.
     */
    private long revision;

    long revision() {
        return revision;
    }

    List<SecurityDoor3Rows.Member> neighbors() {
        return neighbors;
    }

    void refresh(long now, SecurityDoor3Rows.Member current, UUID currentGroup,
            Function<BlockPos, Neighbor> lookup, Supplier<List<SecurityDoor3Rows.Member>> legacy) {
        boolean moved = !Objects.equals(seed, current);
        boolean changed = moved || !Objects.equals(group, currentGroup);
        // The same seed and group within the same tick skip all probing, so repeated calls in one
        // tick cost nothing.
        if (!changed && tick == now) {
            return;
        }
        tick = now;
        seed = current;
        group = currentGroup;
        // Candidate cells depend only on the seed, so they are rebuilt only when it moves, and the
        // first call needs a non-null seed for these arrays to exist. The fresh null stamps make
        // every cell count as changed on the first probe.
        if (moved) {
            candidates = new BlockPos[12];
            stamps = new Stamp[12];
            int i = 0;
            Direction width = Direction.m_122387_(seed.widthAxis(), Direction.AxisDirection.POSITIVE);
            Direction length = Direction.m_122387_(seed.lengthAxis(), Direction.AxisDirection.POSITIVE);
            // Builds twelve cells from each width side (-1, +1) and length shift (-1..+1): the
            // cell beside the seed start and the cell six further along the length axis.
            for (int side : new int[] {-1, 1}) {
                for (int shift = -1; shift <= 1; shift++) {
                    BlockPos next = seed.start().m_5484_(width, side).m_5484_(length, shift);
                    candidates[i++] = next;
                    candidates[i++] = next.m_5484_(length, 6);
                }
            }
        }
        for (int i = 0; i < candidates.length; i++) {
            Neighbor neighbor = lookup.apply(candidates[i]);
            if (stamps[i] == null || !stamps[i].matches(neighbor)) {
                stamps[i] = Stamp.of(neighbor);
                changed = true;
            }
        }
        // A group-less seed rescans the legacy list at most every 20 ticks, and a clock that went
        // backwards also forces it. For example, with the last scan at 100, now 119 skips and now
        // 120 rescans.
        boolean legacyRetry = group == null && (legacyTick == Long.MIN_VALUE
                || now < legacyTick || now - legacyTick >= 20L);
        if (!changed && !legacyRetry) {
            return;
        }
        List<SecurityDoor3Rows.Member> next = new ArrayList<>();
        // Without a group the stamps are ignored and the supplier is the source; with a group the
        // supplier is never called.
        if (group == null) {
            for (SecurityDoor3Rows.Member member : legacy.get()) {
                if (SecurityDoor3Rows.adjacent(seed, member)) {
                    next.add(member);
                }
            }
            legacyTick = now;
        } else {
            // Only stamped members of the same group that are also adjacent count; a null member
            // means the cell held nothing.
            for (Stamp stamp : stamps) {
                if (stamp.member() != null && group.equals(stamp.group())
                        && SecurityDoor3Rows.adjacent(seed, stamp.member())) {
                    next.add(stamp.member());
                }
            }
        }
        neighbors = List.copyOf(next);
        revision++;
    }
}
