/*
 * Only ACCEPTED and QUEUED make changed() return true; every other value returns false.
 */
package hu.zennerel.api;

/** Outcome of a door command. */
public enum DoorCommandResult {
    ACCEPTED,
    QUEUED,
    ALREADY_IN_STATE,
    BUSY,
    OBSTRUCTED,
    CONTROLLER_LOCKED,
    UNLOADED,
    UNSUPPORTED,
    INVALID_STATE,
    WRONG_THREAD,
    REJECTED;

    public boolean changed() { return this == ACCEPTED || this == QUEUED; }
}
