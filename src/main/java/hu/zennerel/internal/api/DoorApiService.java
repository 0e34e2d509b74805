/*
 * Inspects and commands many door block kinds through one static server-side entry point. lookup
 * resolves a given position to a main door position through a LoadedDoorView, collects the member
 * positions that move with it, checks each member's block entity, and packs phase, queued target,
 * restrictions and any row group into a DoorSnapshot. The two request paths run lookup first,
 * recheck loading, controller links, busy partners and clearance, then hand the move to the block
 * or manager for that kind and read the phase back to classify the result. SecurityDoor3 rows
 * bypass that per-door policy and go through requestMtd. Any read through the view that throws
 * LoadedDoorView.Unloaded ends the call with an UNLOADED status or result.
 */
package hu.zennerel.internal.api;

import hu.zennerel.api.DoorCommandResult;
import hu.zennerel.api.DoorGroup;
import hu.zennerel.api.DoorLookup;
import hu.zennerel.api.DoorLookupStatus;
import hu.zennerel.api.DoorPhase;
import hu.zennerel.api.DoorRestriction;
import hu.zennerel.api.DoorSnapshot;
import hu.zennerel.block.ArchDoorBlock;
import hu.zennerel.block.ArkDoorBlock;
import hu.zennerel.block.BigODoorBlock;
import hu.zennerel.block.ElevatorDoorBlock;
import hu.zennerel.block.FactoryDoor1Block;
import hu.zennerel.block.G3Door3x3Block;
import hu.zennerel.block.G3Door3x3V2Block;
import hu.zennerel.block.HandOpenIronDoorBlock;
import hu.zennerel.block.HandOpenIronTrapDoorBlock;
import hu.zennerel.block.HatchDoor1Block;
import hu.zennerel.block.HatchDoor2Block;
import hu.zennerel.block.HatchDoor3Block;
import hu.zennerel.block.HatchDoor4Block;
import hu.zennerel.block.IrisDoorBlock;
import hu.zennerel.block.LabDoor1Block;
import hu.zennerel.block.LabDoor2Block;
import hu.zennerel.block.LabDoor3Block;
import hu.zennerel.block.LabDoor4Block;
import hu.zennerel.block.LabDoor5Block;
import hu.zennerel.block.LabDoor6Block;
import hu.zennerel.block.PlasmaDoorBlock;
import hu.zennerel.block.ProtectedDoorBlock;
import hu.zennerel.block.RampBlock;
import hu.zennerel.block.SecurityDoor1Block;
import hu.zennerel.block.SecurityDoor2Block;
import hu.zennerel.block.SecurityDoor3Block;
import hu.zennerel.block.ShipDoorBlock;
import hu.zennerel.block.SiloDoorBlock;
import hu.zennerel.block.SlidingSecurityDoorBlock;
import hu.zennerel.block.TechDoor1Block;
import hu.zennerel.block.TechDoorGlassBlock;
import hu.zennerel.blockentity.ArchDoorBlockEntity;
import hu.zennerel.blockentity.ArkDoorBlockEntity;
import hu.zennerel.blockentity.BigODoorBlockEntity;
import hu.zennerel.blockentity.ElevatorDoorBlockEntity;
import hu.zennerel.blockentity.FactoryDoor1BlockEntity;
import hu.zennerel.blockentity.G3Door3x3BlockEntity;
import hu.zennerel.blockentity.G3Door3x3V2BlockEntity;
import hu.zennerel.blockentity.HatchDoor1BlockEntity;
import hu.zennerel.blockentity.HatchDoor2BlockEntity;
import hu.zennerel.blockentity.HatchDoor3BlockEntity;
import hu.zennerel.blockentity.HatchDoor4BlockEntity;
import hu.zennerel.blockentity.IrisDoorBlockEntity;
import hu.zennerel.blockentity.LabDoor1BlockEntity;
import hu.zennerel.blockentity.LabDoor2BlockEntity;
import hu.zennerel.blockentity.LabDoor3BlockEntity;
import hu.zennerel.blockentity.LabDoor4BlockEntity;
import hu.zennerel.blockentity.LabDoor5BlockEntity;
import hu.zennerel.blockentity.LabDoor6BlockEntity;
import hu.zennerel.blockentity.PlasmaDoorBlockEntity;
import hu.zennerel.blockentity.RampBlockEntity;
import hu.zennerel.blockentity.SecurityDoor1BlockEntity;
import hu.zennerel.blockentity.SecurityDoor2BlockEntity;
import hu.zennerel.blockentity.SecurityDoor3BlockEntity;
import hu.zennerel.blockentity.ShipDoorBlockEntity;
import hu.zennerel.blockentity.SiloDoorBlockEntity;
import hu.zennerel.blockentity.SlidingSecurityDoorBlockEntity;
import hu.zennerel.blockentity.TechDoor1BlockEntity;
import hu.zennerel.blockentity.TechDoorGlassBlockEntity;
import hu.zennerel.util.ArchDoorManager;
import hu.zennerel.util.BigODoorManager;
import hu.zennerel.util.DoorControllerLinkHandler;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.HatchDoor1Manager;
import hu.zennerel.util.HatchDoor2Manager;
import hu.zennerel.util.HatchDoor3Manager;
import hu.zennerel.util.HatchDoor4Manager;
import hu.zennerel.util.IrisDoorManager;
import hu.zennerel.util.LabDoor1Manager;
import hu.zennerel.util.LabDoor2Manager;
import hu.zennerel.util.LabDoor3Manager;
import hu.zennerel.util.RampGeometry;
import hu.zennerel.util.RampManager;
import hu.zennerel.util.SecurityDoor2Manager;
import hu.zennerel.util.SecurityDoor3Manager;
import hu.zennerel.util.SecurityDoor3RowManager;
import hu.zennerel.util.SecurityDoor3Rows;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Holds only static helpers; the private constructor below keeps it from being instantiated.
 */
public final class DoorApiService {
    /**
     * Block margin checked around each animated member before a command; non-animated members use
     * 1 instead. With x = 100 the span is 83..117, so chunk columns 5, 6 and 7 must all pass.
     */
    private static final int COMMAND_LOAD_RADIUS = 17;

    private DoorApiService() {}

    /**
     * Builds a read-only description of the door at pos without changing the world. Null arguments
     * throw at once. The steps run in a fixed order: thread check, resolve, support check, member
     * list, per-member validation, then the snapshot. Each failure returns a status with an empty
     * snapshot.
     */
    public static DoorLookup lookup(ServerLevel level, BlockPos pos) {
        Objects.requireNonNull(level);
        Objects.requireNonNull(pos);
        // The thread check comes before any block read, so a call from the wrong place never
        // touches the view.
        if (!level.m_7654_().m_18695_()) return failure(DoorLookupStatus.WRONG_THREAD);
        try {
            // Every read in this try goes through the view, so a position it cannot serve surfaces
            // as Unloaded and ends at the catch below.
            LoadedDoorView view = new LoadedDoorView(level);
            // resolve yields null when a door block's controller is a different block kind; that
            // case is reported like any unknown block.
            BlockPos main = resolve(view, pos);
            if (main == null) return failure(DoorLookupStatus.UNSUPPORTED);
            BlockState state = view.m_8055_(main);
            // Support is judged on the main position's state, not on the position the caller
            // passed.
            if (!supported(state)) return failure(DoorLookupStatus.UNSUPPORTED);
            List<BlockPos> affected = affected(view, main, state);
            // An empty member list, or a SecurityDoor3 row of more than 20 members, is
            // INVALID_STATE; the same 20 is the cap handed to DoorGroup below.
            if (affected.isEmpty() || state.m_60734_() instanceof SecurityDoor3Block && affected.size() > 20) {
                return failure(DoorLookupStatus.INVALID_STATE);
            }
            EnumSet<DoorRestriction> restrictions = EnumSet.noneOf(DoorRestriction.class);
            // Restrictions gather across all members, so one linked or locked partner restricts
            // the whole door, while one member with the wrong entity fails the lookup outright.
            for (BlockPos member : affected) {
                if (!validEntity(view.m_8055_(member), view.m_7702_(member))) return failure(DoorLookupStatus.INVALID_STATE);
                // The link check receives the level itself rather than the view.
                if (DoorControllerLinks.hasControllerLink(level, member)) restrictions.add(DoorRestriction.CONTROLLER_LINKED);
                if (locked(view.m_7702_(member))) restrictions.add(DoorRestriction.INTERACTION_LOCKED);
            }
            BlockEntity entity = view.m_7702_(main);
            // An animated main door needs its entity, since the queued target and the queuing flag
            // are both read from it.
            if (animated(state) && entity == null) return failure(DoorLookupStatus.INVALID_STATE);
            // Only SecurityDoor3 rows report a group, carrying the member list and the cap of 20.
            Optional<DoorGroup> group = state.m_60734_() instanceof SecurityDoor3Block
                    ? Optional.of(new DoorGroup(affected, 20)) : Optional.empty();
            // The snapshot holds the block's registry identifier, the main position, the phase
            // from the state, the entity's queued target, the gathered restrictions, the optional
            // group and whether the entity queues requests.
            return new DoorLookup(DoorLookupStatus.FOUND, Optional.of(new DoorSnapshot(
                    BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()), main, phase(state), target(entity),
                    restrictions, group, queues(entity))));
        } catch (LoadedDoorView.Unloaded exception) {
            return failure(DoorLookupStatus.UNLOADED);
        }
    }

    /**
     * A null requested value means toggle; see the target choice in the private overload.
     */
    public static DoorCommandResult request(ServerLevel level, BlockPos pos, Boolean requested) {
        return request(level, pos, requested, false);
    }

    /**
     * Always asks to close. As an automatic request it is not refused for a mere controller link,
     * only when a linked controller is powered, and a SecurityDoor3 row receives controller input
     * instead of manual input.
     */
    public static DoorCommandResult requestAutomaticClose(ServerLevel level, BlockPos pos) {
        return request(level, pos, false, true);
    }

    /**
     * Shared command path. It trusts lookup for validation, then reads the world again, because
     * the snapshot only describes the door at lookup time.
     */
    private static DoorCommandResult request(ServerLevel level, BlockPos pos, Boolean requested, boolean automatic) {
        DoorLookup lookup = lookup(level, pos);
        // FOUND never reaches the switch; any status not named, UNSUPPORTED included, maps to
        // UNSUPPORTED.
        if (lookup.status() != DoorLookupStatus.FOUND) {
            return switch (lookup.status()) {
                case UNLOADED -> DoorCommandResult.UNLOADED;
                case WRONG_THREAD -> DoorCommandResult.WRONG_THREAD;
                case INVALID_STATE -> DoorCommandResult.INVALID_STATE;
                default -> DoorCommandResult.UNSUPPORTED;
            };
        }
        DoorSnapshot snapshot = lookup.snapshot().orElseThrow();
        BlockPos main = snapshot.mainPos();
        // The main state is read straight from the level here, outside any view.
        BlockState state = level.m_8055_(main);
        // An explicit request wins. With null, a queuing door flips its queued target, falling
        // back to its current openness, and any other door opens unless it is OPEN or OPENING.
        // Example: a hatch resting open with desiredOpen true gives open = false; a plain door
        // that is CLOSING gives open = true.
        boolean open = requested != null ? requested
                : snapshot.supportsQueuedTarget()
                ? !snapshot.targetOpen().orElse(snapshot.isOpen())
                : snapshot.phase() != DoorPhase.OPEN && snapshot.phase() != DoorPhase.OPENING;
        // Manual requests stop here on any controller link; automatic ones continue to the powered
        // check below.
        if (!automatic && snapshot.restrictions().contains(DoorRestriction.CONTROLLER_LINKED)) {
            return DoorCommandResult.CONTROLLER_LOCKED;
        }
        try {
            // A fresh view is built because lookup's view is gone, and the member list is
            // recomputed from the freshly read state.
            LoadedDoorView view = new LoadedDoorView(level);
            List<BlockPos> affected = affected(view, main, state);
            // Automatic requests are refused only while some member has a powered controller.
            if (automatic && affected.stream().anyMatch(member -> DoorControllerLinks.hasPoweredController(level, member))) {
                return DoorCommandResult.CONTROLLER_LOCKED;
            }
            // Whether members count as animated is judged by the main state alone. Every member
            // needs the chunks around it, and an animated main kind also needs an entity at each
            // member.
            for (BlockPos member : affected) {
                if (!loadedForCommand(level, member, animated(state))) return DoorCommandResult.UNLOADED;
                if (animated(state) && view.m_7702_(member) == null) return DoorCommandResult.INVALID_STATE;
            }
            // SecurityDoor3 rows skip the preflight policy and the partner check here; requestMtd
            // applies its own per-member rules.
            if (state.m_60734_() instanceof SecurityDoor3Block) {
                return requestMtd(level, main, affected, open, automatic);
            }
            // The third argument is always false on this path; any non-null verdict from the
            // policy ends the request with that result.
            DoorCommandResult early = DoorRequestPolicy.preflight(snapshot.phase(), open, false,
                    snapshot.restrictions().contains(DoorRestriction.INTERACTION_LOCKED),
                    snapshot.supportsQueuedTarget(), snapshot.targetOpen().orElse(null));
            if (early != null) return early;
            // The main door's own phase and lock already fed the preflight, so only the other
            // members are checked; a moving or locked partner makes the request BUSY.
            for (BlockPos member : affected) {
                if (member.equals(main)) continue;
                if (phase(view.m_8055_(member)).isMoving() || locked(view.m_7702_(member))) return DoorCommandResult.BUSY;
            }
            // Clearance is only checked for a door at rest; a door already in motion skips it.
            if (!snapshot.isMoving() && !clear(level, main, state)) return DoorCommandResult.OBSTRUCTED;
            // The entity and phase from before the call let the code below detect a replaced block
            // and judge queued requests.
            BlockEntity beforeEntity = level.m_7702_(main);
            DoorPhase before = phase(state);
            // Only a kind that delegate does not handle, or a ramp whose manager refuses, returns
            // false here.
            if (!delegate(level, main, state, open)) return DoorCommandResult.REJECTED;
            // If the block kind at main changed, or the entity there is no longer the same object,
            // the outcome of the call cannot be read back, so INVALID_STATE.
            if (level.m_8055_(main).m_60734_() != state.m_60734_() || level.m_7702_(main) != beforeEntity) {
                return DoorCommandResult.INVALID_STATE;
            }
            // The phase after the call is read from the live state, not from the state captured
            // before it.
            DoorPhase after = phase(level.m_8055_(main));
            // For a door that was already moving, success only means the old entity's queued
            // target now equals the request. Example: a tech door that is OPENING gets a close; if
            // it now has a pending close, target is false, equal to open, so QUEUED. A moving door
            // with no target source always gives REJECTED.
            if (before.isMoving()) return target(beforeEntity).filter(value -> value == open).isPresent()
                    ? DoorCommandResult.QUEUED : DoorCommandResult.REJECTED;
            // Success means the main door is now moving toward, or already rests in, the requested
            // end state, or still rests as before but took its interaction lock for a delayed start.
            return after == (open ? DoorPhase.OPENING : DoorPhase.CLOSING)
                    || after == (open ? DoorPhase.OPEN : DoorPhase.CLOSED)
                    || (after == before && locked(level.m_7702_(main)))
                    ? DoorCommandResult.ACCEPTED : DoorCommandResult.REJECTED;
        } catch (LoadedDoorView.Unloaded exception) {
            // Unloaded from the fresh view maps to UNLOADED just as in lookup.
            return DoorCommandResult.UNLOADED;
        }
    }

    /**
     * Commands a whole SecurityDoor3 row as one unit. Members are checked in list order, and the
     * first failing member decides the result, so a later obstruction is not reported when an
     * earlier member is busy.
     */
    private static DoorCommandResult requestMtd(ServerLevel level, BlockPos main, List<BlockPos> members,
                                                boolean open, boolean automatic) {
        // Starts true and is ANDed with each member's at-rest-at-target test, so it stays true
        // only when every member already rests in the requested state.
        boolean allTarget = true;
        for (BlockPos member : members) {
            BlockState state = level.m_8055_(member);
            // Each member must still be a SecurityDoor3 block carrying its own entity, since the
            // row may have changed since lookup.
            if (!(state.m_60734_() instanceof SecurityDoor3Block)
                    || !(level.m_7702_(member) instanceof SecurityDoor3BlockEntity entity)) {
                return DoorCommandResult.INVALID_STATE;
            }
            allTarget &= phase(state) == (open ? DoorPhase.OPEN : DoorPhase.CLOSED);
            // A moving or locked member gives BUSY before any clearance is checked.
            if (phase(state).isMoving() || entity.isInteractionLocked()) return DoorCommandResult.BUSY;
            // Members already resting in the target need no clearance; only those that would move
            // are checked.
            if (phase(state) != (open ? DoorPhase.OPEN : DoorPhase.CLOSED)
                    && !clear(level, member, state)) {
                return DoorCommandResult.OBSTRUCTED;
            }
        }
        // Nothing is sent when the whole row already rests in the target.
        if (allTarget) return DoorCommandResult.ALREADY_IN_STATE;
        // One row call moves every member; automatic requests pass controller input and all others
        // pass manual input.
        if (!SecurityDoor3RowManager.setOpen(level, main, open,
                automatic
                ? SecurityDoor3RowManager.Input.CONTROLLER : SecurityDoor3RowManager.Input.MANUAL)) {
            return DoorCommandResult.REJECTED;
        }
        // Each member must now be moving toward or resting at the target. A single lagging member
        // gives REJECTED even though the row call has already run.
        for (BlockPos member : members) {
            DoorPhase phase = phase(level.m_8055_(member));
            if (phase != (open ? DoorPhase.OPENING : DoorPhase.CLOSING)
                    && phase != (open ? DoorPhase.OPEN : DoorPhase.CLOSED)) {
                return DoorCommandResult.REJECTED;
            }
        }
        return DoorCommandResult.ACCEPTED;
    }

    /**
     * The snapshot is always empty for a failure.
     */
    private static DoorLookup failure(DoorLookupStatus status) { return new DoorLookup(status, Optional.empty()); }

    /**
     * Maps any position of a door onto the position that holds its state and entity, or null when
     * none applies.
     */
    private static BlockPos resolve(LoadedDoorView view, BlockPos pos) {
        BlockState state = view.m_8055_(pos);
        // A hand-open trapdoor is its own main position and skips the controller search.
        if (state.m_60734_() instanceof HandOpenIronTrapDoorBlock) return pos.m_7949_();
        // The search gets the view, so an unloaded block met while searching ends the lookup as
        // UNLOADED. A null result passes straight through.
        BlockPos main = DoorControllerLinkHandler.findDoorController(view, pos);
        // For a DoorBlock, a controller of another block kind is refused with null; for example a
        // plain door whose search lands on an unrelated block becomes UNSUPPORTED.
        return main != null && state.m_60734_() instanceof DoorBlock
                && view.m_8055_(main).m_60734_() != state.m_60734_() ? null : main;
    }

    /**
     * Lists the positions that move together, main first. SecurityDoor3 uses the origins of the
     * inspected row members; lab doors 1 to 3 may add a paired controller; every other kind is a
     * single position.
     */
    private static List<BlockPos> affected(LoadedDoorView view, BlockPos main, BlockState state) {
        if (state.m_60734_() instanceof SecurityDoor3Block) {
            return SecurityDoor3RowManager.inspectMembers(view, main).stream().map(SecurityDoor3Rows.Member::origin).toList();
        }
        BlockPos partner = null;
        if (state.m_60734_() instanceof LabDoor1Block) partner = LabDoor1Manager.findPairedController(view, main);
        else if (state.m_60734_() instanceof LabDoor2Block) partner = LabDoor2Manager.findPairedController(view, main);
        else if (state.m_60734_() instanceof LabDoor3Block) partner = LabDoor3Manager.findPairedController(view, main);
        return partner == null ? List.of(main) : List.of(main, partner.m_7949_());
    }

    /**
     * Checks every chunk column spanned by pos ± radius on x and z. Addition binds tighter than
     * shift, so each bound is (coordinate ± radius) >> 4, and the arithmetic shift floors negative
     * values, so x = -1 lands in column -1.
     */
    private static boolean loadedForCommand(ServerLevel level, BlockPos pos, boolean animated) {
        int radius = animated ? COMMAND_LOAD_RADIUS : 1;
        for (int x = pos.m_123341_() - radius >> 4; x <= pos.m_123341_() + radius >> 4; x++) {
            for (int z = pos.m_123343_() - radius >> 4; z <= pos.m_123343_() + radius >> 4; z++) {
                // Each column is probed at its minimum corner at the member's height; one failing
                // column fails the whole member.
                if (!level.m_46805_(new BlockPos(x << 4, pos.m_123342_(), z << 4))) return false;
            }
        }
        return true;
    }

    /**
     * A state counts as animated whenever it has the ANIMATION property, whatever block kind owns
     * it.
     */
    private static boolean animated(BlockState state) { return state.m_61138_(ElevatorDoorBlock.ANIMATION); }

    private static DoorPhase phase(BlockState state) {
        // Non-animated doors only rest, so their boolean state property yields just OPEN or
        // CLOSED.
        if (!animated(state)) return state.m_61143_(BlockStateProperties.f_61446_) ? DoorPhase.OPEN : DoorPhase.CLOSED;
        return switch (state.m_61143_(ElevatorDoorBlock.ANIMATION)) {
            case 0 -> DoorPhase.CLOSED;
            case 1 -> DoorPhase.OPENING;
            case 2 -> DoorPhase.OPEN;
            case 3 -> DoorPhase.CLOSING;
            // Values outside 0..3 throw; lookup's catch only handles Unloaded, so this reaches the
            // caller.
            default -> throw new IllegalStateException("Invalid door phase");
        };
    }

    /**
     * Both tests must pass: a part of the block's registry identifier must equal the literal, and
     * the block must be one of the listed kinds, so a listed subclass registered under another
     * identifier is refused.
     */
    private static boolean supported(BlockState state) {
        return BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135827_().equals("g3project_doors_reborn")
                && (state.m_60734_() instanceof HandOpenIronDoorBlock || state.m_60734_() instanceof ProtectedDoorBlock
                || state.m_60734_() instanceof HandOpenIronTrapDoorBlock
                || state.m_60734_() instanceof ElevatorDoorBlock
                || state.m_60734_() instanceof SlidingSecurityDoorBlock
                || state.m_60734_() instanceof PlasmaDoorBlock || state.m_60734_() instanceof ShipDoorBlock
                || state.m_60734_() instanceof ArkDoorBlock || state.m_60734_() instanceof G3Door3x3Block
                || state.m_60734_() instanceof G3Door3x3V2Block || state.m_60734_() instanceof FactoryDoor1Block
                || state.m_60734_() instanceof SecurityDoor1Block || state.m_60734_() instanceof SiloDoorBlock
                || state.m_60734_() instanceof TechDoor1Block || state.m_60734_() instanceof TechDoorGlassBlock
                || state.m_60734_() instanceof LabDoor1Block || state.m_60734_() instanceof LabDoor2Block
                || state.m_60734_() instanceof LabDoor3Block || state.m_60734_() instanceof LabDoor4Block
                || state.m_60734_() instanceof LabDoor5Block || state.m_60734_() instanceof LabDoor6Block
                || state.m_60734_() instanceof ArchDoorBlock || state.m_60734_() instanceof IrisDoorBlock
                || state.m_60734_() instanceof BigODoorBlock || state.m_60734_() instanceof SecurityDoor2Block
                || state.m_60734_() instanceof SecurityDoor3Block || state.m_60734_() instanceof HatchDoor1Block
                || state.m_60734_() instanceof HatchDoor2Block || state.m_60734_() instanceof HatchDoor3Block
                || state.m_60734_() instanceof HatchDoor4Block || state.m_60734_() instanceof RampBlock);
    }

    /**
     * Each listed kind needs its own entity type. Any other block, including the hand-open iron
     * door, the protected door and the trapdoor, passes only when its state is not animated, and
     * then needs no entity at all.
     */
    private static boolean validEntity(BlockState state, BlockEntity entity) {
        if (state.m_60734_() instanceof ElevatorDoorBlock) return entity instanceof ElevatorDoorBlockEntity;
        if (state.m_60734_() instanceof SlidingSecurityDoorBlock) return entity instanceof SlidingSecurityDoorBlockEntity;
        if (state.m_60734_() instanceof PlasmaDoorBlock) return entity instanceof PlasmaDoorBlockEntity;
        if (state.m_60734_() instanceof ShipDoorBlock) return entity instanceof ShipDoorBlockEntity;
        if (state.m_60734_() instanceof ArkDoorBlock) return entity instanceof ArkDoorBlockEntity;
        if (state.m_60734_() instanceof G3Door3x3Block) return entity instanceof G3Door3x3BlockEntity;
        if (state.m_60734_() instanceof G3Door3x3V2Block) return entity instanceof G3Door3x3V2BlockEntity;
        if (state.m_60734_() instanceof FactoryDoor1Block) return entity instanceof FactoryDoor1BlockEntity;
        if (state.m_60734_() instanceof SecurityDoor1Block) return entity instanceof SecurityDoor1BlockEntity;
        if (state.m_60734_() instanceof SiloDoorBlock) return entity instanceof SiloDoorBlockEntity;
        if (state.m_60734_() instanceof TechDoor1Block) return entity instanceof TechDoor1BlockEntity;
        if (state.m_60734_() instanceof TechDoorGlassBlock) return entity instanceof TechDoorGlassBlockEntity;
        if (state.m_60734_() instanceof LabDoor1Block) return entity instanceof LabDoor1BlockEntity;
        if (state.m_60734_() instanceof LabDoor2Block) return entity instanceof LabDoor2BlockEntity;
        if (state.m_60734_() instanceof LabDoor3Block) return entity instanceof LabDoor3BlockEntity;
        if (state.m_60734_() instanceof LabDoor4Block) return entity instanceof LabDoor4BlockEntity;
        if (state.m_60734_() instanceof LabDoor5Block) return entity instanceof LabDoor5BlockEntity;
        if (state.m_60734_() instanceof LabDoor6Block) return entity instanceof LabDoor6BlockEntity;
        if (state.m_60734_() instanceof ArchDoorBlock) return entity instanceof ArchDoorBlockEntity;
        if (state.m_60734_() instanceof IrisDoorBlock) return entity instanceof IrisDoorBlockEntity;
        if (state.m_60734_() instanceof BigODoorBlock) return entity instanceof BigODoorBlockEntity;
        if (state.m_60734_() instanceof SecurityDoor2Block) return entity instanceof SecurityDoor2BlockEntity;
        if (state.m_60734_() instanceof SecurityDoor3Block) return entity instanceof SecurityDoor3BlockEntity;
        if (state.m_60734_() instanceof HatchDoor1Block) return entity instanceof HatchDoor1BlockEntity;
        if (state.m_60734_() instanceof HatchDoor2Block) return entity instanceof HatchDoor2BlockEntity;
        if (state.m_60734_() instanceof HatchDoor3Block) return entity instanceof HatchDoor3BlockEntity;
        if (state.m_60734_() instanceof HatchDoor4Block) return entity instanceof HatchDoor4BlockEntity;
        if (state.m_60734_() instanceof RampBlock) return entity instanceof RampBlockEntity;
        return !animated(state);
    }

    /**
     * Only these entity types carry an interaction lock; ramp and hatch entities, any other entity
     * and null all report unlocked.
     */
    private static boolean locked(BlockEntity entity) {
        if (entity instanceof ElevatorDoorBlockEntity value) return value.isInteractionLocked();
        if (entity instanceof SlidingSecurityDoorBlockEntity value) return value.isInteractionLocked();
        if (entity instanceof PlasmaDoorBlockEntity value) return value.isInteractionLocked();
        if (entity instanceof ShipDoorBlockEntity value) return value.isInteractionLocked();
        if (entity instanceof ArkDoorBlockEntity value) return value.isInteractionLocked();
        if (entity instanceof G3Door3x3BlockEntity value) return value.isInteractionLocked();
        if (entity instanceof G3Door3x3V2BlockEntity value) return value.isInteractionLocked();
        if (entity instanceof FactoryDoor1BlockEntity value) return value.isInteractionLocked();
        if (entity instanceof SecurityDoor1BlockEntity value) return value.isInteractionLocked();
        if (entity instanceof SiloDoorBlockEntity value) return value.isInteractionLocked();
        if (entity instanceof TechDoor1BlockEntity value) return value.isInteractionLocked();
        if (entity instanceof TechDoorGlassBlockEntity value) return value.isInteractionLocked();
        if (entity instanceof LabDoor1BlockEntity value) return value.isInteractionLocked();
        if (entity instanceof LabDoor2BlockEntity value) return value.isInteractionLocked();
        if (entity instanceof LabDoor3BlockEntity value) return value.isInteractionLocked();
        if (entity instanceof LabDoor4BlockEntity value) return value.isInteractionLocked();
        if (entity instanceof LabDoor5BlockEntity value) return value.isInteractionLocked();
        if (entity instanceof LabDoor6BlockEntity value) return value.isInteractionLocked();
        if (entity instanceof ArchDoorBlockEntity value) return value.isInteractionLocked();
        if (entity instanceof IrisDoorBlockEntity value) return value.isInteractionLocked();
        if (entity instanceof BigODoorBlockEntity value) return value.isInteractionLocked();
        if (entity instanceof SecurityDoor2BlockEntity value) return value.isInteractionLocked();
        if (entity instanceof SecurityDoor3BlockEntity value) return value.isInteractionLocked();
        return false;
    }

    /**
     * Ramps and hatches 1 to 4 report that they queue a target, the same types whose desiredOpen
     * is read by target.
     */
    private static boolean queues(BlockEntity entity) {
        return entity instanceof RampBlockEntity || entity instanceof HatchDoor1BlockEntity
                || entity instanceof HatchDoor2BlockEntity || entity instanceof HatchDoor3BlockEntity
                || entity instanceof HatchDoor4BlockEntity;
    }

    /**
     * Queuing types always report their desired state. Three door types report false only while a
     * close is pending. Everything else, null included, is empty, which request treats as no
     * queued target.
     */
    private static Optional<Boolean> target(BlockEntity entity) {
        if (entity instanceof RampBlockEntity value) return Optional.of(value.desiredOpen());
        if (entity instanceof HatchDoor1BlockEntity value) return Optional.of(value.desiredOpen());
        if (entity instanceof HatchDoor2BlockEntity value) return Optional.of(value.desiredOpen());
        if (entity instanceof HatchDoor3BlockEntity value) return Optional.of(value.desiredOpen());
        if (entity instanceof HatchDoor4BlockEntity value) return Optional.of(value.desiredOpen());
        if (entity instanceof TechDoorGlassBlockEntity value && value.hasPendingClose()) return Optional.of(false);
        if (entity instanceof TechDoor1BlockEntity value && value.hasPendingClose()) return Optional.of(false);
        if (entity instanceof SiloDoorBlockEntity value && value.hasPendingClose()) return Optional.of(false);
        return Optional.empty();
    }

    /**
     * Facing comes from the state's Direction property when present, NORTH otherwise. Six kinds
     * ask their manager whether the move has room; every other kind counts as clear.
     */
    private static boolean clear(ServerLevel level, BlockPos pos, BlockState state) {
        Direction facing = state.m_61138_(BlockStateProperties.f_61374_)
                ? state.m_61143_(BlockStateProperties.f_61374_) : Direction.NORTH;
        if (state.m_60734_() instanceof ArchDoorBlock) return ArchDoorManager.canTransition(level, pos, facing);
        if (state.m_60734_() instanceof IrisDoorBlock) return IrisDoorManager.canTransition(level, pos, facing);
        if (state.m_60734_() instanceof BigODoorBlock) return BigODoorManager.canTransition(level, pos, facing);
        if (state.m_60734_() instanceof SecurityDoor2Block) return SecurityDoor2Manager.canTransition(level, pos, facing);
        // SecurityDoor3 also passes the mount direction read from the state.
        if (state.m_60734_() instanceof SecurityDoor3Block) {
            return SecurityDoor3Manager.canTransition(level, pos, facing, SecurityDoor3Block.getMountDirection(state));
        }
        // The ramp's swept area is derived from its facing before the manager checks it.
        if (state.m_60734_() instanceof RampBlock) return RampManager.clear(level, pos, facing, RampGeometry.sweep(facing));
        return true;
    }

    /**
     * Hands the move to the block or manager for the kind. Only the ramp branch reports its own
     * result; every other handled branch returns true, so whether the door actually moved is
     * judged afterward from the phase in request.
     */
    private static boolean delegate(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        // The ramp manager's boolean is returned as is; the fourth argument is passed as null.
        if (state.m_60734_() instanceof RampBlock) return RampManager.request(level, pos, open, null);
        if (state.m_60734_() instanceof HatchDoor1Block) { HatchDoor1Manager.request(level, pos, open); return true; }
        if (state.m_60734_() instanceof HatchDoor2Block) { HatchDoor2Manager.request(level, pos, open); return true; }
        if (state.m_60734_() instanceof HatchDoor3Block) { HatchDoor3Manager.request(level, pos, open); return true; }
        if (state.m_60734_() instanceof HatchDoor4Block) { HatchDoor4Manager.request(level, pos, open); return true; }
        if (state.m_60734_() instanceof ElevatorDoorBlock block) { block.triggerManual(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof SlidingSecurityDoorBlock block) { block.triggerManual(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof PlasmaDoorBlock block) { block.trigger(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof ShipDoorBlock block) { block.triggerManual(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof ArkDoorBlock block) { block.triggerManual(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof G3Door3x3Block block) { block.triggerManual(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof G3Door3x3V2Block block) { block.triggerManual(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof FactoryDoor1Block block) { block.triggerManual(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof SecurityDoor1Block block) { block.triggerManual(level, pos, state, open); return true; }
        // Silo and tech door 1 go through an API-specific request method rather than the manual
        // trigger.
        if (state.m_60734_() instanceof SiloDoorBlock block) { block.requestApiState(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof TechDoor1Block block) { block.requestApiState(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof TechDoorGlassBlock block) { block.triggerManual(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof LabDoor1Block block) { block.triggerManual(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof LabDoor2Block block) { block.triggerManual(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof LabDoor3Block block) { block.triggerManual(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof LabDoor4Block block) { block.triggerManual(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof LabDoor5Block block) { block.triggerManual(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof LabDoor6Block block) { block.triggerManual(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof ArchDoorBlock block) { block.triggerManual(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof IrisDoorBlock block) { block.triggerManual(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof BigODoorBlock block) { block.triggerManual(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof SecurityDoor2Block block) { block.triggerManual(level, pos, state, open); return true; }
        if (state.m_60734_() instanceof HandOpenIronTrapDoorBlock block) { block.requestApiState(level, pos, open); return true; }
        // The plain DoorBlock branch comes last, so any kind matched above uses its own branch
        // first; it passes null as the first argument.
        if (state.m_60734_() instanceof DoorBlock block) { block.m_153165_(null, level, state, pos, open); return true; }
        // Reached only for a kind not listed, which request reports as REJECTED.
        return false;
    }
}
