package hu.zennerel.api;

/** Stable or transitional lifecycle phase. */
public enum DoorPhase {
    CLOSED,
    OPENING,
    OPEN,
    CLOSING;

    /**
     * True only for the two transitional phases.
     */
    public boolean isMoving() { return this == OPENING || this == CLOSING; }
}
