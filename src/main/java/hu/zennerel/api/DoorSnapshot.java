/*
 * Records one door's type, main position, phase, pending target, restrictions and group. The
 * compact constructor rejects null fields, maps mainPos through m_7949_, and copies restrictions
 * with Set.copyOf, which also rejects null elements. isOpen and isClosed test only the phase, so
 * both are false while the door moves.
 */
package hu.zennerel.api;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/** Immutable logical door state. */
public record DoorSnapshot(
        ResourceLocation doorType,
        BlockPos mainPos,
        DoorPhase phase,
        Optional<Boolean> targetOpen,
        Set<DoorRestriction> restrictions,
        Optional<DoorGroup> group,
        boolean supportsQueuedTarget) {

    public DoorSnapshot {
        Objects.requireNonNull(doorType);
        mainPos = mainPos.m_7949_();
        Objects.requireNonNull(phase);
        Objects.requireNonNull(targetOpen);
        restrictions = Set.copyOf(restrictions);
        Objects.requireNonNull(group);
    }

    public boolean isOpen() { return phase == DoorPhase.OPEN; }
    public boolean isClosed() { return phase == DoorPhase.CLOSED; }
    public boolean isMoving() { return phase.isMoving(); }
}
