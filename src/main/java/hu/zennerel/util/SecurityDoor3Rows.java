/*
 * Row logic that never touches the level. A Member is a door's origin plus the axes it spans, and
 * from it the code decides adjacency and flood-fills connected doors through a caller-supplied
 * lookup. It splits doors into UUID groups of at most MAX_MEMBERS and decides which doors move and
 * when redstone toggles a row. SecurityDoor3RowManager supplies level-backed lookups and stores
 * the results. The groups map is shared state: initializeGroups and join fill it in place, while
 * group only reads it.
 */
package hu.zennerel.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class SecurityDoor3Rows {
	/**
	 * Upper bound enforced by initializeGroups, join and plan.
	 */
	public static final int MAX_MEMBERS = 20;
	/**
	 * Length offsets from -1 to 1 are tried, so neighbours staggered along the length axis still
	 * connect.
	 */
	private static final int MAX_LENGTH_OFFSET = 1;

	private SecurityDoor3Rows() {}

	public record Member(BlockPos origin, Direction facing, Direction mount) {
		public Member { origin = origin.m_7949_(); }

		public Direction.Axis lengthAxis() { return mount.m_122434_(); }

		/**
		 * Width is the horizontal axis perpendicular to facing, unless that axis equals the
		 * mount's axis, in which case it is Y. For example, facing north (Z) gives X, but with an
		 * east (X) mount the result is Y.
		 */
		public Direction.Axis widthAxis() {
			Direction.Axis lines = facing.m_122434_() == Direction.Axis.Z
					? Direction.Axis.X : Direction.Axis.Z;
			if (mount.m_122434_() == Direction.Axis.X && lines == Direction.Axis.X) return Direction.Axis.Y;
			if (mount.m_122434_() == Direction.Axis.Z && lines == Direction.Axis.Z) return Direction.Axis.Y;
			return lines;
		}

		/**
		 * Common anchor for adjacency tests. It is origin for a positive mount direction;
		 * otherwise it is origin offset along mount by 6, so doors mounted either way along an
		 * axis compare alike.
		 */
		public BlockPos start() {
			return mount.m_122421_() == Direction.AxisDirection.NEGATIVE
					? origin.m_5484_(mount, 6) : origin;
		}
	}

	public record Status(Member member, int animation, boolean locked, boolean clear) {}

	/**
	 * Controller input is always allowed; any other input is refused if even one member is linked.
	 */
	public static boolean allowsInput(List<Member> group, boolean controller, Predicate<BlockPos> linked) {
		return controller || group.stream().noneMatch(member -> linked.test(member.origin()));
	}

	/**
	 * Members must span the same axes. They touch when b's start is a width-side neighbour of a's
	 * start shifted by -1, 0 or 1 along length.
	 */
	public static boolean adjacent(Member a, Member b) {
		if (a.lengthAxis() != b.lengthAxis() || a.widthAxis() != b.widthAxis()) return false;
		Direction width = Direction.m_122387_(a.widthAxis(), Direction.AxisDirection.POSITIVE);
		Direction length = Direction.m_122387_(a.lengthAxis(), Direction.AxisDirection.POSITIVE);
		for (int offset = -MAX_LENGTH_OFFSET; offset <= MAX_LENGTH_OFFSET; offset++) {
			BlockPos aligned = a.start().m_5484_(length, offset);
			if (aligned.m_121945_(width).equals(b.start())
					|| aligned.m_121945_(width.m_122424_()).equals(b.start())) return true;
		}
		return false;
	}

	public static List<Member> find(Member seed, Function<BlockPos, Member> lookup) {
		return find(seed, lookup, Integer.MAX_VALUE);
	}

	/**
	 * Breadth-first fill from the seed; a null from lookup excludes that position. The limit caps
	 * visited positions, and the seed counts toward it, so at most limit members are returned.
	 * Sorting by x, y, z makes the order deterministic.
	 */
	private static List<Member> find(Member seed, Function<BlockPos, Member> lookup, int limit) {
		List<Member> result = new ArrayList<>();
		Set<BlockPos> visited = new HashSet<>();
		ArrayDeque<Member> pending = new ArrayDeque<>();
		pending.add(seed);
		visited.add(seed.origin());
		while (!pending.isEmpty()) {
			Member member = pending.removeFirst();
			result.add(member);
			Direction width = Direction.m_122387_(member.widthAxis(), Direction.AxisDirection.POSITIVE);
			Direction length = Direction.m_122387_(member.lengthAxis(), Direction.AxisDirection.POSITIVE);
			for (int side : new int[] { -1, 1 }) {
				for (int offset = -MAX_LENGTH_OFFSET; offset <= MAX_LENGTH_OFFSET; offset++) {
					BlockPos next = member.start().m_5484_(width, side).m_5484_(length, offset);
					// Because start() may differ from origin, both the computed point and the
					// point 6 along length are looked up; adjacent() then confirms the match.
					for (BlockPos candidate : List.of(next, next.m_5484_(length, 6))) {
						if (visited.contains(candidate)) continue;
						Member neighbor = lookup.apply(candidate);
						if (neighbor != null && adjacent(member, neighbor) && visited.size() < limit && visited.add(neighbor.origin())) {
							pending.add(neighbor);
						}
					}
				}
			}
		}
		result.sort(Comparator.comparingInt((Member m) -> m.origin().m_123341_())
				.thenComparingInt(m -> m.origin().m_123342_()).thenComparingInt(m -> m.origin().m_123343_()));
		return List.copyOf(result);
	}

	/**
	 * Each ungrouped member seeds a fresh UUID covering up to MAX_MEMBERS connected ungrouped
	 * members. Positions already grouped are hidden from the lookup, so groups never overlap. For
	 * example, a straight row of 45 ungrouped doors filled from its lowest end yields groups of
	 * 20, 20 and 5.
	 */
	public static void initializeGroups(List<Member> physical, Map<BlockPos, UUID> groups) {
		Map<BlockPos, Member> byPos = new HashMap<>();
		physical.forEach(m -> byPos.put(m.origin(), m));
		for (Member seed : physical) {
			if (groups.containsKey(seed.origin())) continue;
			UUID id = UUID.randomUUID();
			for (Member member : find(seed, p -> groups.containsKey(p) ? null : byPos.get(p), MAX_MEMBERS)) {
				groups.put(member.origin(), id);
			}
		}
	}

	/**
	 * Fills over members sharing the seed's UUID. If the seed has no UUID, Objects.equals on null
	 * matches every other ungrouped member.
	 */
	public static List<Member> group(Member seed, List<Member> physical, Map<BlockPos, UUID> groups) {
		UUID id = groups.get(seed.origin());
		Map<BlockPos, Member> eligible = new HashMap<>();
		physical.forEach(m -> {
			if (Objects.equals(id, groups.get(m.origin()))) eligible.put(m.origin(), m);
		});
		return find(seed, eligible::get);
	}

	/**
	 * The placed door gets a fresh UUID, and adjacent existing groups are merged in whole. Passes
	 * repeat until one merges nothing. A group that would push the total past MAX_MEMBERS is
	 * skipped and stays separate.
	 */
	public static void join(Member placed, List<Member> physical, Map<BlockPos, UUID> groups) {
		List<Member> existing = physical.stream().filter(m -> !m.origin().equals(placed.origin())).toList();
		groups.remove(placed.origin());
		initializeGroups(existing, groups);
		UUID id = UUID.randomUUID();
		groups.put(placed.origin(), id);
		List<Member> joined = new ArrayList<>();
		joined.add(placed);
		boolean changed;
		do {
			changed = false;
			for (Member neighbor : existing) {
				// Adjacency is checked against the growing joined list, so groups that touch only
				// an earlier merge can join on a later pass.
				if (id.equals(groups.get(neighbor.origin())) || joined.stream().noneMatch(m -> adjacent(m, neighbor))) continue;
				List<Member> next = group(neighbor, physical, groups);
				if (joined.size() + next.size() > MAX_MEMBERS) continue;
				next.forEach(m -> groups.put(m.origin(), id));
				joined.addAll(next);
				changed = true;
			}
		} while (changed);
	}

	/**
	 * An empty Optional means refusal: too many members, a locked or mid-animation door, or a
	 * blocked door that needs motion. Otherwise the list holds only the doors not yet at the
	 * target, and may be empty.
	 */
	public static Optional<List<Member>> plan(List<Status> statuses, boolean open) {
		if (statuses.size() > MAX_MEMBERS) return Optional.empty();
		int target = open ? 2 : 0;
		List<Member> moving = new ArrayList<>();
		for (Status status : statuses) {
			// Every door must be unlocked and resting fully closed (0) or fully open (2)
			if (status.locked() || (status.animation() != 0
					&& status.animation() != 2)) return Optional.empty();
			if (status.animation() == target) continue;
			if (!status.clear()) return Optional.empty();
			moving.add(status.member());
		}
		return Optional.of(List.copyOf(moving));
	}

	public record RedstoneState(boolean powered, long poweredSince, boolean closePending) {
		public static final RedstoneState EMPTY = new RedstoneState(false, -1L, false);
	}

	public record RedstoneUpdate(RedstoneState state, Optional<Boolean> target) {}

	/**
	 * On a rising edge it records tick, clears any pending close and toggles the door from 0 to
	 * open or from 2 to closed. On a falling edge after a hold of 50 ticks or more, with animation
	 * 1 or 2, it sets a pending close that fires at 2. While the row is busy or mid-animation,
	 * nothing is targeted and pending survives. For example, powered at 100 and dropped at 160
	 * while open gives 60 ticks, so the target is closed.
	 */
	public static RedstoneUpdate updateRedstone(RedstoneState previous, boolean powered, long tick,
			boolean busy, int animation) {
		boolean rising = powered && !previous.powered();
		long since = rising ? tick : previous.poweredSince();
		boolean pending = previous.closePending();
		if (rising) pending = false;
		if (!powered && previous.powered()) {
			// A signal held for at least 50 ticks closes the door once it drops
			pending = since >= 0 && tick - since >= 50L
					&& (animation == 1 || animation == 2);
			since = -1;
		}

		Optional<Boolean> target = Optional.empty();
		if (busy || (animation != 0 && animation != 2)) {
			return new RedstoneUpdate(new RedstoneState(powered, since, pending), Optional.empty());
		}
		if (rising) {
			target = Optional.of(animation == 0);
		} else if (pending && animation == 2) {
			target = Optional.of(false);
		}
		pending = false;
		return new RedstoneUpdate(new RedstoneState(powered, since, pending), target);
	}
}
