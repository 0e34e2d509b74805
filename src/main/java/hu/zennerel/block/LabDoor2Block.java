/*
 * Acts as the controller block of a multi-block lab door: it places the door's proxy blocks, picks
 * facing and mirroring at placement, and runs an open or close animation through the ANIMATION
 * property. Manual use and neighbour redstone updates both end in trigger, which moves ANIMATION
 * from 0 through 1 to 2 or from 2 through 3 to 0 using two scheduled tasks of 6 and then 45 ticks,
 * and passes each step to the LabDoor2BlockEntity. The per-door flags (last power, redstone
 * control, pending redstone close, interaction lock) live in that block entity and are read
 * through small helpers. Both public trigger entry points replay themselves once on the paired
 * controller that LabDoor2Manager finds.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.LabDoor2BlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.DoorAutoClose;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.LabDoor2Manager;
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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class LabDoor2Block extends NonReplaceableDoorEntityBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * Phases as trigger uses them: 0 closed, 1 opening, 2 open, 3 closing; while in 1 or 3 any new
     * trigger is rejected.
     */
    public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);
    /**
     * Chosen at placement by LabDoor2Manager.shouldMirrorOnPlacement.
     */
    public static final BooleanProperty MIRRORED = BooleanProperty.m_61465_("mirrored");

    private static final int START_DELAY_TICKS = 6;
    private static final int TRANSITION_DURATION_TICKS = 45;
    /**
     * 6 + 45 = 51 ticks, so the lock set by trigger covers both scheduled steps of one movement.
     */
    private static final int INTERACTION_LOCK_TICKS = START_DELAY_TICKS + TRANSITION_DURATION_TICKS;

    public LabDoor2Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.m_49966_()
            .m_61124_(FACING, Direction.NORTH)
            .m_61124_(ANIMATION, 0)
            .m_61124_(MIRRORED, false));
    }

    /**
     * The block entity draws the door, and its animation is told about every phase change in
     * trigger.
     */
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    /**
     * Returns null when LabDoor2Manager rejects the spot, so no door state is produced there; the
     * chosen facing is derived from the placement context's horizontal direction.
     */
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction facing = context.m_8125_().m_122424_();
        BlockPos pos = context.m_8083_();
        if (!LabDoor2Manager.hasValidPlacement(context.m_43725_(), pos)) {
            return null;
        }

        boolean mirrored = LabDoor2Manager.shouldMirrorOnPlacement(context.m_43725_(), pos, facing);

        return this.m_49966_()
            .m_61124_(FACING, facing)
            .m_61124_(ANIMATION, 0)
            .m_61124_(MIRRORED, mirrored);
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return LabDoor2Manager.getControllerSelectionShape(state);
    }

    /**
     * The returned shape is empty only in the settled open phase 2; in phases 0, 1 and 3 the door
     * shape from LabDoor2Manager applies.
     */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return isOpen(state) ? Shapes.m_83040_() : LabDoor2Manager.getDoorShapeAt(level, pos);
    }

    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    /**
     * A pickaxe in the main hand gives 0.025 instead of 0.01, which is 2.5 times the base value.
     */
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025F : 0.01F;
    }

    /**
     * A debug tool returns PASS before any toggle. Otherwise the server requests open for every
     * phase except 2, so a closed door opens and an open door closes.
     */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }

        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            triggerManual(serverLevel, pos, state, !isOpen(state));
        }

        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moving) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        // Redstone is only evaluated on the server, after the parent class has handled the update.
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            handleRedstoneUpdate(serverLevel, pos, state);
        }
    }

    /**
     * Entry point that also mirrors the action onto the paired controller.
     */
    public void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        this.triggerManual(level, pos, state, open, true);
    }

    /**
     * syncPair is false when called from the pair, so the two doors do not keep triggering each
     * other.
     */
    private void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open, boolean syncPair) {
        int animationState = state.m_61143_(ANIMATION);
        // Uses the same rejection rules as trigger, so scheduling the auto-close below only
        // happens when trigger will act.
        boolean accepted = animationState != 1 && animationState != 3 && !isInteractionLocked(level, pos);
        if (accepted) {
            // A manual action takes control away from redstone, so a later loss of power will not
            // close this door.
            setRedstoneControlled(level, pos, false);
            trigger(level, pos, state, open);
        }
        // The pair is told even when this door rejected the action; the paired door applies its
        // own checks.
        if (syncPair) {
            syncPairedManual(level, pos, open);
        }
        if (open && accepted) {
            // A manual open closes itself after 100 ticks, unless the optional auto-close timer is
            // on, redstone has taken control by then or the door is no longer resting open.
            ScheduledTaskManager.schedule(level, 100, () -> {
                // When the auto-close timer is on, this task does nothing and leaves closing to
                // that timer.
                if (DoorAutoClose.enabled(level, pos)) return;
                BlockState currentState = level.m_8055_(pos);
                // State is read again because 100 ticks have passed; the block may have been
                // replaced or closed in the meantime.
                if (currentState.m_60734_() == this && this.isOpen(currentState) && !isRedstoneControlled(level, pos)) {
                    trigger(level, pos, currentState, false);
                }
            });
        }
    }

    public void triggerRedstone(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        this.triggerRedstone(level, pos, state, open, true);
    }

    /**
     * Opening marks the door as redstone-controlled and closing clears that mark; any queued
     * redstone close is dropped because this call replaces it.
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
     * Public read of the redstone-control flag kept in the block entity.
     */
    public boolean isRedstoneControlledAt(Level level, BlockPos pos) {
        return isRedstoneControlled(level, pos);
    }

    /**
     * Acts on edges of the combined power of this door and its pair, compared against the last
     * power stored in the block entity.
     */
    public void handleRedstoneUpdate(ServerLevel level, BlockPos pos, BlockState state) {
        // LabDoor2Manager.shouldBlockExternalRedstone can veto the update entirely, leaving the
        // stored power unchanged.
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, pos)) {
            return;
        }

        boolean powered = LabDoor2Manager.isDoorOrPairPowered(level, pos);
        boolean wasPowered = wasLastPowered(level, pos);
        if (powered != wasPowered) {
            setLastPowered(level, pos, powered);
        }

        // Rising edge opens only a fully closed door; a rising edge during phase 1, 2 or 3 only
        // updates the stored power.
        if (powered && !wasPowered && isClosed(state)) {
            triggerRedstone(level, pos, state, true);
        } else if (!powered && wasPowered && isRedstoneControlled(level, pos)) {
            if (state.m_61143_(ANIMATION) == 2) {
                triggerRedstone(level, pos, state, false);
            } else if (state.m_61143_(ANIMATION) != 0) {
                queuePendingRedstoneClose(level, pos);
                syncPairedPendingRedstoneClose(level, pos);
            }
        }
    }

    /**
     * Runs one movement: sound at once, phase change to 1 or 3 after 6 ticks, and the settled
     * phase after 45 more ticks.
     */
    private void trigger(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int animationState = state.m_61143_(ANIMATION);
        if (animationState == 1 || animationState == 3 || isInteractionLocked(level, pos)) {
            return;
        }

        // The lock is set before anything is scheduled, so a repeated call in the same tick
        // returns early.
        lockInteraction(level, pos, INTERACTION_LOCK_TICKS);

        int waitingState = open ? 0 : 2;
        int transitionState = open ? 1 : 3;
        int settledState = open ? 2 : 0;

        level.m_5594_(null, pos, open ? ModSounds.LAB_DOOR2_OPEN.get() : ModSounds.LAB_DOOR2_CLOSE.get(), SoundSource.BLOCKS, 2.8125f, 1.0f);

        ScheduledTaskManager.schedule(level, START_DELAY_TICKS, () -> {
            BlockState currentState = level.m_8055_(pos);
            // Both scheduled steps check that the block is still this door and in the expected
            // phase; otherwise the movement is abandoned silently.
            if (currentState.m_60734_() != this || currentState.m_61143_(ANIMATION) != waitingState) {
                return;
            }

            level.m_7731_(pos, currentState.m_61124_(ANIMATION, transitionState), 3);
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof LabDoor2BlockEntity animated) {
                // The saved stable animation is set to the destination phase before the movement
                // is under way.
                animated.setPersistedStableAnimation(settledState);
                animated.onAnimationTriggered(transitionState);
            }

            ScheduledTaskManager.schedule(level, TRANSITION_DURATION_TICKS, () -> {
                BlockState settledCandidate = level.m_8055_(pos);
                if (settledCandidate.m_60734_() != this || settledCandidate.m_61143_(ANIMATION) != transitionState) {
                    return;
                }

                level.m_7731_(pos, settledCandidate.m_61124_(ANIMATION, settledState), 3);

                BlockEntity currentEntity = level.m_7702_(pos);
                if (currentEntity instanceof LabDoor2BlockEntity currentAnimated) {
                    currentAnimated.setPersistedStableAnimation(settledState);
                    currentAnimated.onAnimationTriggered(settledState);
                }

                // Power came back while opening, so a queued close no longer applies.
                if (open && LabDoor2Manager.isDoorOrPairPowered(level, pos)) clearPendingRedstoneClose(level, pos);
                // The queued close is acted on only when an opening settles and power is still
                // gone; the state is read again after the phase change above.
                if (open && hasPendingRedstoneClose(level, pos) && !LabDoor2Manager.isDoorOrPairPowered(level, pos)) {
                    clearPendingRedstoneClose(level, pos);
                    BlockState reopenedState = level.m_8055_(pos);
                    if (reopenedState.m_60734_() == this && reopenedState.m_61143_(ANIMATION) == 2) {
                        trigger(level, pos, reopenedState, false);
                    }
                }
            });
        });
    }

    private boolean isOpen(BlockState state) {
        return state.m_61143_(ANIMATION) == 2;
    }

    private boolean isClosed(BlockState state) {
        return state.m_61143_(ANIMATION) == 0;
    }

    /**
     * Each helper below reads the block entity at pos; when it is missing or of another type,
     * getters report false and setters do nothing.
     */
    private boolean isRedstoneControlled(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof LabDoor2BlockEntity animated && animated.isRedstoneControlled();
    }

    private boolean isInteractionLocked(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof LabDoor2BlockEntity animated && animated.isInteractionLocked();
    }

    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof LabDoor2BlockEntity animated) {
            animated.lockInteractionForTicks(ticks);
        }
    }

    private void setRedstoneControlled(Level level, BlockPos pos, boolean redstoneControlled) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof LabDoor2BlockEntity animated) {
            animated.setRedstoneControlled(redstoneControlled);
        }
    }

    private boolean wasLastPowered(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof LabDoor2BlockEntity animated && animated.wasLastPowered();
    }

    private void setLastPowered(Level level, BlockPos pos, boolean powered) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof LabDoor2BlockEntity animated) {
            animated.setLastPowered(powered);
        }
    }

    private boolean hasPendingRedstoneClose(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof LabDoor2BlockEntity animated && animated.hasPendingRedstoneClose();
    }

    private void setPendingRedstoneClose(Level level, BlockPos pos, boolean pending) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof LabDoor2BlockEntity animated) {
            animated.setPendingRedstoneClose(pending);
        }
    }

    private void clearPendingRedstoneClose(Level level, BlockPos pos) {
        setPendingRedstoneClose(level, pos, false);
    }

    /**
     * Queuing also clears the stored power and redstone control, so the next rising edge is seen
     * as new.
     */
    private void queuePendingRedstoneClose(Level level, BlockPos pos) {
        setLastPowered(level, pos, false);
        setRedstoneControlled(level, pos, false);
        setPendingRedstoneClose(level, pos, true);
    }

    /**
     * A missing pair or a pair position that no longer holds this door type is ignored.
     */
    private void syncPairedManual(ServerLevel level, BlockPos pos, boolean open) {
        BlockPos pairedPos = LabDoor2Manager.findPairedController(level, pos);
        if (pairedPos == null) {
            return;
        }

        BlockState pairedState = level.m_8055_(pairedPos);
        if (pairedState.m_60734_() instanceof LabDoor2Block pairedDoor) {
            pairedDoor.triggerManual(level, pairedPos, pairedState, open, false);
        }
    }

    private void syncPairedRedstone(ServerLevel level, BlockPos pos, boolean open) {
        BlockPos pairedPos = LabDoor2Manager.findPairedController(level, pos);
        if (pairedPos == null) {
            return;
        }

        BlockState pairedState = level.m_8055_(pairedPos);
        if (pairedState.m_60734_() instanceof LabDoor2Block pairedDoor) {
            pairedDoor.triggerRedstone(level, pairedPos, pairedState, open, false);
        }
    }

    private void syncPairedPendingRedstoneClose(ServerLevel level, BlockPos pos) {
        BlockPos pairedPos = LabDoor2Manager.findPairedController(level, pos);
        if (pairedPos == null) {
            return;
        }

        BlockState pairedState = level.m_8055_(pairedPos);
        // A fully closed pair (phase 0) gets no queued close.
        if (pairedState.m_60734_() instanceof LabDoor2Block pairedDoor && pairedState.m_61143_(ANIMATION) != 0) {
            pairedDoor.queuePendingRedstoneClose(level, pairedPos);
        }
    }

    /**
     * LabDoor2Manager checks placement again after the block is set; on failure the server
     * destroys the block with drops and places no proxies.
     */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        if (!LabDoor2Manager.hasValidPlacement(level, pos)) {
            if (!level.m_5776_()) {
                level.m_46961_(pos, true);
            }
            return;
        }

        LabDoor2Manager.placeProxyBlocks(level, pos);

        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof LabDoor2BlockEntity animated) {
            // Tells the block entity the starting phase so its animation matches the state.
            animated.onAnimationTriggered(state.m_61143_(ANIMATION));
        }
    }

    /**
     * The whole door, proxies included, is removed on the server before the parent break logic
     * runs.
     */
    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            LabDoor2Manager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            LabDoor2Manager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    /**
     * Registers the three properties used by the default and placement states.
     */
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[] { FACING, ANIMATION, MIRRORED });
    }

    /**
     * Rotation and mirroring return the state unchanged.
     */
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state;
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    /**
     * Pistons cannot move the controller.
     */
    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return ModBlockEntities.LAB_DOOR2.get().m_155264_(pos, state);
    }
}
