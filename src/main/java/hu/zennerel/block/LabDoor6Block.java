/*
 * Runs a multi-block lab door controller whose state holds a facing and a four-phase animation
 * value. Player use and neighbour redstone changes both lead into the private trigger. The trigger
 * writes the transitional phase, plays a sound, updates the block entity and schedules a task that
 * settles on the final phase after TRANSITION_TICKS. Per-door redstone-control and
 * interaction-lock flags live on LabDoor6BlockEntity. LabDoor6Manager handles placement checks,
 * shapes, power checks, proxy placement and whole-door removal. A manual open also schedules a
 * close 100 ticks later unless something else has taken over.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.LabDoor6BlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.DoorAutoClose;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.LabDoor6Manager;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class LabDoor6Block extends NonReplaceableDoorEntityBlock implements EntityBlock {
    public static final DirectionProperty FACING          = HorizontalDirectionalBlock.f_54117_;
    /** 0=CLOSED  1=OPENING  2=OPEN  3=CLOSING */
    public static final IntegerProperty   ANIMATION        = IntegerProperty.m_61631_("animation", 0, 3);
    /**
     * Ticks between entering phase 1 or 3 and the scheduled switch to 2 or 0; the switch is
     * skipped if the phase changed in the meantime.
     */
    private static final int  TRANSITION_TICKS   = 15;
    /**
     * Each started transition locks the block entity for this many ticks, so another trigger in
     * that window is refused even if the phase is already stable.
     */
    private static final int  INTERACTION_LOCK_TICKS = 15;

    public LabDoor6Block(Properties props) {
        super(props);
        m_49959_(m_49966_()
                .m_61124_(FACING,    Direction.NORTH)
                .m_61124_(ANIMATION, 0));
    }

    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    // ─── Placement ────────────────────────────────────────────────────────────

    @Nullable @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The door's facing is the reverse of the horizontal direction taken from the placement
        // context.
        Direction face = ctx.m_8125_().m_122424_();
        BlockPos pos = ctx.m_8083_();
        // Returning null cancels placement when the manager finds no valid spot for the whole
        // door; the same check is repeated after placement in m_6402_.
        if (!LabDoor6Manager.hasValidPlacement(ctx.m_43725_(), pos)) {
            return null;
        }
        return m_49966_().m_61124_(FACING, face).m_61124_(ANIMATION, 0);
    }

    // ─── Collision and selection ─────────────────────────────────────────────

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The outline shape depends only on the state, not on the world around it.
        return LabDoor6Manager.getControllerSelectionShape(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Only phase 2 gives an empty collision shape; closed, opening and closing all use the
        // manager's door shape, so entities are blocked until the opening finishes.
        return isOpen(state) ? Shapes.m_83040_() : LabDoor6Manager.getDoorShapeAt(level, pos);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // No entity may destroy this block.
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // A pickaxe in the main hand gives 0.025 progress per tick against 0.01 otherwise, so
        // mining is 2.5 times faster.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025f : 0.01f;
    }

    // ─── Interaction ──────────────────────────────────────────────────────

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // PASS lets the debug tool's own use logic handle the click.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) return InteractionResult.PASS;
        // The request is the inverse of fully open, so any phase other than 2 asks to open; during
        // phases 1 and 3 triggerManual refuses it.
        if (!level.m_5776_() && level instanceof ServerLevel sl) triggerManual(sl, pos, state, !isOpen(state));
        return InteractionResult.m_19078_(level.m_5776_());
    }

    // ─── Redstone ─────────────────────────────────────────────────────────

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moved) {
        super.m_6861_(state, level, pos, block, fromPos, moved);
        if (!level.m_5776_() && level instanceof ServerLevel sl) {
            // Linked controllers can suppress external redstone, and then power is not even
            // checked.
            if (DoorControllerLinks.shouldBlockExternalRedstone(sl, pos)) {
                return;
            }
            // Power on any part of the multi-block door counts, not only the controller position.
            boolean powered = LabDoor6Manager.isAnyPartPowered(level, pos);
            // Power opens the door only from fully closed; a door in transition ignores the
            // update.
            if (powered && isClosed(state)) {
                triggerRedstone(sl, pos, state, true);
            } else if (!powered && isOpen(state) && isRedstoneControlled(level, pos)) {
                triggerRedstone(sl, pos, state, false);
            }
        }
    }

    /**
     * Acceptance uses the same phase and lock checks as trigger, so the flag is cleared and the
     * auto-close scheduled only when a transition really starts.
     */
    public void triggerManual(ServerLevel sl, BlockPos pos, BlockState state, boolean open) {
        int animationState = state.m_61143_(ANIMATION);
        boolean accepted = animationState != 1 && animationState != 3 && !isInteractionLocked(sl, pos);
        if (accepted) {
            setRedstoneControlled(sl, pos, false);
            trigger(sl, pos, state, open);
        }
        // A manual open schedules a close 100 ticks later.
        if (open && accepted) {
            ScheduledTaskManager.schedule(sl, 100, () -> {
                // When DoorAutoClose is enabled for this position, this fixed timer does nothing.
                if (DoorAutoClose.enabled(sl, pos)) {
                    return;
                }
                BlockState current = sl.m_8055_(pos);
                // The state is read again because the door may have been removed, closed or put
                // into transition during the 100 ticks.
                if (current.m_60734_() != this || !isOpen(current)) return;
                // If redstone took control after the manual open, only a loss of power may close
                // the door.
                if (isRedstoneControlled(sl, pos)) return;
                trigger(sl, pos, current, false);
            });
        }
    }

    /**
     * The flag is set before trigger runs, so it changes even when trigger refuses because of a
     * lock.
     */
    public void triggerRedstone(ServerLevel sl, BlockPos pos, BlockState state, boolean open) {
        setRedstoneControlled(sl, pos, open);
        trigger(sl, pos, state, open);
    }

    /**
     * Public read access to the block entity's redstone flag.
     */
    public boolean isRedstoneControlledAt(Level level, BlockPos pos) {
        return isRedstoneControlled(level, pos);
    }

    private void trigger(ServerLevel sl, BlockPos pos, BlockState state, boolean open) {
        int current = state.m_61143_(ANIMATION);
        // A door mid-transition or under the interaction lock ignores the request, with no sound
        // and no state change.
        if (current == 1 || current == 3 || isInteractionLocked(sl, pos)) return;

        // The lock is set before the state change, so triggers caused by this update's own
        // neighbour notifications are refused.
        lockInteraction(sl, pos, INTERACTION_LOCK_TICKS);
        int transitioningState = open ? 1 : 3;
        int finalState = open ? 2 : 0;
        // Flag 3 notifies neighbours and sends the change to clients.
        sl.m_7731_(pos, state.m_61124_(ANIMATION, transitioningState), 3);
        // Volume 45/16 = 2.8125.
        sl.m_5594_(null, pos, open ? ModSounds.LAB_DOOR6_OPEN.get() : ModSounds.LAB_DOOR6_CLOSE.get(),
                SoundSource.BLOCKS, 45.0f / 16.0f, 1.0f);

        net.minecraft.world.level.block.entity.BlockEntity be = sl.m_7702_(pos);
        if (be instanceof LabDoor6BlockEntity doorBe) {
            // The stable value is stored as the destination right away, so saving during the
            // transition records where the door is heading.
            doorBe.setPersistedStableAnimation(finalState);
            doorBe.onAnimationTriggered(transitioningState);
        }

        // Completion applies only if the block is still this door in the same transitional phase;
        // otherwise the task is dropped.
        ScheduledTaskManager.schedule(sl, TRANSITION_TICKS, () -> {
            BlockState status = sl.m_8055_(pos);
            if (status.m_60734_() == this && status.m_61143_(ANIMATION) == transitioningState) {
                sl.m_7731_(pos, status.m_61124_(ANIMATION, finalState), 3);
                net.minecraft.world.level.block.entity.BlockEntity b = sl.m_7702_(pos);
                if (b instanceof LabDoor6BlockEntity d2) {
                    d2.setPersistedStableAnimation(finalState);
                    d2.onAnimationTriggered(finalState);
                }
            }
        });
    }

    /**
     * Phases 1 and 3 count as neither open nor closed.
     */
    private boolean isOpen(BlockState state)   { return state.m_61143_(ANIMATION) == 2; }
    private boolean isClosed(BlockState state) { return state.m_61143_(ANIMATION) == 0; }

    /**
     * A missing or different block entity reads as not redstone controlled.
     */
    private boolean isRedstoneControlled(Level level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        return be instanceof LabDoor6BlockEntity doorBe && doorBe.isRedstoneControlled();
    }

    /**
     * A missing block entity reads as unlocked.
     */
    private boolean isInteractionLocked(Level level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        return be instanceof LabDoor6BlockEntity doorBe && doorBe.isInteractionLocked();
    }

    /**
     * Without a LabDoor6BlockEntity nothing is locked.
     */
    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof LabDoor6BlockEntity doorBe) {
            doorBe.lockInteractionForTicks(ticks);
        }
    }

    /**
     * Without a LabDoor6BlockEntity the flag is not stored.
     */
    private void setRedstoneControlled(Level level, BlockPos pos, boolean redstoneControlled) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof LabDoor6BlockEntity doorBe) {
            doorBe.setRedstoneControlled(redstoneControlled);
        }
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Placement is checked again after placement; on failure the server breaks the block, with
        // true requesting drops.
        if (!LabDoor6Manager.hasValidPlacement(level, pos)) {
            if (!level.m_5776_()) level.m_46961_(pos, true);
            return;
        }
        // Proxy blocks are added around the controller, then the block entity is told the initial
        // phase so its animation starts in step.
        LabDoor6Manager.placeProxyBlocks(level, pos);
        net.minecraft.world.level.block.entity.BlockEntity be = level.m_7702_(pos);
        if (be instanceof LabDoor6BlockEntity doorBe) doorBe.onAnimationTriggered(state.m_61143_(ANIMATION));
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // On the server every part of the door is removed before the normal break handling.
        if (!level.m_5776_()) LabDoor6Manager.breakWholeDoor(level, pos, player);
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        // An explosion removes the whole door on the server, not only this block.
        if (!level.m_5776_()) LabDoor6Manager.explodeWholeDoor(level, pos);
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The constructor's default state depends on both properties being registered here.
        builder.m_61104_(FACING, ANIMATION);
    }

    /**
     * Rotation and mirroring keep the state unchanged, so the facing is never transformed.
     */
    @Override public BlockState m_6843_(BlockState state, Rotation rot) { return state; }
    @Override public BlockState m_6943_(BlockState state, Mirror mir)   { return state; }
    /**
     * Pistons cannot push this block.
     */
    public PushReaction getPistonPushReaction(BlockState state) { return PushReaction.BLOCK; }
    @Nullable @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The block entity type comes from the mod registry.
        return ModBlockEntities.LAB_DOOR6.get().m_155264_(pos, state);
    }
}
