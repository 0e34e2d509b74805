package hu.zennerel.internal.api;

import hu.zennerel.api.DoorCommandResult;
import hu.zennerel.api.DoorPhase;

public final class DoorRequestPolicy {
	private DoorRequestPolicy() {
	}

	/**
	 * Returns null when the request may proceed, otherwise the refusal. Controller ownership is
	 * checked before anything else. While moving, a queued request that matches storedTarget is
	 * reported as already in that state.
	 */
	public static DoorCommandResult preflight(DoorPhase phase,
			boolean open,
			boolean controller,
			boolean locked,
			boolean queue,
			Boolean storedTarget) {
		if (controller) return DoorCommandResult.CONTROLLER_LOCKED;
		if (phase.isMoving()) {
			if (!queue || locked) return DoorCommandResult.BUSY;
			return storedTarget != null && storedTarget == open ? DoorCommandResult.ALREADY_IN_STATE : null;
		}
		// When idle, any phase other than OPEN counts as closed.
		if ((phase == DoorPhase.OPEN) == open) return DoorCommandResult.ALREADY_IN_STATE;
		return locked ? DoorCommandResult.BUSY : null;
	}
}
