/*
 * Coordinates rows of adjacent security doors in a server level. It works out which doors share a
 * row group and stores group UUIDs on their block entities. It also drives opening, closing,
 * aborting and redstone-triggered transitions for the whole row at once. Lookups go through member
 * and the level-free logic in SecurityDoor3Rows, which finds physically connected doors and splits
 * them into groups of at most MAX_MEMBERS. setOpen starts row transitions, and toggleController
 * and updateRedstone both route into it. STARTING marks entities whose row is being started or
 * aborted so other requests back off. PENDING_REDSTONE collapses repeated redstone changes for one
 * door into a single update a tick later.
 */
package hu.zennerel.util;

import hu.zennerel.block.SecurityDoor3Block;
import hu.zennerel.blockentity.SecurityDoor3BlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class SecurityDoor3RowManager {
	/**
	 * Source of a request: only CONTROLLER may move a row containing a controller-linked door, and
	 * only non-MANUAL opens mark the doors as redstone controlled.
	 */
	public enum Input { MANUAL, REDSTONE, CONTROLLER }

	/**
	 * Entities whose row is being started or aborted right now, compared by identity. It is
	 * emptied in finally blocks so an exception cannot leave a door in it. setOpen and
	 * updateRedstone refuse any row containing one, and redstoneChanged ignores them.
	 */
	private static final Set<BlockEntity> STARTING = Collections.newSetFromMap(new IdentityHashMap<>());
	/**
	 * Entities with a redstone update already scheduled; the weak keys do not keep a block entity
	 * reachable.
	 */
	private static final Set<BlockEntity> PENDING_REDSTONE = Collections.newSetFromMap(new WeakHashMap<>());

	private SecurityDoor3RowManager() {}

	/**
	 * Builds a Member for the door at pos, or returns null when the block is not a
	 * SecurityDoor3Block. For a Level, a position that fails the m_46805_ check also yields null,
	 * so flood fills stop there.
	 */
	private static SecurityDoor3Rows.Member member(BlockGetter level, BlockPos pos) {
		if (level instanceof Level world && !world.m_46805_(pos)) return null;
		var state = level.m_8055_(pos);
		if (state == null || !(state.m_60734_() instanceof SecurityDoor3Block)) return null;
		return new SecurityDoor3Rows.Member(pos, state.m_61143_(SecurityDoor3Block.FACING), SecurityDoor3Block.getMountDirection(state));
	}

	/**
	 * Returns the seed's row group, or an empty list when pos holds no door. If the seed already
	 * carries a UUID, the fill only crosses doors with that same UUID. Otherwise it fills over all
	 * physically adjacent doors, assigns UUIDs to ungrouped ones, writes them back and returns the
	 * seed's group.
	 */
	public static List<SecurityDoor3Rows.Member> members(BlockGetter level, BlockPos pos) {
		var seed = member(level, pos);
		if (seed == null) return List.of();
		if (level.m_7702_(pos) instanceof SecurityDoor3BlockEntity entity && entity.getRowGroup() != null) {
			UUID id = entity.getRowGroup();
			return SecurityDoor3Rows.find(seed, p -> {
				var candidate = member(level, p);
				if (candidate == null) return null;
				var found = level.m_7702_(p);
				return found instanceof SecurityDoor3BlockEntity other && id.equals(other.getRowGroup()) ? candidate : null;
			});
		}
		List<SecurityDoor3Rows.Member> physical = SecurityDoor3Rows.find(seed, p -> member(level, p));
		Map<BlockPos, UUID> groups = readGroups(level, physical);
		SecurityDoor3Rows.initializeGroups(physical, groups);
		saveGroups(level, physical, groups);
		return SecurityDoor3Rows.group(seed, physical, groups);
	}

	/**
	 * Resolves the group the same way as members but never calls saveGroups, so any newly
	 * generated UUIDs are discarded after the call.
	 */
	public static List<SecurityDoor3Rows.Member> inspectMembers(BlockGetter level, BlockPos pos) {
		var seed = member(level, pos);
		if (seed == null) return List.of();
		if (level.m_7702_(pos) instanceof SecurityDoor3BlockEntity entity && entity.getRowGroup() != null) {
			UUID id = entity.getRowGroup();
			return SecurityDoor3Rows.find(seed, p -> {
				var candidate = member(level, p);
				if (candidate == null) return null;
				var found = level.m_7702_(p);
				return found instanceof SecurityDoor3BlockEntity other && id.equals(other.getRowGroup()) ? candidate : null;
			});
		}
		List<SecurityDoor3Rows.Member> physical = SecurityDoor3Rows.find(seed, p -> member(level, p));
		Map<BlockPos, UUID> groups = readGroups(level, physical);
		SecurityDoor3Rows.initializeGroups(physical, groups);
		return SecurityDoor3Rows.group(seed, physical, groups);
	}

	/**
	 * Doors without a UUID are left out of the map; initializeGroups treats a missing key as
	 * "still needs a group".
	 */
	private static Map<BlockPos, UUID> readGroups(BlockGetter level, List<SecurityDoor3Rows.Member> row) {
		Map<BlockPos, UUID> result = new HashMap<>();
		for (var member : row) {
			if (level.m_7702_(member.origin()) instanceof SecurityDoor3BlockEntity entity && entity.getRowGroup() != null) {
				result.put(member.origin(), entity.getRowGroup());
			}
		}
		return result;
	}

	/**
	 * Only writes on a ServerLevel. A door missing from the map receives the null that groups.get
	 * returns, which clears its group.
	 */
	private static void saveGroups(BlockGetter level, List<SecurityDoor3Rows.Member> row, Map<BlockPos, UUID> groups) {
		if (!(level instanceof ServerLevel)) return;
		for (var member : row) {
			if (level.m_7702_(member.origin()) instanceof SecurityDoor3BlockEntity entity) {
				entity.setRowGroup(groups.get(member.origin()));
			}
		}
	}

	/**
	 * For a newly placed door: clears its old UUID, groups its neighbours first, then merges
	 * adjacent groups into its fresh UUID within MAX_MEMBERS and persists the result.
	 */
	public static void joinPlaced(ServerLevel level, BlockPos pos) {
		var seed = member(level, pos);
		if (seed == null) return;
		List<SecurityDoor3Rows.Member> physical = SecurityDoor3Rows.find(seed, p -> member(level, p));
		Map<BlockPos, UUID> groups = readGroups(level, physical);
		SecurityDoor3Rows.join(seed, physical, groups);
		saveGroups(level, physical, groups);
	}

	/**
	 * Returns true when the row was started or already rests at the target, and false when the
	 * request is refused. Refusal reasons, in order: no row; a linked door with non-CONTROLLER
	 * input; a member without its entity or already in STARTING; a blocked member that needs
	 * motion, which also raises a warning; or a plan rejection.
	 */
	public static boolean setOpen(ServerLevel level, BlockPos pos, boolean open, Input input) {
		List<SecurityDoor3Rows.Member> row = members(level, pos);
		if (row.isEmpty()) return false;
		if (!SecurityDoor3Rows.allowsInput(row, input == Input.CONTROLLER,
				member -> DoorControllerLinks.isDoorLinked(level, member))) return false;
		List<SecurityDoor3Rows.Status> statuses = new ArrayList<>();
		for (var member : row) {
			BlockState state = level.m_8055_(member.origin());
			if (!(level.m_7702_(member.origin()) instanceof SecurityDoor3BlockEntity entity) || STARTING.contains(entity)) return false;
			int animation = state.m_61143_(SecurityDoor3Block.ANIMATION);
			// Per the check in plan, 2 is the open resting value and 0 the closed one. For
			// example, opening a door at 0 needs motion, so the door's path is checked.
			boolean needsMotion = animation != (open ? 2 : 0);
			boolean clear = !needsMotion || SecurityDoor3Manager.canTransition(level, member.origin(), member.facing(), member.mount());
			statuses.add(new SecurityDoor3Rows.Status(member, animation, entity.isInteractionLocked(), clear));
			if (!clear) {
				SecurityDoor3ObstructionWarnings.blockedTransition(level, member.origin(), state, open);
				return false;
			}
		}
		var plan = SecurityDoor3Rows.plan(statuses, open);
		if (plan.isEmpty()) return false;
		// An empty plan means every door already rests at the target; this counts as success with
		// nothing changed.
		if (plan.get().isEmpty()) return true;

		// Power is computed over the whole row and stored on every member, so all doors share one
		// last-powered value.
		boolean powered = row.stream().anyMatch(m -> SecurityDoor3Manager.isAnyPartPowered(level, m.origin()));
		List<SecurityDoor3BlockEntity> entities = new ArrayList<>();
		// Every member, moving or not, goes into STARTING and is locked for 60 ticks, so requests
		// reaching this row during the start are refused. The finally removes the members again
		// even if a transition throws.
		try {
			for (var member : row) {
				// The cast depends on the first loop having already returned false for any member
				// without a SecurityDoor3BlockEntity.
				SecurityDoor3BlockEntity entity = (SecurityDoor3BlockEntity) level.m_7702_(member.origin());
				entities.add(entity);
				STARTING.add(entity);
				entity.lockInteractionForTicks(60);
				entity.setLastPowered(powered);
				entity.setRedstoneControlled(input != Input.MANUAL && open);
			}
			for (var member : plan.get()) {
				BlockState state = level.m_8055_(member.origin());
				((SecurityDoor3Block) state.m_60734_()).startRowTransition(level, member.origin(), state, open);
			}
			SecurityDoor3Sounds.start(level, pos, plan.get(), open);
		} finally {
			entities.forEach(STARTING::remove);
		}
		return true;
	}

	/**
	 * Opens when the door at pos shows animation 0 and closes otherwise, including mid-animation
	 * values, which setOpen then refuses.
	 */
	public static void toggleController(ServerLevel level, BlockPos pos) {
		BlockState state = level.m_8055_(pos);
		if (state.m_60734_() instanceof SecurityDoor3Block) {
			setOpen(level, pos, state.m_61143_(SecurityDoor3Block.ANIMATION) == 0, Input.CONTROLLER);
		}
	}

	/**
	 * Puts every door in the row straight back to animation 2 and pose 60 without a transition. It
	 * also clears redstone control, briefly locks each door and raises a blocked-entity warning at
	 * pos. The doors sit in STARTING while their states are rewritten, so redstoneChanged and
	 * updateRedstone ignore them.
	 */
	public static void abortClosing(ServerLevel level, BlockPos pos) {
		List<SecurityDoor3Rows.Member> row = members(level, pos);
		boolean powered = row.stream().anyMatch(m -> SecurityDoor3Manager.isAnyPartPowered(level, m.origin()));
		List<SecurityDoor3BlockEntity> entities = new ArrayList<>();
		try {
			for (var member : row) {
				if (level.m_7702_(member.origin()) instanceof SecurityDoor3BlockEntity entity) {
					entities.add(entity);
					STARTING.add(entity);
				}
			}
			for (var member : row) {
				BlockState state = level.m_8055_(member.origin());
				if (level.m_7702_(member.origin()) instanceof SecurityDoor3BlockEntity entity) {
					level.m_7731_(member.origin(), state.m_61124_(SecurityDoor3Block.ANIMATION, 2)
							.m_61124_(SecurityDoor3Block.POSE, 60), 3);
					entity.setPersistedStableAnimation(2);
					entity.onAnimationTriggered(2);
					entity.setLastPowered(powered);
					entity.setRedstoneControlled(false);
					entity.lockInteractionForTicks(1);
					SecurityDoor3Manager.syncProxiesForState(level, member.origin(), true);
				}
			}
		} finally {
			entities.forEach(STARTING::remove);
		}
		SecurityDoor3ObstructionWarnings.blockedEntity(level, pos, level.m_8055_(pos));
	}

	/**
	 * Debounces redstone changes: only the first change schedules an update one tick later,
	 * because later changes fail the PENDING_REDSTONE add. The task checks that the same entity
	 * instance is still at pos, so a replaced door is skipped.
	 */
	public static void redstoneChanged(ServerLevel level, BlockPos pos) {
		if (!level.m_46805_(pos) || !(level.m_7702_(pos) instanceof SecurityDoor3BlockEntity expected)
				|| STARTING.contains(expected) || !PENDING_REDSTONE.add(expected)) return;
		ScheduledTaskManager.schedule(level, 1, () -> {
			PENDING_REDSTONE.remove(expected);
			if (level.m_46805_(pos) && level.m_7702_(pos) == expected) updateRedstone(level, pos);
		});
	}

	/**
	 * Merges redstone bookkeeping across the row. A flag counts as set if any member has it, and
	 * power counts if any part of any member is powered. Rows with a linked door are left to their
	 * controller. The merged state is stored on every member, and any target is applied through
	 * setOpen as REDSTONE input.
	 */
	private static void updateRedstone(ServerLevel level, BlockPos pos) {
		List<SecurityDoor3Rows.Member> row = members(level, pos);
		if (row.isEmpty()) return;
		boolean wasPowered = false;
		boolean powered = false;
		boolean linked = false;
		boolean busy = false;
		boolean closePending = false;
		long poweredSince = -1L;
		for (var member : row) {
			BlockState state = level.m_8055_(member.origin());
			if (!(level.m_7702_(member.origin()) instanceof SecurityDoor3BlockEntity entity) || STARTING.contains(entity)) return;
			busy |= entity.isInteractionLocked()
					|| state.m_61143_(SecurityDoor3Block.ANIMATION) == 1
					|| state.m_61143_(SecurityDoor3Block.ANIMATION) == 3;
			wasPowered |= entity.wasLastPowered();
			var signal = entity.getRedstoneState();
			closePending |= signal.closePending();
			if (signal.powered() && signal.poweredSince() >= 0) {
				// Keeps the earliest tick; for example, members powered since 120 and 95 give 95.
				// A value of -1 means none has been recorded yet.
				poweredSince = poweredSince < 0 ? signal.poweredSince() : Math.min(poweredSince, signal.poweredSince());
			}
			powered |= SecurityDoor3Manager.isAnyPartPowered(level, member.origin());
			linked |= DoorControllerLinks.isDoorLinked(level, member.origin());
		}
		if (linked) return;
		// The animation used for the decision is read from the door at pos only, not from each
		// member.
		int animation = level.m_8055_(pos).m_61143_(SecurityDoor3Block.ANIMATION);
		var update = SecurityDoor3Rows.updateRedstone(new SecurityDoor3Rows.RedstoneState(wasPowered, poweredSince, closePending),
				powered, level.m_46467_(), busy, animation);
		for (var member : row) {
			((SecurityDoor3BlockEntity) level.m_7702_(member.origin())).setRedstoneState(update.state());
		}
		update.target().ifPresent(open -> setOpen(level, pos, open, Input.REDSTONE));
	}
}
