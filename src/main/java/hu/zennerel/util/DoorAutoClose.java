/*
 * Keeps the auto-close timers of timed doors in step across a door group and closes groups that
 * stay open. track and untrack maintain ACTIVE, the server-side doors with the feature enabled.
 * configure writes a setting with a fresh revision to every member, and reconcile spreads the
 * highest revision in a group. tick walks ACTIVE, resolves each door's group (a lab door pair or a
 * SecurityDoor3 row), resets the timers when membership changes, and asks DoorApiService to close
 * the leader's door when its timer is due.
 */
package hu.zennerel.util;

import hu.zennerel.block.LabDoor1Block;
import hu.zennerel.block.LabDoor2Block;
import hu.zennerel.block.LabDoor3Block;
import hu.zennerel.block.SecurityDoor3Block;
import hu.zennerel.blockentity.TimedDoorBlockEntity;
import hu.zennerel.internal.api.DoorApiService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public final class DoorAutoClose {
    /**
     * A weak set, so doors discarded elsewhere are not kept alive by this set.
     */
    private static final Set<TimedDoorBlockEntity> ACTIVE =
            Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Last seen member positions for each group leader, which tick compares against to detect a
     * changed group.
     */
    private static final Map<TimedDoorBlockEntity, List<BlockPos>> GROUPS =
            new WeakHashMap<>();
    private DoorAutoClose() {}

    public static void track(TimedDoorBlockEntity blockEntity) {
        // Client-side entities are ignored, so ACTIVE only ever holds server doors.
        if (!(blockEntity.m_58904_() instanceof ServerLevel)) return;
        if (blockEntity.autoClose().enabled()) ACTIVE.add(blockEntity);
        else ACTIVE.remove(blockEntity);
    }

    public static void untrack(TimedDoorBlockEntity blockEntity) {
        if (blockEntity.m_58904_() instanceof ServerLevel) {
            ACTIVE.remove(blockEntity);
            GROUPS.remove(blockEntity);
        }
    }

    public static boolean enabled(Level level, BlockPos position) {
        return level.m_7702_(position) instanceof TimedDoorBlockEntity door
                && door.autoClose().enabled();
    }

    /**
     * True only for blocks with an integer property named "animation" whose current value is 2.
     * Blocks without that property never count as open.
     */
    public static boolean fullyOpen(BlockState state) {
        Property<?> property = state.m_60734_().m_49965_()
                .m_61081_("animation");
        return property instanceof IntegerProperty integer
                && state.m_61143_(integer) == 2;
    }

    public static List<TimedDoorBlockEntity> members(ServerLevel level,
            TimedDoorBlockEntity blockEntity) {
        // Lab doors form at most a pair, found through their manager. Any other block that is not
        // a SecurityDoor3 is a group of one.
        if (!(blockEntity.m_58900_().m_60734_() instanceof SecurityDoor3Block)) {
            BlockPos controller = null;
            Block block = blockEntity.m_58900_().m_60734_();
            if (block instanceof LabDoor1Block)
                controller =
                        LabDoor1Manager.findPairedController(level, blockEntity.m_58899_());
            else if (block instanceof LabDoor2Block)
                controller =
                        LabDoor2Manager.findPairedController(level, blockEntity.m_58899_());
            else if (block instanceof LabDoor3Block)
                controller =
                        LabDoor3Manager.findPairedController(level, blockEntity.m_58899_());
            if (controller != null && level.m_46805_(controller) &&
                    level.m_7702_(controller) instanceof TimedDoorBlockEntity partner) {
                // Sorting by the long from m_121878_ orders both doors the same way whichever one
                // is passed in, so tick picks the same leader either way.
                return Stream.of(blockEntity, partner)
                        .sorted(java.util.Comparator.comparingLong(
                                door -> door.m_58899_().m_121878_())).toList();
            }
            return List.of(blockEntity);
        }
        // Row members are mapped to their block entities, and any that are not timed doors are
        // dropped. The list can be empty.
        return SecurityDoor3RowManager
                .members(level, blockEntity.m_58899_()).stream()
                .map(member -> level.m_7702_(member.origin()))
                .filter(TimedDoorBlockEntity.class::isInstance)
                .map(TimedDoorBlockEntity.class::cast)
                .sorted(java.util.Comparator
                        .comparingLong(door -> door.m_58899_().m_121878_()))
                .toList();
    }

    /** Copies the configuration with the highest revision to every member of the group. */
    public static void reconcile(List<TimedDoorBlockEntity> members) {
        // An empty list returns without changing anything. When revisions tie, whichever door max
        // returns is used as the source.
        TimedDoorBlockEntity source = members.stream()
                .max(java.util.Comparator.comparingLong(
                        door -> door.autoClose().revision())).orElse(null);
        if (source == null) return;
        DoorTimerState state = source.autoClose();
        for (TimedDoorBlockEntity member : members) {
            DoorTimerState target = member.autoClose();
            // Only members that differ are rewritten and marked, so a group that already agrees
            // causes no extra saves.
            if (target.revision() != state.revision() ||
                    target.enabled() != state.enabled() ||
                    target.seconds() != state.seconds()) {
                target.configure(state.enabled(), state.seconds(), state.revision());
                member.m_6596_();
                track(member);
            }
        }
    }

    public static void configure(ServerLevel level, TimedDoorBlockEntity source,
            boolean enabled, int seconds) {
        List<TimedDoorBlockEntity> members = members(level, source);
        // The new revision is always above every member's current one and at least the level time.
        // At time 500, a highest revision of 800 gives 801, and a highest of 100 gives 500.
        long revision = Math.max(level.m_46467_(), members.stream()
                .mapToLong(door -> door.autoClose().revision()).max().orElse(0L) + 1L);
        for (TimedDoorBlockEntity member : members) {
            member.autoClose().configure(enabled, seconds, revision);
            member.m_6596_();
            track(member);
        }
    }

    public static void tick(ServerLevel level) {
        Set<TimedDoorBlockEntity> visited =
                Collections.newSetFromMap(new IdentityHashMap<>());
        // Iterates over a copy because disabled or removed doors are taken out of ACTIVE during
        // the loop, and reconcile can add or remove doors through track.
        for (TimedDoorBlockEntity listed : new ArrayList<>(ACTIVE)) {
            if (listed.m_58901_() || !listed.autoClose().enabled()) {
                ACTIVE.remove(listed);
                continue;
            }
            // Doors in another level, or whose position fails the check, stay listed and are
            // skipped for now.
            if (listed.m_58904_() != level || !level.m_46805_(listed.m_58899_()))
                continue;
            // visited holds every member of the groups already handled, so a group is processed
            // once per call even when several of its members are in ACTIVE.
            if (visited.contains(listed)) continue;
            List<TimedDoorBlockEntity> members = members(level, listed);
            if (members.isEmpty()) continue;
            visited.addAll(members);
            reconcile(members);
            TimedDoorBlockEntity leader = members.get(0);
            List<BlockPos> positions = members.stream()
                    .map(BlockEntity::m_58899_).toList();
            // put returns the previous list. A first sighting (null) or a different list of
            // positions resets every member's timer.
            if (!positions.equals(GROUPS.put(leader, positions))) {
                members.forEach(member -> member.autoClose().reset());
            }
            // ready needs every member fully open, while held needs only one member with a powered
            // controller. Only the leader's timer decides whether to close.
            boolean ready = members.stream()
                    .allMatch(member -> fullyOpen(member.m_58900_()));
            boolean held = members.stream().anyMatch(member ->
                    DoorControllerLinks.hasPoweredController(
                            level, member.m_58899_()));
            DoorTimerState timer = leader.autoClose();
            if (timer.due(level.m_46467_(), ready, held)) {
                DoorApiService.requestAutomaticClose(level, leader.m_58899_());
                // retry records the current time after each close request.
                timer.retry(level.m_46467_());
            }
        }
    }
}
