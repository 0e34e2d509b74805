/*
 * Tracks the animation and interaction state of a LabDoor4Block whose ANIMATION property uses 0
 * and 2 as stable closed and open values and 1 and 3 as one-shot opening and closing moves. onLoad
 * makes the block agree with the last saved stable value, or completes an interrupted move, and
 * may schedule a delayed triggerManual call on an open unlinked door. onAnimationTriggered keeps
 * the edge tracking used by the transition controller and remembers the last stable value. Only
 * persistedStableAnimation and redstoneControlled go into the tag; the interaction lock lives in
 * memory.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.LabDoor4Block;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.DoorAutoClose;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.ScheduledTaskManager;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class LabDoor4BlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity {
    /**
     * Both keys are written by m_183515_ and read by m_142466_; changing one leaves older tags'
     * values unread.
     */
    private static final String TAG_PERSISTED_STABLE_ANIMATION = "PersistedStableAnimation";
    private static final String TAG_REDSTONE_CONTROLLED = "RedstoneControlled";

    /**
     * Loops for 0 and 2; OPEN and CLOSE below play once for 1 and 3.
     */
    private static final RawAnimation CLOSED = RawAnimation.begin().thenLoop("closed");
    private static final RawAnimation OPENED = RawAnimation.begin().thenLoop("opened");
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("open");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("close");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Last value handled by transitionPredicate; -1 makes the next 1 or 3 restart its one-shot
     * from the beginning.
     */
    private int previousAnimationState = -1;
    private boolean redstoneControlled;
    /**
     * End value for isInteractionLocked, compared with m_46467_(); -1 means unlocked, and it is
     * not written to the tag.
     */
    private long interactionLockedUntilTick = -1L;

    /**
     * 0 or 2 once a stable value has been recorded, -1 before; onLoad gives it priority over the
     * block state.
     */
    private int persistedStableAnimation = -1;

    public LabDoor4BlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LAB_DOOR4.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Nothing is reconciled when f_58857_ is absent or m_5776_ reports true.
        if (f_58857_ == null || f_58857_.m_5776_()) {
            return;
        }

        BlockState state = m_58900_();
        int animationState = state.m_61143_(LabDoor4Block.ANIMATION);

        // Restore the saved stable state, or finish an interrupted opening/closing transition
        if (persistedStableAnimation == 0 || persistedStableAnimation == 2) {
            // A saved stable value overrides the block: saved 2 with block state 0 gives 2.
            animationState = persistedStableAnimation;
        } else if (animationState == 1 || animationState == 3) {
            // With no saved stable value, 1 completes to 2 and 3 completes to 0.
            animationState = animationState == 1 ? 2 : 0;
        }

        // The block is rewritten only on a change; previousAnimationState is matched to the new
        // value so no one-shot plays, and any lock is dropped.
        if (state.m_61143_(LabDoor4Block.ANIMATION) != animationState) {
            f_58857_.m_7731_(f_58858_, state.m_61124_(LabDoor4Block.ANIMATION, animationState), 3);
            previousAnimationState = animationState;
            interactionLockedUntilTick = -1L;
            m_6596_();
        }

        // Schedules a delayed check, with a delay argument of 100, only for an open door that is
        // neither redstone controlled nor linked through DoorControllerLinks.
        if (animationState == 2 && !redstoneControlled && f_58857_ instanceof ServerLevel serverLevel
                && !DoorControllerLinks.isDoorLinked(serverLevel, f_58858_)) {
            ScheduledTaskManager.schedule(serverLevel, 100, () -> {
                // Skipped entirely while DoorAutoClose.enabled is true for this position.
                if (DoorAutoClose.enabled(serverLevel, f_58858_)) {
                    return;
                }

                // Rechecks the block type, the open value, redstoneControlled at run time and the
                // link, since any of them may change during the delay.
                BlockState currentState = serverLevel.m_8055_(f_58858_);
                if (currentState.m_60734_() instanceof LabDoor4Block labDoor4Block
                        && currentState.m_61143_(LabDoor4Block.ANIMATION) == 2
                        && !redstoneControlled
                        && !DoorControllerLinks.isDoorLinked(serverLevel, f_58858_)) {
                    labDoor4Block.triggerManual(serverLevel, f_58858_, currentState, false);
                }
            });
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Super data is written first into the same tag; the lock and previousAnimationState are
        // not saved.
        super.m_183515_(tag);
        tag.m_128405_(TAG_PERSISTED_STABLE_ANIMATION, persistedStableAnimation);
        tag.m_128379_(TAG_REDSTONE_CONTROLLED, redstoneControlled);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without the key gives -1, so onLoad falls back to completing any interrupted move.
        persistedStableAnimation = tag.m_128441_(TAG_PERSISTED_STABLE_ANIMATION)
                ? tag.m_128451_(TAG_PERSISTED_STABLE_ANIMATION)
                : -1;
        redstoneControlled = tag.m_128471_(TAG_REDSTONE_CONTROLLED);
    }

    private PlayState idlePredicate(software.bernie.geckolib.core.animation.AnimationState<LabDoor4BlockEntity> state) {
        // Holds CLOSED or OPENED in 0 or 2 and stops during 1 and 3, leaving moves to the
        // transition controller.
        int animationState = m_58900_().m_61143_(LabDoor4Block.ANIMATION);
        if (animationState == 0) {
            state.getController().setAnimation(CLOSED);
            return PlayState.CONTINUE;
        }

        if (animationState == 2) {
            state.getController().setAnimation(OPENED);
            return PlayState.CONTINUE;
        }

        return PlayState.STOP;
    }

    private PlayState transitionPredicate(software.bernie.geckolib.core.animation.AnimationState<LabDoor4BlockEntity> state) {
        int animationState = m_58900_().m_61143_(LabDoor4Block.ANIMATION);
        // Resets and starts the one-shot only on entry into 1 or 3; staying in the same value
        // keeps it playing.
        if (animationState == 1) {
            if (previousAnimationState != 1) {
                state.getController().forceAnimationReset();
                state.getController().setAnimation(OPEN);
            }
            previousAnimationState = 1;
            return PlayState.CONTINUE;
        }

        if (animationState == 3) {
            if (previousAnimationState != 3) {
                state.getController().forceAnimationReset();
                state.getController().setAnimation(CLOSE);
            }
            previousAnimationState = 3;
            return PlayState.CONTINUE;
        }

        // A stable value stops this controller and is remembered so the next move is a fresh edge.
        previousAnimationState = animationState;
        return PlayState.STOP;
    }

    public void onAnimationTriggered(int animationState) {
        // -1 for a move forces the one-shot to restart even if the same move was already current;
        // 0 or 2 is stored directly and persisted. For example, a door at 2 that starts closing
        // (3) and is reloaded mid-move comes back at 2.
        previousAnimationState = animationState == 1 || animationState == 3 ? -1 : animationState;
        if (animationState == 0 || animationState == 2) {
            persistedStableAnimation = animationState;
        }
        m_6596_();
    }

    /**
     * Any stored value other than 0 or 2 is treated by onLoad like -1.
     */
    public void setPersistedStableAnimation(int stableAnimation) {
        persistedStableAnimation = stableAnimation;
        m_6596_();
    }

    public boolean isRedstoneControlled() {
        return redstoneControlled;
    }

    public void setRedstoneControlled(boolean redstoneControlled) {
        this.redstoneControlled = redstoneControlled;
        m_6596_();
    }

    /**
     * No lock without f_58857_; otherwise it ends ticks after the current m_46467_() value, so 200
     * plus 10 gives 210.
     */
    public void lockInteractionForTicks(int ticks) {
        if (f_58857_ == null) {
            return;
        }

        interactionLockedUntilTick = f_58857_.m_46467_() + ticks;
        m_6596_();
    }

    public boolean isInteractionLocked() {
        // True only while m_46467_() is strictly below the end: locked at 209, free at 210, and
        // never locked by the -1 default for values of 0 or more.
        return f_58857_ != null && f_58857_.m_46467_() < interactionLockedUntilTick;
    }

    @Override
    public AABB getRenderBoundingBox() {
        BlockPos pos = m_58899_();
        // 6 units per axis: from 2.5 below to 3.5 above on m_123341_ and m_123343_, and from 1
        // below to 5 above on m_123342_.
        return new AABB(pos.m_123341_() - 2.5D, pos.m_123342_() - 1.0D, pos.m_123343_() - 2.5D,
                pos.m_123341_() + 3.5D, pos.m_123342_() + 5.0D, pos.m_123343_() + 3.5D);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Two controllers with a transition time of 0 split the values between them, so at most
        // one plays at a time.
        controllers.add(new AnimationController<LabDoor4BlockEntity>(this, "idle_controller", 0, this::idlePredicate));
        controllers.add(new AnimationController<LabDoor4BlockEntity>(this, "transition_controller", 0, this::transitionPredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
