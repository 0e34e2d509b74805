/*
 * Block entity for a sliding door whose ANIMATION block-state value drives its visuals: 0 loops
 * closed, 1 plays open once, 2 loops opened and 3 plays close once. Two GeckoLib controllers read
 * that value each frame, one for the looping rest states and one for the one-shot transitions.
 * They share previousAnimationState, so a transition restarts only when it is first entered or
 * after onAnimationTriggered clears it. When f_58857_ is set and m_5776_() is false, onLoad turns
 * an interrupted transition into a rest state, preferring the one stored in
 * persistedStableAnimation.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.SlidingSecurityDoorBlock;
import hu.zennerel.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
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

public class SlidingSecurityDoorBlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity {
    private static final String TAG_PERSISTED_STABLE_ANIMATION = "PersistedStableAnimation";
    private static final String TAG_REDSTONE_CONTROLLED = "RedstoneControlled";

    private static final RawAnimation CLOSED = RawAnimation.begin().thenLoop("closed");
    private static final RawAnimation OPENED = RawAnimation.begin().thenLoop("opened");
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("open");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("close");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Last ANIMATION value the transition controller acted on; -1 means none, so the next 1 or 3
     * restarts its one-shot animation.
     */
    private int previousAnimationState = -1;
    private boolean redstoneControlled;
    /**
     * Tick limit for isInteractionLocked; it is not written to the tag, so a reloaded door starts
     * at -1 and unlocked.
     */
    private long interactionLockedUntilTick = -1L;
    /**
     * Last rest state (0 or 2) recorded by onAnimationTriggered and saved in the tag; -1 means
     * none, and then onLoad falls back to the block state.
     */
    private int persistedStableAnimation = -1;

    public SlidingSecurityDoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SLIDING_SECURITY_DOOR.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.f_58857_ == null || this.f_58857_.m_5776_()) {
            return;
        }

        BlockState currentState = this.m_58900_();
        int currentAnimation = currentState.m_61143_(SlidingSecurityDoorBlock.ANIMATION);
        // A stored rest state wins; otherwise an in-progress transition is settled to where it was
        // heading. Examples: persisted -1 with current 1 gives 2, persisted -1 with current 3
        // gives 0, persisted 0 with current 2 gives 0, and persisted -1 with current 2 stays 2.
        int settledAnimation = this.persistedStableAnimation == 0 || this.persistedStableAnimation == 2
                ? this.persistedStableAnimation
                : currentAnimation == 1 || currentAnimation == 3 ? currentAnimation == 1 ? 2 : 0 : currentAnimation;
        // Writes only when the settled value differs, then makes previousAnimationState match the
        // written value and drops any leftover interaction lock.
        if (currentState.m_61143_(SlidingSecurityDoorBlock.ANIMATION) != settledAnimation) {
            this.f_58857_.m_7731_(this.f_58858_, currentState.m_61124_(SlidingSecurityDoorBlock.ANIMATION, settledAnimation), 3);
            this.previousAnimationState = settledAnimation;
            this.interactionLockedUntilTick = -1L;
            this.m_6596_();
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The value is written even when it is -1; m_142466_ also maps an absent key to -1.
        tag.m_128405_(TAG_PERSISTED_STABLE_ANIMATION, this.persistedStableAnimation);
        tag.m_128379_(TAG_REDSTONE_CONTROLLED, this.redstoneControlled);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.persistedStableAnimation = tag.m_128441_(TAG_PERSISTED_STABLE_ANIMATION) ? tag.m_128451_(TAG_PERSISTED_STABLE_ANIMATION) : -1;
        this.redstoneControlled = tag.m_128471_(TAG_REDSTONE_CONTROLLED);
    }

    /**
     * Rest-state controller: keeps CLOSED or OPENED looping for values 0 and 2 and stops for 1 and
     * 3, which transitionPredicate handles.
     */
    private PlayState idlePredicate(AnimationState<SlidingSecurityDoorBlockEntity> event) {
        int animationState = this.m_58900_().m_61143_(SlidingSecurityDoorBlock.ANIMATION);
        if (animationState == 0) {
            event.getController().setAnimation(CLOSED);
            return PlayState.CONTINUE;
        }
        if (animationState == 2) {
            event.getController().setAnimation(OPENED);
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    /**
     * Transition controller: it forces a reset and sets OPEN or CLOSE only when the value first
     * changes into 1 or 3, so later frames in the same transition continue the one-shot instead of
     * restarting it. Any other value is recorded and stops this controller.
     */
    private PlayState transitionPredicate(AnimationState<SlidingSecurityDoorBlockEntity> event) {
        int animationState = this.m_58900_().m_61143_(SlidingSecurityDoorBlock.ANIMATION);
        if (animationState == 1) {
            if (this.previousAnimationState != 1) {
                event.getController().forceAnimationReset();
                event.getController().setAnimation(OPEN);
            }
            this.previousAnimationState = 1;
            return PlayState.CONTINUE;
        }
        if (animationState == 3) {
            if (this.previousAnimationState != 3) {
                event.getController().forceAnimationReset();
                event.getController().setAnimation(CLOSE);
            }
            this.previousAnimationState = 3;
            return PlayState.CONTINUE;
        }
        this.previousAnimationState = animationState;
        return PlayState.STOP;
    }

    public void onAnimationTriggered(int animationState) {
        // For 1 or 3, -1 makes transitionPredicate treat the next frame as a fresh entry and
        // replay the one-shot even if the state already had that value; 0 and 2 are kept as-is and
        // also stored as the rest state that onLoad restores.
        this.previousAnimationState = animationState == 1 || animationState == 3 ? -1 : animationState;
        if (animationState == 0 || animationState == 2) {
            this.persistedStableAnimation = animationState;
        }
        this.m_6596_();
    }

    public void setPersistedStableAnimation(int animationState) {
        this.persistedStableAnimation = animationState;
        this.m_6596_();
    }

    public boolean isRedstoneControlled() {
        return this.redstoneControlled;
    }

    public void setRedstoneControlled(boolean redstoneControlled) {
        this.redstoneControlled = redstoneControlled;
        this.m_6596_();
    }

    /**
     * Example: a call with 20 when m_46467_() is 100 sets the limit to 120, so isInteractionLocked
     * is true for ticks 100 to 119. The call does nothing while f_58857_ is null.
     */
    public void lockInteractionForTicks(int ticks) {
        if (this.f_58857_ == null) {
            return;
        }

        this.interactionLockedUntilTick = this.f_58857_.m_46467_() + ticks;
        this.m_6596_();
    }

    public boolean isInteractionLocked() {
        // Returns false when f_58857_ is null; with the initial -1 limit, any tick of 0 or more
        // reads as unlocked.
        return this.f_58857_ != null && this.f_58857_.m_46467_() < this.interactionLockedUntilTick;
    }

    @Override
    public AABB getRenderBoundingBox() {
        // The box spans x and z from pos-3 to pos+5 and y from pos-1 to pos+5, 8 by 6 by 8 blocks;
        // for pos (10, 64, 10) it runs from (7, 63, 7) to (15, 69, 15).
        BlockPos pos = this.m_58899_();
        return new AABB(
                pos.m_123341_() - 3.0D,
                pos.m_123342_() - 1.0D,
                pos.m_123343_() - 3.0D,
                pos.m_123341_() + 5.0D,
                pos.m_123342_() + 5.0D,
                pos.m_123343_() + 5.0D
        );
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Both controllers use 0 transition ticks and read the same ANIMATION value, so the rest
        // loops and one-shots switch without blending.
        controllers.add(new AnimationController<>(this, "idle_controller", 0, this::idlePredicate));
        controllers.add(new AnimationController<>(this, "transition_controller", 0, this::transitionPredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
