/*
 * Runs a two-state door controller whose ANIMATION property moves 0 (closed) to 1 (opening) to 2
 * (open) to 3 (closing) to 0, through tasks queued on ScheduledTaskManager. Right-clicks go
 * through triggerManual and neighbour changes go through handleRedstoneUpdate; both end in
 * trigger, which plays the sound, takes a short interaction lock and schedules the state steps.
 * Redstone ownership, the last seen power level, the pending-close flag and the lock all live on
 * LabDoor3BlockEntity, so every helper reads or writes that block entity. A paired controller
 * found by LabDoor3Manager is mirrored with syncPair=false so the mirroring never bounces back.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.LabDoor3BlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.DoorAutoClose;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.LabDoor3Manager;
import hu.zennerel.util.ScheduledTaskManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Controller block of lab door variant 3; its block entity tracks animation and redstone state.
 */
public class LabDoor3Block extends NonReplaceableDoorEntityBlock implements EntityBlock {
    /**
     * Reuses the shared horizontal facing property; it is set once at placement and never changed
     * by rotate or mirror.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * 0 = closed, 1 = opening, 2 = open, 3 = closing; 1 and 3 are transitions during which new
     * triggers are refused.
     */
    public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);
    /**
     * Set true 10 ticks into an opening and reset to false at the start of every trigger, so the
     * door is solid while closing.
     */
    public static final BooleanProperty PASSABLE = BooleanProperty.m_61465_("passable");
    public static final BooleanProperty MIRRORED = BooleanProperty.m_61465_("mirrored");

    /**
     * With 0, the first step runs on the earliest tick ScheduledTaskManager allows. For a manual
     * open at tick T: ANIMATION 1 at T, passable at T+10, lock ends at T+20, ANIMATION 2 at T+45,
     * auto-close check at T+100.
     */
    private static final int START_DELAY_TICKS = 0;
    private static final int TRANSITION_DURATION_TICKS = 45;
    private static final int OPEN_COLLISION_RELEASE_TICKS = 10;
    /**
     * Shorter than the 45-tick transition, so the lock taken by one trigger no longer blocks the
     * close that a settling open may issue.
     */
    private static final int INTERACTION_LOCK_TICKS = 20;

    public LabDoor3Block(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(ANIMATION, 0)
                .m_61124_(PASSABLE, false)
                .m_61124_(MIRRORED, false));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Facing comes from the placement context's direction; MIRRORED is decided by
        // LabDoor3Manager from the neighbouring blocks at that facing.
        Direction blockFacing = ctx.m_8125_().m_122424_();
        BlockPos lowerPos = ctx.m_8083_();

        if (!LabDoor3Manager.hasValidPlacement(ctx.m_43725_(), lowerPos)) {
            // Returning null cancels the placement when LabDoor3Manager rejects the space for the
            // whole door.
            return null;
        }

        boolean mirrored = LabDoor3Manager.shouldMirrorOnPlacement(ctx.m_43725_(), lowerPos, blockFacing);
        return this.m_49966_()
                .m_61124_(FACING, blockFacing)
                .m_61124_(ANIMATION, 0)
                .m_61124_(PASSABLE, false)
                .m_61124_(MIRRORED, mirrored);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline shape depends only on the state, while collision below also asks the manager
        // about the passable flag at this position.
        return LabDoor3Manager.getControllerSelectionShape(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Once the door is passable, it has no collision at all.
        if (LabDoor3Manager.isPassableAt(level, pos)) {
            return Shapes.m_83040_();
        }
        return LabDoor3Manager.getDoorShapeAt(level, pos);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // A pickaxe breaks the door 2.5 times faster (0.025 against 0.01 progress per tick); no
        // other tool or enchantment changes this.
        return (float) (player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025 : 0.01);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            // PASS lets the debug tool's own use logic run instead of toggling the door.
            return InteractionResult.PASS;
        }

        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            // Toggles from the current state: an open door (2) is asked to close and any other
            // state to open, but triggerManual refuses the request while ANIMATION is 1 or 3.
            triggerManual(serverLevel, pos, state, !isOpen(state));
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock,
            BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, isMoving);

        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            handleRedstoneUpdate(serverLevel, pos, state);
        }
    }

    public void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        triggerManual(level, pos, state, open, true);
    }

    /**
     * A request is accepted only when the door is not mid-transition and not locked; an accepted
     * manual request drops redstone ownership so a later power loss will not close it. The pair is
     * synced even when this door refuses, so the paired controller makes its own accept or refuse
     * decision.
     */
    private void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open, boolean syncPair) {
        int animationState = state.m_61143_(ANIMATION);
        boolean accepted = animationState != 1 && animationState != 3 && !isInteractionLocked(level, pos);
        if (accepted) {
            setRedstoneControlled(level, pos, false);
            trigger(level, pos, state, open);
        }
        if (syncPair) {
            syncPairedManual(level, pos, open);
        }

        if (open && accepted) {
            // The auto-close runs 100 ticks after an accepted open. It closes the door only if
            // DoorAutoClose.enabled returns false, the block is still this door, it is open (2),
            // and redstone has not taken control since.
            ScheduledTaskManager.schedule(level, 100, () -> {
                if (DoorAutoClose.enabled(level, pos)) {
                    return;
                }

                BlockState currentState = level.m_8055_(pos);
                if (currentState.m_60734_() == this
                        && isOpen(currentState)
                        && !isRedstoneControlled(level, pos)) {
                    trigger(level, pos, currentState, false);
                }
            });
        }
    }

    public void triggerRedstone(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        triggerRedstone(level, pos, state, open, true);
    }

    /**
     * The flags are written before trigger is called, so they change even if trigger then refuses
     * because of a transition or the lock.
     */
    private void triggerRedstone(ServerLevel level, BlockPos pos, BlockState state, boolean open, boolean syncPair) {
        setLastPowered(level, pos, open);
        setRedstoneControlled(level, pos, open);
        setPendingRedstoneClose(level, pos, false);
        trigger(level, pos, state, open);
        if (syncPair) {
            syncPairedRedstone(level, pos, open);
        }
    }

    /**
     * Exposes whether redstone currently controls this door.
     */
    public boolean isRedstoneControlledAt(Level level, BlockPos pos) {
        return isRedstoneControlled(level, pos);
    }

    /**
     * Applies redstone power edges to this door and its pair.
     */
    public void handleRedstoneUpdate(ServerLevel level, BlockPos pos, BlockState state) {
        // Returns without touching any state when DoorControllerLinks says external redstone is
        // blocked for this controller.
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, pos)) {
            return;
        }

        // Power on either door of a pair counts, so both controllers see the same edge.
        boolean powered = LabDoor3Manager.isDoorOrPairPowered(level, pos);
        boolean wasPowered = wasLastPowered(level, pos);

        // wasPowered is captured first, so the edge checks below still compare against the old
        // value after it is stored.
        if (powered != wasPowered) {
            setLastPowered(level, pos, powered);
        }

        // A rising edge opens the door only from fully closed; rising while open or moving is
        // stored as powered but starts nothing.
        if (powered && !wasPowered && isClosed(state)) {
            triggerRedstone(level, pos, state, true);
        } else if (!powered && wasPowered && isRedstoneControlled(level, pos)) {
            // On a falling edge, only a door that redstone opened is closed. An open door closes
            // at once; a door mid-animation gets a pending close, and so does its pair, which
            // opening doors honour when they settle.
            if (state.m_61143_(ANIMATION) == 2) {
                triggerRedstone(level, pos, state, false);
            } else if (state.m_61143_(ANIMATION) != 0) {
                queuePendingRedstoneClose(level, pos);
                syncPairedPendingRedstoneClose(level, pos);
            }
        }
    }

    /**
     * Validation, then a solid state, then the sound, then the scheduled steps. Each scheduled
     * step re-reads the world and stops if the block was replaced or its ANIMATION no longer
     * matches the step it expects.
     */
    private void trigger(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int animationState = state.m_61143_(ANIMATION);
        if (animationState == 1 || animationState == 3) {
            return;
        }

        if (isInteractionLocked(level, pos)) {
            return;
        }

        // Locking before any task is queued stops a second trigger from scheduling a competing
        // animation on the same or a following tick.
        lockInteraction(level, pos, INTERACTION_LOCK_TICKS);
        BlockState desiredState = state.m_61124_(PASSABLE, false);
        if (state != desiredState) {
            level.m_7731_(pos, desiredState, 3);
            state = desiredState;
        }

        // For an open: 0 is waited on, 1 is played and 2 is kept; for a close the values are 2, 3
        // and 0.
        final int waitingAnimationState = open ? 0 : 2;
        final int transitionAnimationState = open ? 1 : 3;
        final int stableAnimationState = open ? 2 : 0;

        level.m_5594_(null, pos,
                open ? ModSounds.LAB_DOOR3_OPEN.get() : ModSounds.LAB_DOOR3_CLOSE.get(),
                SoundSource.BLOCKS,
                2.8125f,
                1.0f);

        ScheduledTaskManager.schedule(level, START_DELAY_TICKS, () -> {
            BlockState currentState = level.m_8055_(pos);
            if (currentState.m_60734_() != this || currentState.m_61143_(ANIMATION) != waitingAnimationState) {
                return;
            }

            level.m_7731_(pos, currentState.m_61124_(ANIMATION, transitionAnimationState), 3);
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof LabDoor3BlockEntity animated) {
                // The target stable state is stored on the block entity before the transition is
                // announced, so the block entity already knows where the animation will end.
                animated.setPersistedStableAnimation(stableAnimationState);
                animated.onAnimationTriggered(transitionAnimationState);
            }

            ScheduledTaskManager.schedule(level, TRANSITION_DURATION_TICKS, () -> {
                BlockState settledCandidate = level.m_8055_(pos);
                if (settledCandidate.m_60734_() != this
                        || settledCandidate.m_61143_(ANIMATION) != transitionAnimationState) {
                    return;
                }

                level.m_7731_(pos, settledCandidate.m_61124_(ANIMATION, stableAnimationState), 3);
                BlockEntity currentBlockEntity = level.m_7702_(pos);
                if (currentBlockEntity instanceof LabDoor3BlockEntity currentAnimated) {
                    currentAnimated.setPersistedStableAnimation(stableAnimationState);
                    currentAnimated.onAnimationTriggered(stableAnimationState);
                }

                // Power present at the end of an opening cancels any queued close, because
                // redstone still wants the door open.
                if (open && LabDoor3Manager.isDoorOrPairPowered(level, pos)) clearPendingRedstoneClose(level, pos);
                // A close queued while the door was opening runs now that it has reached 2, but
                // only if neither door of the pair is powered.
                if (open && hasPendingRedstoneClose(level, pos) && !LabDoor3Manager.isDoorOrPairPowered(level, pos)) {
                    clearPendingRedstoneClose(level, pos);
                    BlockState reopenedState = level.m_8055_(pos);
                    if (reopenedState.m_60734_() == this && reopenedState.m_61143_(ANIMATION) == 2) {
                        trigger(level, pos, reopenedState, false);
                    }
                }
            });
        });

        if (open) {
            // Collision is released only if the door is still opening or open after 10 ticks; a
            // door already closing keeps the solid shape set at the start of trigger.
            ScheduledTaskManager.schedule(level, OPEN_COLLISION_RELEASE_TICKS, () -> {
                BlockState currentState = level.m_8055_(pos);
                if (currentState.m_60734_() == this
                        && (currentState.m_61143_(ANIMATION) == 1 || currentState.m_61143_(ANIMATION) == 2)) {
                    level.m_7731_(pos, currentState.m_61124_(PASSABLE, true), 3);
                }
            });
        }
    }

    /**
     * Only state 2 counts as open; the transition states are neither open nor closed.
     */
    private boolean isOpen(BlockState state) {
        return state.m_61143_(ANIMATION) == 2;
    }

    private boolean isClosed(BlockState state) {
        return state.m_61143_(ANIMATION) == 0;
    }

    /**
     * This and the accessors below answer false when the position holds no LabDoor3BlockEntity,
     * and the setters then do nothing.
     */
    private boolean isRedstoneControlled(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof LabDoor3BlockEntity animated && animated.isRedstoneControlled();
    }

    /**
     * Reads the short controller lock that prevents overlapping lab-door-3 animations.
     */
    private boolean isInteractionLocked(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof LabDoor3BlockEntity animated && animated.isInteractionLocked();
    }

    /**
     * Stores the short controller lock on the door's block entity.
     */
    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof LabDoor3BlockEntity animated) {
            animated.lockInteractionForTicks(ticks);
        }
    }

    private void setRedstoneControlled(Level level, BlockPos pos, boolean redstoneControlled) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof LabDoor3BlockEntity animated) {
            animated.setRedstoneControlled(redstoneControlled);
        }
    }

    private boolean wasLastPowered(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof LabDoor3BlockEntity animated && animated.wasLastPowered();
    }

    private void setLastPowered(Level level, BlockPos pos, boolean powered) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof LabDoor3BlockEntity animated) {
            animated.setLastPowered(powered);
        }
    }

    private boolean hasPendingRedstoneClose(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof LabDoor3BlockEntity animated && animated.hasPendingRedstoneClose();
    }

    private void setPendingRedstoneClose(Level level, BlockPos pos, boolean pending) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof LabDoor3BlockEntity animated) {
            animated.setPendingRedstoneClose(pending);
        }
    }

    /**
     * Clears the queued redstone close.
     */
    private void clearPendingRedstoneClose(Level level, BlockPos pos) {
        setPendingRedstoneClose(level, pos, false);
    }

    /**
     * Drops redstone ownership and queues a close for when the current
     * animation has finished.
     */
    private void queuePendingRedstoneClose(Level level, BlockPos pos) {
        // Clearing the last-powered flag makes the next power-on read as a new rising edge.
        setLastPowered(level, pos, false);
        setRedstoneControlled(level, pos, false);
        setPendingRedstoneClose(level, pos, true);
    }

    /**
     * Mirrors a manual open/close onto the paired lab-door-3 controller, if this door belongs to a pair.
     */
    private void syncPairedManual(ServerLevel level, BlockPos pos, boolean open) {
        BlockPos pairedPos = LabDoor3Manager.findPairedController(level, pos);
        if (pairedPos == null) {
            return;
        }

        BlockState pairedState = level.m_8055_(pairedPos);
        if (pairedState.m_60734_() instanceof LabDoor3Block pairedDoor) {
            pairedDoor.triggerManual(level, pairedPos, pairedState, open, false);
        }
    }

    /**
     * Mirrors redstone open/close logic onto the opposite paired lab-door-3 controller.
     */
    private void syncPairedRedstone(ServerLevel level, BlockPos pos, boolean open) {
        BlockPos pairedPos = LabDoor3Manager.findPairedController(level, pos);
        if (pairedPos == null) {
            return;
        }

        BlockState pairedState = level.m_8055_(pairedPos);
        if (pairedState.m_60734_() instanceof LabDoor3Block pairedDoor) {
            pairedDoor.triggerRedstone(level, pairedPos, pairedState, open, false);
        }
    }

    /**
     * Syncs delayed redstone close ownership to the opposite paired lab-door-3 controller.
     */
    private void syncPairedPendingRedstoneClose(ServerLevel level, BlockPos pos) {
        BlockPos pairedPos = LabDoor3Manager.findPairedController(level, pos);
        if (pairedPos == null) {
            return;
        }

        BlockState pairedState = level.m_8055_(pairedPos);
        // A pair that is already closed (0) gets no pending close, since it has nothing left to
        // close.
        if (pairedState.m_60734_() instanceof LabDoor3Block pairedDoor && pairedState.m_61143_(ANIMATION) != 0) {
            pairedDoor.queuePendingRedstoneClose(level, pairedPos);
        }
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
            @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);

        // Placement is checked again because the world may have changed between the state choice
        // and this call; an invalid door is removed on the server instead of spawning its proxy
        // blocks.
        if (!LabDoor3Manager.hasValidPlacement(level, pos)) {
            if (!level.m_5776_()) {
                level.m_46961_(pos, true);
            }
            return;
        }

        LabDoor3Manager.placeProxyBlocks(level, pos);

        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof LabDoor3BlockEntity animated) {
            // Starts the block entity's animation from the placed ANIMATION value, normally 0.
            animated.onAnimationTriggered(state.m_61143_(ANIMATION));
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            // On the server the manager takes down the whole multi-block door, using the player
            // who broke this controller.
            LabDoor3Manager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            // An explosion that reaches the controller removes the whole door through the manager,
            // not just this block.
            LabDoor3Manager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // All four properties must be registered here for the default state and the placement
        // state to set them.
        builder.m_61104_(FACING, ANIMATION, PASSABLE, MIRRORED);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation and mirroring leave the state unchanged, so FACING and MIRRORED stay fixed
        // relative to the placed proxy blocks.
        return state;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // BLOCK makes pistons unable to move the controller, which would separate it from its
        // proxy blocks.
        return PushReaction.BLOCK;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Every controller gets a LabDoor3BlockEntity from the registered type; all the controller
        // state the helpers above use lives there.
        return ModBlockEntities.LAB_DOOR3.get().m_155264_(pos, state);
    }
}
