/*
 * Drives a door block's GeckoLib animations from its ANIMATION value: 0 and 2 are the closed and
 * opened resting poses, and 1 and 3 are the opening and closing clips. Server-side loading snaps
 * an unfinished transition to its end or to the saved resting state, and can queue one delayed
 * automatic close for an open door. An idle controller loops the resting pose while a transition
 * controller plays each clip once, with previousAnimationState telling it when a new transition
 * starts. The saved resting state and redstone flag go through the tag methods so onLoad can use
 * them after a reload.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.LabDoor6Block;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.DoorAutoClose;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.ScheduledTaskManager;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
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

public class LabDoor6BlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity {
    private static final String TAG_PERSISTED_STABLE_ANIMATION = "PersistedStableAnimation";
    private static final String TAG_REDSTONE_CONTROLLED = "RedstoneControlled";

    private static final RawAnimation CLOSED = RawAnimation.begin().thenLoop("closed");
    private static final RawAnimation OPENED = RawAnimation.begin().thenLoop("opened");
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("open");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("close");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * -1 means no state seen yet, which forces the next transition clip to start from its
     * beginning.
     */
    private int previousAnimationState = -1;
    private boolean redstoneControlled = false;
    /**
     * Game-time deadline for isInteractionLocked; the -1 default never locks.
     */
    private long interactionLockedUntilTick = -1L;
    /**
     * Holds 0 or 2 once a resting state is reached; -1 leaves onLoad to use the block state.
     */
    private int persistedStableAnimation = -1;

    public LabDoor6BlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LAB_DOOR6.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ == null || f_58857_.m_5776_()) {
            return;
        }

        BlockState state = m_58900_();
        int animationState = state.m_61143_(LabDoor6Block.ANIMATION);

        // With nothing saved, a door stored at 1 becomes 2 and one stored at 3 becomes 0; a saved
        // 0 or 2 replaces the block state outright.
        if (persistedStableAnimation == 0 || persistedStableAnimation == 2) {
            animationState = persistedStableAnimation;
        } else {
            if (animationState == 1 || animationState == 3) {
                animationState = animationState == 1 ? 2 : 0;
            }
        }

        // No write when the state already matches; on a change the lock is dropped and
        // previousAnimationState is aligned so no clip replays.
        if (state.m_61143_(LabDoor6Block.ANIMATION) != animationState) {
            f_58857_.m_7731_(f_58858_, state.m_61124_(LabDoor6Block.ANIMATION, animationState), 3);
            previousAnimationState = animationState;
            interactionLockedUntilTick = -1L;
            m_6596_();
        }

        // Only open doors free of redstone control and controller links get the delayed close,
        // scheduled 100 later.
        if (animationState == 2 && !redstoneControlled && f_58857_ instanceof ServerLevel serverLevel) {
            if (!DoorControllerLinks.isDoorLinked(serverLevel, f_58858_)) {
                ScheduledTaskManager.schedule(serverLevel, 100, () -> {
                    // Automatic mode at this position cancels the close entirely.
                    if (DoorAutoClose.enabled(serverLevel, f_58858_)) {
                        return;
                    }

                    // The door may have changed during the delay, so block type, state, redstone
                    // flag and link are all checked again before closing.
                    BlockState currentState = serverLevel.m_8055_(f_58858_);
                    Block block = currentState.m_60734_();
                    if (block instanceof LabDoor6Block doorBlock &&
                        currentState.m_61143_(LabDoor6Block.ANIMATION) == 2 &&
                        !redstoneControlled &&
                        !DoorControllerLinks.isDoorLinked(serverLevel, f_58858_)) {
                        doorBlock.triggerManual(serverLevel, f_58858_, currentState, false);
                    }
                });
            }
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_(TAG_PERSISTED_STABLE_ANIMATION, persistedStableAnimation);
        tag.m_128379_(TAG_REDSTONE_CONTROLLED, redstoneControlled);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Without the key the value is -1, which onLoad treats as nothing saved.
        persistedStableAnimation = tag.m_128441_(TAG_PERSISTED_STABLE_ANIMATION)
            ? tag.m_128451_(TAG_PERSISTED_STABLE_ANIMATION)
            : -1;
        redstoneControlled = tag.m_128471_(TAG_REDSTONE_CONTROLLED);
    }

    private PlayState idlePredicate(AnimationState<LabDoor6BlockEntity> state) {
        BlockState blockState = m_58900_();
        int animationState = blockState.m_61143_(LabDoor6Block.ANIMATION);

        // 0 and 2 loop their poses; 1 and 3 stop this controller and leave the model to the
        // transition clip.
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

    private PlayState transitionPredicate(AnimationState<LabDoor6BlockEntity> state) {
        BlockState blockState = m_58900_();
        int animationState = blockState.m_61143_(LabDoor6Block.ANIMATION);

        if (animationState == 1) {
            // Starts the clip only when the state first becomes 1; later calls keep it running
            // instead of restarting it.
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

        previousAnimationState = animationState;
        return PlayState.STOP;
    }

    public void onAnimationTriggered(int animationState) {
        // Clearing to -1 on 1 or 3 guarantees the clip restarts, even for the same transition
        // twice in a row; resting states are saved for the next load.
        previousAnimationState = (animationState == 1 || animationState == 3) ? -1 : animationState;
        if (animationState == 0 || animationState == 2) {
            persistedStableAnimation = animationState;
        }
        m_6596_();
    }

    public void setPersistedStableAnimation(int animationState) {
        // Values other than 0 or 2 make onLoad ignore the saved state.
        persistedStableAnimation = animationState;
        m_6596_();
    }

    public boolean isRedstoneControlled() {
        return redstoneControlled;
    }

    public void setRedstoneControlled(boolean controlled) {
        this.redstoneControlled = controlled;
        m_6596_();
    }

    public void lockInteractionForTicks(int ticks) {
        if (f_58857_ != null) {
            // For example, 20 ticks at time 500 stores 520, so interaction is locked until time
            // reaches 520.
            interactionLockedUntilTick = f_58857_.m_46467_() + ticks;
            m_6596_();
        }
    }

    public boolean isInteractionLocked() {
        return f_58857_ != null && f_58857_.m_46467_() < interactionLockedUntilTick;
    }

    @Override
    public AABB getRenderBoundingBox() {
        BlockPos pos = this.m_58899_();
        // Spans x and z from 2.5 below to 3.5 above the position and y from 1 below to 5 above,
        // covering a model larger than one block.
        return new AABB(
                pos.m_123341_() - 2.5, pos.m_123342_() - 1, pos.m_123343_() - 2.5,
                pos.m_123341_() + 3.5, pos.m_123342_() + 5, pos.m_123343_() + 3.5
        );
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Two controllers with zero transition ticks run together; the block state decides which
        // one plays.
        controllers.add(new AnimationController<>(this, "idle_controller", 0, this::idlePredicate));
        controllers.add(new AnimationController<>(this, "transition_controller", 0, this::transitionPredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
