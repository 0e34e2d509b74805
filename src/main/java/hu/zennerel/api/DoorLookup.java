/*
 * Both fields must be non-null, and a snapshot must be present exactly when the status is FOUND,
 * so UNLOADED with a snapshot throws.
 */
package hu.zennerel.api;

import java.util.Objects;
import java.util.Optional;

/** Lookup outcome. */
public record DoorLookup(DoorLookupStatus status, Optional<DoorSnapshot> snapshot) {

    public DoorLookup {
        Objects.requireNonNull(status);
        Objects.requireNonNull(snapshot);
        if ((status == DoorLookupStatus.FOUND) != snapshot.isPresent())
            throw new IllegalArgumentException("FOUND requires a snapshot; failures must not contain one");
    }
}
