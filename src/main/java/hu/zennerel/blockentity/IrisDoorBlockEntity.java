/*
 * Keeps the state of an iris door whose block ANIMATION property runs 0 closed, 1 opening, 2 open
 * and 3 closing, and animates it with two GeckoLib controllers. Callers report each state change
 * through onAnimationTriggered, which remembers the last resting value. onLoad uses that value to
 * restore the door or finish an interrupted transition, then syncs the proxies through
 * IrisDoorManager. Redstone control, the last power value and an interaction lock measured against
 * the level's m_46467_ value are stored for callers. idlePredicate plays the resting loops,
 * transitionPredicate plays the motions, and sound keyframes on the transition controller play the
 * iris sound.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.IrisDoorBlock;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.DoorTextureState;
import hu.zennerel.util.DoorTextureTarget;
import hu.zennerel.util.IrisDoorManager;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundSource;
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

public class IrisDoorBlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity, DoorTextureTarget {
    /**
     * Saved into and loaded from the same tag as the other fields, and exposed through
     * DoorTextureTarget.
     */
    private final DoorTextureState textureState = new DoorTextureState();

    @Override
    public DoorTextureState textureState() { return this.textureState; }


    private static final String TAG_PERSISTED_STABLE_ANIMATION = "PersistedStableAnimation";

    private static final RawAnimation CLOSED = RawAnimation.begin().thenLoop("closed");
    /**
     * Unlike the looping CLOSED clip, this one plays once and holds its last pose while the door
     * stays open.
     */
    private static final RawAnimation OPENED = RawAnimation.begin().thenPlayAndHold("opened");
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("open");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("close");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Last ANIMATION value seen by transitionPredicate; -1 forces the next 1 or 3 to count as a
     * new motion and restart its clip.
     */
    private int previousAnimationState = -1;
    private boolean redstoneControlled;
    private boolean lastPowered;
    /**
     * Tick until which interaction is locked; -1 is below any tick value, so it never locks.
     */
    private long interactionLockedUntilTick = -1L;
    /**
     * Last resting value (0 or 2) reported; -1 means none is stored, and onLoad then works from
     * the block state.
     */
    private int persistedStableAnimation = -1;

    public IrisDoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.IRIS.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Runs only when the level's m_5776_ check is false.
        if (this.f_58857_ != null && !this.f_58857_.m_5776_()) {
            BlockState current = this.m_58900_();
            int currentAnimation = current.m_61143_(IrisDoorBlock.ANIMATION);
            int shouldBe = this.persistedStableAnimation;
            // Without a stored resting state, finish any in-progress transition.
            if (shouldBe != 0 && shouldBe != 2) {
                // Example: no stored value and the block at 1 gives 2, at 3 gives 0, and a block
                // at 0 or 2 keeps its value.
                if (currentAnimation == 1) {
                    shouldBe = 2;
                } else if (currentAnimation == 3) {
                    shouldBe = 0;
                } else {
                    shouldBe = currentAnimation;
                }
            }

            // The block is written only when it differs; the animation tracker and the lock are
            // reset along with it so the restored state starts fresh.
            if (current.m_61143_(IrisDoorBlock.ANIMATION) != shouldBe) {
                this.f_58857_.m_7731_(this.f_58858_, current.m_61124_(IrisDoorBlock.ANIMATION, shouldBe), 3);
                this.previousAnimationState = shouldBe;
                this.interactionLockedUntilTick = -1L;
                this.m_6596_();
            }
            // Proxies are synced on every load, whether or not the block changed, as open only
            // when the door rests at 2.
            IrisDoorManager.syncProxiesForState(this.f_58857_, this.f_58858_, shouldBe == 2);
        }
    }

    /**
     * Handles the resting values only; it stops during 1 and 3 so the transition controller alone
     * drives the model.
     */
    private PlayState idlePredicate(AnimationState<IrisDoorBlockEntity> state) {
        int currentAnimation = this.m_58900_().m_61143_(IrisDoorBlock.ANIMATION);
        if (currentAnimation == 2) {
            state.getController().setAnimation(OPENED);
            return PlayState.CONTINUE;
        }
        if (currentAnimation == 0) {
            state.getController().setAnimation(CLOSED);
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    /**
     * Resets and sets the clip only on entering 1 or 3, so a motion plays once instead of
     * restarting on every call while the value holds.
     */
    private PlayState transitionPredicate(AnimationState<IrisDoorBlockEntity> state) {
        int currentAnimation = this.m_58900_().m_61143_(IrisDoorBlock.ANIMATION);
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
        // Recording a resting value here makes the next 1 or 3 count as a new entry.
        this.previousAnimationState = currentAnimation;
        return PlayState.STOP;
    }

    /**
     * For a motion value it stores -1, so even a repeat of the same motion (1 after 1) restarts
     * its clip; only resting values update the stored state.
     */
    public void onAnimationTriggered(int state) {
        this.previousAnimationState = state == 1 || state == 3
                ? -1
                : state;
        if (state == 0 || state == 2) {
            this.persistedStableAnimation = state;
        }
        this.m_6596_();
    }

    /**
     * No range check; any value other than 0 or 2 makes onLoad fall back to the block state.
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
     * Does nothing without a level. Example: at tick 200 with 20 ticks, interaction is locked
     * through tick 219 and free at 220.
     */
    public void lockInteractionForTicks(int ticks) {
        if (this.f_58857_ != null) {
            this.interactionLockedUntilTick = this.f_58857_.m_46467_() + ticks;
            this.m_6596_();
        }
    }

    public boolean isInteractionLocked() {
        // False without a level, and false after the lock tick is reached.
        return this.f_58857_ != null && this.f_58857_.m_46467_() < this.interactionLockedUntilTick;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.textureState.load(tag);
        this.redstoneControlled = tag.m_128471_("RedstoneControlled");
        this.lastPowered = tag.m_128471_("LastPowered");
        this.interactionLockedUntilTick = tag.m_128454_("InteractionLockedUntilTick");
        // A missing key yields -1, so onLoad falls back to the block state.
        this.persistedStableAnimation = tag.m_128441_(TAG_PERSISTED_STABLE_ANIMATION) ? tag.m_128451_(TAG_PERSISTED_STABLE_ANIMATION) : -1;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        this.textureState.save(tag);
        tag.m_128379_("RedstoneControlled", this.redstoneControlled);
        tag.m_128379_("LastPowered", this.lastPowered);
        tag.m_128356_("InteractionLockedUntilTick", this.interactionLockedUntilTick);
        // Written every time, so a stored -1 reads back as -1 and leads to the same fallback.
        tag.m_128405_(TAG_PERSISTED_STABLE_ANIMATION, this.persistedStableAnimation);
    }

    @Override
    public AABB getRenderBoundingBox() {
        BlockPos pos = this.m_58899_();
        // A box 16 blocks across in x and z, centred on the block, reaching 2 below it and 8 above
        // it, so the large model is not culled while any part can be seen.
        return new AABB(pos.m_123341_() - 8.0D, pos.m_123342_() - 2.0D, pos.m_123343_() - 8.0D, pos.m_123341_() + 8.0D, pos.m_123342_() + 8.0D, pos.m_123343_() + 8.0D);
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        return this.m_187482_();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // Update tags and packets go through the same loader as saved data, so every stored field
        // and the texture state follow the server.
        this.m_142466_(tag);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        this.handleUpdateTag(pkt.m_131708_());
    }

    /**
     * Plays the sound only for the "iris1" keyframe, only when m_5776_ is true and m_58901_ is
     * false, and only during a motion, so a keyframe reached after the door has come to rest stays
     * silent.
     */
    private void playAnimationSound(String keyframe) {
        if (this.f_58857_ == null || !this.f_58857_.m_5776_() || this.m_58901_()) {
            return;
        }

        if (!"iris1".equals(keyframe)) {
            return;
        }

        int currentAnimation = this.m_58900_().m_61143_(IrisDoorBlock.ANIMATION);
        if (currentAnimation != 1 && currentAnimation != 3) {
            return;
        }

        // Played at the centre of the block with volume and pitch 1.
        this.f_58857_.m_7785_(
                this.f_58858_.m_123341_() + 0.5D,
                this.f_58858_.m_123342_() + 0.5D,
                this.f_58858_.m_123343_() + 0.5D,
                ModSounds.IRIS1.get(),
                SoundSource.BLOCKS,
                1.0F,
                1.0F,
                false
        );
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "idle_controller", 0, this::idlePredicate));
        // Only the transition controller carries the sound handler, so the resting clips never
        // trigger sounds.
        controllers.add(new AnimationController<>(this, "transition_controller", 0, this::transitionPredicate)
                .setSoundKeyframeHandler(state -> this.playAnimationSound(state.getKeyframeData().getSound())));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public Packet m_58483_() {
        return this.getUpdatePacket();
    }
}
