/*
 * Stores the state of an animated elevator door whose block carries a four-value ANIMATION
 * property. 0 and 2 are resting values shown by looping "closed" and "opened" clips, and 1 and 3
 * are moving phases played once by a second controller. Besides the resting-state memory, redstone
 * flags and interaction lock, it tracks the tick from which the door is passable. On load the
 * server rounds a moving phase to a resting one, and for an open door with neither redstone
 * control nor a controller link it schedules a task that may close it.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.ElevatorDoorBlock;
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
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ElevatorDoorBlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity {
    private static final String TAG_PERSISTED_STABLE_ANIMATION = "PersistedStableAnimation";
    private static final String TAG_REDSTONE_CONTROLLED = "RedstoneControlled";
    private static final String TAG_LAST_POWERED = "LastPowered";
    private static final RawAnimation CLOSED = RawAnimation.begin().thenLoop("closed");
    private static final RawAnimation OPENED = RawAnimation.begin().thenLoop("opened");
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("open");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("close");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int previousAnimationState = -1;
    private boolean redstoneControlled;
    private boolean lastPowered;
    private long interactionLockedUntilTick = -1L;
    /**
     * Long.MAX_VALUE makes isPassableNow false at every tick and Long.MIN_VALUE true at every
     * tick, so these two act as never and always.
     */
    private long passableFromTick = Long.MAX_VALUE;
    /**
     * Last resting value (0 or 2) from onAnimationTriggered, or -1 when unknown; onLoad prefers it
     * over the block's value.
     */
    private int persistedStableAnimation = -1;

    public ElevatorDoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ELEVATOR_DOOR.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ == null || f_58857_.m_5776_())
            return;
        BlockState state = m_58900_();
        int animationState = state.m_61143_(ElevatorDoorBlock.ANIMATION);
        // A recorded resting value wins; otherwise 1 becomes 2 and 3 becomes 0. Example: persisted
        // -1 with the block at 3 gives 0, and persisted 2 with the block at 0 gives 2.
        int normalized = persistedStableAnimation == 0 || persistedStableAnimation == 2
                ? persistedStableAnimation
                : animationState == 1 || animationState == 3
                        ? animationState == 1 ? 2 : 0
                        : animationState;
        if (state.m_61143_(ElevatorDoorBlock.ANIMATION) != normalized) {
            f_58857_.m_7731_(f_58858_, state.m_61124_(ElevatorDoorBlock.ANIMATION, normalized), 3);
            previousAnimationState = normalized;
            interactionLockedUntilTick = -1L;
            // Passability follows the new resting value: always passable at 2, never at 0.
            passableFromTick = normalized == 2 ? Long.MIN_VALUE : Long.MAX_VALUE;
            m_6596_();
        }
        // Schedule a close for stand-alone, non-redstone doors that are still open
        // after loading, unless auto-close is enabled for this door.
        if (normalized == 2 && !redstoneControlled
                && f_58857_ instanceof ServerLevel serverLevel
                && !DoorControllerLinks.isDoorLinked(serverLevel, f_58858_)) {
            // The task re-reads the block when it runs, since the door may have been closed,
            // replaced, wired or linked during the delay of 100 given to ScheduledTaskManager. It
            // calls triggerManual only when the block is still an ElevatorDoorBlock at value 2 and
            // the entity is still neither redstone controlled nor linked.
            ScheduledTaskManager.schedule(serverLevel, 100, () -> {
                if (DoorAutoClose.enabled(serverLevel, f_58858_)) {
                    return;
                }
                BlockState current = serverLevel.m_8055_(f_58858_);
                if (current.m_60734_() instanceof ElevatorDoorBlock block
                        && current.m_61143_(ElevatorDoorBlock.ANIMATION) == 2
                        && !redstoneControlled
                        && !DoorControllerLinks.isDoorLinked(serverLevel, f_58858_)) {
                    block.triggerManual(serverLevel, f_58858_, current, false);
                }
            });
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Only these three keys are written here; interactionLockedUntilTick and passableFromTick
        // are not, so a reloaded entity starts them from their field initial values unless onLoad
        // changes them.
        tag.m_128405_(TAG_PERSISTED_STABLE_ANIMATION, persistedStableAnimation);
        tag.m_128379_(TAG_REDSTONE_CONTROLLED, redstoneControlled);
        tag.m_128379_(TAG_LAST_POWERED, lastPowered);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Falls back to -1 when m_128441_ is false, so onLoad then uses the block's value.
        persistedStableAnimation = tag.m_128441_(TAG_PERSISTED_STABLE_ANIMATION)
                ? tag.m_128451_(TAG_PERSISTED_STABLE_ANIMATION)
                : -1;
        redstoneControlled = tag.m_128471_(TAG_REDSTONE_CONTROLLED);
        lastPowered = tag.m_128471_(TAG_LAST_POWERED);
    }

    /**
     * Unlike the big door, value 0 also loops a clip here, so this controller drives both resting
     * states and returns STOP for 1 and 3.
     */
    private PlayState idlePredicate(AnimationState<ElevatorDoorBlockEntity> state) {
        int animationState = m_58900_().m_61143_(ElevatorDoorBlock.ANIMATION);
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

    /**
     * Starts "open" or "close" only on the first call after entering 1 or 3, so the clip is not
     * restarted on later calls in the same phase.
     */
    private PlayState transitionPredicate(AnimationState<ElevatorDoorBlockEntity> state) {
        int animationState = m_58900_().m_61143_(ElevatorDoorBlock.ANIMATION);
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
        // Remembering other values lets a later 1 or 3 count as a new phase.
        previousAnimationState = animationState;
        return PlayState.STOP;
    }

    public void onAnimationTriggered(int animationState) {
        // -1 for a moving phase forces transitionPredicate to restart the clip even when
        // previousAnimationState already held it; resting values are also kept for onLoad.
        previousAnimationState = animationState == 1 || animationState == 3 ? -1 : animationState;
        if (animationState == 0 || animationState == 2) {
            persistedStableAnimation = animationState;
        }
        m_6596_();
    }

    /**
     * Stores any value unchecked; onLoad uses it only when it is 0 or 2.
     */
    public void setPersistedStableAnimation(int animationState) {
        persistedStableAnimation = animationState;
        m_6596_();
    }

    public boolean isRedstoneControlled() {
        return redstoneControlled;
    }

    public void setRedstoneControlled(boolean redstoneControlled) {
        this.redstoneControlled = redstoneControlled;
        m_6596_();
    }

    public boolean wasLastPowered() {
        return lastPowered;
    }

    public void setLastPowered(boolean lastPowered) {
        this.lastPowered = lastPowered;
        m_6596_();
    }

    /**
     * 20 at tick 1000 keeps isInteractionLocked true for ticks 1000 to 1019. Does nothing when
     * f_58857_ is null.
     */
    public void lockInteractionForTicks(int ticks) {
        if (f_58857_ == null)
            return;
        interactionLockedUntilTick = f_58857_.m_46467_() + ticks;
        m_6596_();
    }

    public boolean isInteractionLocked() {
        return f_58857_ != null && f_58857_.m_46467_() < interactionLockedUntilTick;
    }

    /**
     * 10 at tick 500 makes isPassableNow false through tick 509 and true from 510. Does nothing
     * when f_58857_ is null.
     */
    public void setPassableDelayTicks(int ticks) {
        if (f_58857_ == null)
            return;
        passableFromTick = f_58857_.m_46467_() + ticks;
        m_6596_();
    }

    /**
     * true makes the door passable at every tick and false at none. Like the delay setter, does
     * nothing without a level.
     */
    public void setPassableImmediate(boolean passable) {
        if (f_58857_ == null)
            return;
        passableFromTick = passable ? Long.MIN_VALUE : Long.MAX_VALUE;
        m_6596_();
    }

    /**
     * False whenever f_58857_ is null, whatever passableFromTick holds.
     */
    public boolean isPassableNow() {
        return f_58857_ != null && f_58857_.m_46467_() >= passableFromTick;
    }

    @Override
    public AABB getRenderBoundingBox() {
        BlockPos pos = m_58899_();
        // Keep the bounding box local around the door model.
        return new AABB(pos.m_123341_() - 3.0, pos.m_123342_() - 1.0, pos.m_123343_() - 3.0,
                pos.m_123341_() + 4.0, pos.m_123342_() + 5.0, pos.m_123343_() + 4.0);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controllers' CONTINUE cases never overlap: idle at 0 and 2, transition at 1 and 3.
        controllers.add(new AnimationController<>(this, "idle_controller", 0, this::idlePredicate));
        controllers.add(new AnimationController<>(this, "transition_controller", 0, this::transitionPredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
