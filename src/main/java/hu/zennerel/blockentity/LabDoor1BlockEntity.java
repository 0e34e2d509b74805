/*
 * Keeps the state of a lab door whose block ANIMATION property runs 0 closed, 1 opening, 2 open
 * and 3 closing, and animates it with an idle and a transition GeckoLib controller.
 * onAnimationTriggered records each change and the last resting value, which onLoad uses to
 * restore the door or finish a cut-off transition. When the restored door is open, not redstone
 * controlled and not linked in DoorControllerLinks, onLoad schedules a check 100 ticks later. That
 * check closes the door through LabDoor1Block.triggerManual unless DoorAutoClose.enabled is true
 * or the door has changed. Redstone flags and an interaction lock are kept for callers, but the
 * lock is not saved.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.LabDoor1Block;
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

public class LabDoor1BlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity {
    private static final String TAG_PERSISTED_STABLE_ANIMATION = "PersistedStableAnimation";
    private static final String TAG_REDSTONE_CONTROLLED = "RedstoneControlled";
    private static final String TAG_LAST_POWERED = "LastPowered";

    private static final RawAnimation CLOSED = RawAnimation.begin().thenLoop("closed");
    private static final RawAnimation OPENED = RawAnimation.begin().thenLoop("opened");
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("open");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("close");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Last ANIMATION value seen by transitionPredicate; -1 forces the next 1 or 3 to restart its
     * clip.
     */
    private int previousAnimationState = -1;
    private boolean redstoneControlled;
    private boolean lastPowered;
    /**
     * -1 is below any tick value, so the door starts unlocked; the value is not saved, so it is -1
     * again after a reload.
     */
    private long interactionLockedUntilTick = -1L;
    /**
     * Last resting value (0 or 2) reported; -1 means none is stored.
     */
    private int persistedStableAnimation = -1;

    public LabDoor1BlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LAB_DOOR1.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Runs only when the level's m_5776_ check is false.
        if (this.f_58857_ != null && !this.f_58857_.m_5776_()) {
            BlockState current = this.m_58900_();
            int currentAnimation = current.m_61143_(LabDoor1Block.ANIMATION);
            int shouldBe = this.persistedStableAnimation;
            // Without a stored resting state, finish any in-progress transition.
            if (shouldBe != 0 && shouldBe != 2) {
                // Example: no stored value and the block at 3 gives 0, while a block already at 0
                // or 2 keeps its value.
                if (currentAnimation == 1) {
                    shouldBe = 2;
                } else if (currentAnimation == 3) {
                    shouldBe = 0;
                } else {
                    shouldBe = currentAnimation;
                }
            }

            // The block is written only when it differs, and the tracker and lock are reset along
            // with it.
            if (current.m_61143_(LabDoor1Block.ANIMATION) != shouldBe) {
                this.f_58857_.m_7731_(this.f_58858_, current.m_61124_(LabDoor1Block.ANIMATION, shouldBe), 3);
                this.previousAnimationState = shouldBe;
                this.interactionLockedUntilTick = -1L;
                this.m_6596_();
            }

            // An unlinked, manually opened door closes itself again after 100 ticks.
            if (shouldBe == 2 && !this.redstoneControlled && this.f_58857_ instanceof ServerLevel serverLevel
                    && !DoorControllerLinks.isDoorLinked(serverLevel, this.f_58858_)) {
                // The task reads this entity's redstoneControlled when it runs, not the value seen
                // at scheduling time.
                ScheduledTaskManager.schedule(serverLevel, 100, () -> {
                    // When DoorAutoClose.enabled is true for this position, the task does nothing.
                    if (DoorAutoClose.enabled(serverLevel, this.f_58858_)) {
                        return;
                    }
                    // The block is read again because in 100 ticks it may have been replaced,
                    // closed, linked or put under redstone control.
                    BlockState latest = serverLevel.m_8055_(this.f_58858_);
                    if (latest.m_60734_() instanceof LabDoor1Block doorBlock
                            && latest.m_61143_(LabDoor1Block.ANIMATION) == 2
                            && !this.redstoneControlled
                            && !DoorControllerLinks.isDoorLinked(serverLevel, this.f_58858_)) {
                        // Closes through the block's own manual trigger, which takes the same path
                        // as a player's close.
                        doorBlock.triggerManual(serverLevel, this.f_58858_, latest, false);
                    }
                });
            }
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_(TAG_PERSISTED_STABLE_ANIMATION, this.persistedStableAnimation);
        tag.m_128379_(TAG_REDSTONE_CONTROLLED, this.redstoneControlled);
        tag.m_128379_(TAG_LAST_POWERED, this.lastPowered);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing key yields -1, so onLoad falls back to the block state.
        this.persistedStableAnimation = tag.m_128441_(TAG_PERSISTED_STABLE_ANIMATION) ? tag.m_128451_(TAG_PERSISTED_STABLE_ANIMATION) : -1;
        this.redstoneControlled = tag.m_128471_(TAG_REDSTONE_CONTROLLED);
        this.lastPowered = tag.m_128471_(TAG_LAST_POWERED);
    }

    /**
     * Handles the resting values only and stops during 1 and 3, leaving the motion to the
     * transition controller.
     */
    private PlayState idlePredicate(AnimationState<LabDoor1BlockEntity> state) {
        int currentAnimation = this.m_58900_().m_61143_(LabDoor1Block.ANIMATION);
        if (currentAnimation == 0) {
            state.getController().setAnimation(CLOSED);
            return PlayState.CONTINUE;
        }
        if (currentAnimation == 2) {
            state.getController().setAnimation(OPENED);
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    /**
     * Resets and sets the clip only on entering 1 or 3, so a motion plays once instead of
     * restarting on every call.
     */
    private PlayState transitionPredicate(AnimationState<LabDoor1BlockEntity> state) {
        int currentAnimation = this.m_58900_().m_61143_(LabDoor1Block.ANIMATION);
        if (currentAnimation == 1) {
            if (this.previousAnimationState != 1) {
                state.getController().forceAnimationReset();
                state.getController().setAnimation(OPEN);
            }
            this.previousAnimationState = 1;
            return PlayState.CONTINUE;
        }
        if (currentAnimation == 3) {
            if (this.previousAnimationState != 3) {
                state.getController().forceAnimationReset();
                state.getController().setAnimation(CLOSE);
            }
            this.previousAnimationState = 3;
            return PlayState.CONTINUE;
        }
        // Recording a resting value makes the next motion count as a new entry.
        this.previousAnimationState = currentAnimation;
        return PlayState.STOP;
    }

    /**
     * For a motion value it stores -1, so a repeated motion restarts its clip; only 0 and 2 update
     * the stored resting value.
     */
    public void onAnimationTriggered(int state) {
        this.previousAnimationState = state == 1 || state == 3 ? -1 : state;
        if (state == 0 || state == 2) {
            this.persistedStableAnimation = state;
        }
        this.m_6596_();
    }

    /**
     * No range check; values other than 0 and 2 make onLoad fall back to the block state.
     */
    public void setPersistedStableAnimation(int state) {
        this.persistedStableAnimation = state;
        this.m_6596_();
    }

    public boolean isRedstoneControlled() {
        return this.redstoneControlled;
    }

    public void setRedstoneControlled(boolean value) {
        this.redstoneControlled = value;
        this.m_6596_();
    }

    public boolean wasLastPowered() {
        return this.lastPowered;
    }

    public void setLastPowered(boolean value) {
        this.lastPowered = value;
        this.m_6596_();
    }

    /**
     * Does nothing without a level. Example: at tick 50 with 10 ticks, interaction is locked
     * through tick 59.
     */
    public void lockInteractionForTicks(int ticks) {
        if (this.f_58857_ != null) {
            this.interactionLockedUntilTick = this.f_58857_.m_46467_() + ticks;
            this.m_6596_();
        }
    }

    /**
     * False without a level, and false once the lock tick is reached.
     */
    public boolean isInteractionLocked() {
        return this.f_58857_ != null && this.f_58857_.m_46467_() < this.interactionLockedUntilTick;
    }

    @Override
    public AABB getRenderBoundingBox() {
        BlockPos pos = this.m_58899_();
        // Box from 2.5 below to 3.5 above the block's x and z, and from 1 below to 5 above it,
        // covering the door model beyond its own block.
        return new AABB(pos.m_123341_() - 2.5D, pos.m_123342_() - 1.0D, pos.m_123343_() - 2.5D, pos.m_123341_() + 3.5D, pos.m_123342_() + 5.0D, pos.m_123343_() + 3.5D);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "idle_controller", 0, this::idlePredicate));
        controllers.add(new AnimationController<>(this, "transition_controller", 0, this::transitionPredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

}
