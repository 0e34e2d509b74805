/*
 * Holds the persisted and client-synced state of a door whose stage sits in the block state's
 * ANIMATION property, read by the predicates as 0 closed, 1 open, 2 opened, 3 close. Two GeckoLib
 * controllers share the model. idlePredicate keeps a looping pose for 0 and 2, while
 * transitionPredicate plays the one-shot for 1 or 3 and uses previousAnimationState so it restarts
 * only on entering that stage. When f_58857_ is set and m_5776_() is false, onLoad snaps a door
 * saved mid-transition to a stable stage, preferring the persisted one. Texture state, that stage
 * and two boolean flags travel through one tag path for saving and syncing.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.G3Door3x3V2Block;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.DoorTextureState;
import hu.zennerel.util.DoorTextureTarget;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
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

public class G3Door3x3V2BlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity, DoorTextureTarget {
    private final DoorTextureState textureState = new DoorTextureState();
    private static final String TAG_PERSISTED_STABLE_ANIMATION = "PersistedStableAnimation";
    private static final String TAG_REDSTONE_CONTROLLED = "RedstoneControlled";
    private static final String TAG_SUSTAINED_SIGNAL = "SustainedSignal";

    @Override
    public DoorTextureState textureState() {
        return this.textureState;
    }

    private static final RawAnimation CLOSED = RawAnimation.begin().thenLoop("closed");
    private static final RawAnimation OPENED = RawAnimation.begin().thenLoop("opened");
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("open");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("close");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int previousAnimationState = -1;
    /**
     * Stored, saved and synced only: besides the tag methods, its getter and setter are the only
     * code in this class reading or writing it, as with sustainedSignal.
     */
    private boolean redstoneControlled;
    private long interactionLockedUntilTick = -1L;
    private boolean sustainedSignal;
    /**
     * Last stable stage, 0 or 2, or -1 when unknown; when it is 0 or 2, onLoad uses it in place of
     * the block state's stage.
     */
    private int persistedStableAnimation = -1;

    public G3Door3x3V2BlockEntity(final BlockPos pos, final BlockState state) {
        super(ModBlockEntities.G3_DOOR_3X3_V2.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.f_58857_ == null || this.f_58857_.m_5776_()) {
            return;
        }

        final BlockState state = this.m_58900_();
        int expectedAnimation = state.m_61143_(G3Door3x3V2Block.ANIMATION);
        // A persisted stable state wins; otherwise a door saved mid-transition jumps to where it was heading.
        if (this.persistedStableAnimation == 0 || this.persistedStableAnimation == 2) {
            expectedAnimation = this.persistedStableAnimation;
        } else if (expectedAnimation == 1 || expectedAnimation == 3) {
            // Example: no stable stage persisted (-1) and the block at 3 gives 0, at 1 gives 2;
            // stages 0 and 2 need no change.
            expectedAnimation = (expectedAnimation == 1) ? 2 : 0;
        }

        // Only writes when the stage differs; matching previousAnimationState to the written value
        // and clearing the lock leave the door settled and usable.
        if (state.m_61143_(G3Door3x3V2Block.ANIMATION) != expectedAnimation) {
            this.f_58857_.m_7731_(this.f_58858_, state.m_61124_(G3Door3x3V2Block.ANIMATION, expectedAnimation), 3);
            this.previousAnimationState = expectedAnimation;
            this.interactionLockedUntilTick = -1L;
            this.m_6596_();
        }
    }

    @Override
    protected void m_183515_(final CompoundTag tag) {
        super.m_183515_(tag);
        this.textureState.save(tag);
        tag.m_128405_(TAG_PERSISTED_STABLE_ANIMATION, this.persistedStableAnimation);
        tag.m_128379_(TAG_REDSTONE_CONTROLLED, this.redstoneControlled);
        tag.m_128379_(TAG_SUSTAINED_SIGNAL, this.sustainedSignal);
    }

    @Override
    public void m_142466_(final CompoundTag tag) {
        super.m_142466_(tag);
        this.textureState.load(tag);
        // Missing key reads as -1, meaning onLoad falls back to the block state's own stage.
        this.persistedStableAnimation = tag.m_128441_(TAG_PERSISTED_STABLE_ANIMATION) ? tag.m_128451_(TAG_PERSISTED_STABLE_ANIMATION) : -1;
        this.redstoneControlled = tag.m_128471_(TAG_REDSTONE_CONTROLLED);
        this.sustainedSignal = tag.m_128471_(TAG_SUSTAINED_SIGNAL);
    }

    private PlayState idlePredicate(final AnimationState<G3Door3x3V2BlockEntity> state) {
        final int animationState = this.m_58900_().m_61143_(G3Door3x3V2Block.ANIMATION);
        // Stable stages set their looping pose on each call with no reset; only
        // transitionPredicate resets its controller.
        if (animationState == 0) {
            state.getController().setAnimation(CLOSED);
            return PlayState.CONTINUE;
        }

        if (animationState == 2) {
            state.getController().setAnimation(OPENED);
            return PlayState.CONTINUE;
        }

        // Any stage other than 0 or 2 stops this controller, so only the transition controller
        // animates during 1 and 3.
        return PlayState.STOP;
    }

    private PlayState transitionPredicate(final AnimationState<G3Door3x3V2BlockEntity> state) {
        final int animationState = this.m_58900_().m_61143_(G3Door3x3V2Block.ANIMATION);
        if (animationState == 1) {
            // Start the one-shot only when stage 1 is newly entered; repeated calls at 1 keep it
            // running from where it is.
            if (this.previousAnimationState != 1) {
                state.getController().forceAnimationReset();
                state.getController().setAnimation(OPEN);
            }
            this.previousAnimationState = 1;
            return PlayState.CONTINUE;
        }

        if (animationState == 3) {
            if (this.previousAnimationState != 3) {
                state.getController().forceAnimationReset();
                state.getController().setAnimation(CLOSE);
            }
            this.previousAnimationState = 3;
            return PlayState.CONTINUE;
        }

        // Any stage other than 1 or 3 is recorded and stops this controller, so the next 1 or 3 is
        // seen as a new entry.
        this.previousAnimationState = animationState;
        return PlayState.STOP;
    }

    public void onAnimationTriggered(final int animationState) {
        // Passing 1 or 3 clears the record to -1 so transitionPredicate restarts that animation on
        // its next call; 0 or 2 are stored as-is.
        this.previousAnimationState = (animationState == 1 || animationState == 3) ? -1 : animationState;
        // Stable stages only; a 1 or 3 trigger keeps whatever stable stage was persisted before.
        if (animationState == 0 || animationState == 2) {
            this.persistedStableAnimation = animationState;
        }
        this.m_6596_();
    }

    public void setPersistedStableAnimation(final int persistedStableAnimation) {
        // Takes any value; onLoad only honours 0 or 2, so others act like -1 there.
        this.persistedStableAnimation = persistedStableAnimation;
        this.m_6596_();
    }

    public boolean isRedstoneControlled() {
        return this.redstoneControlled;
    }

    public void setRedstoneControlled(final boolean redstoneControlled) {
        this.redstoneControlled = redstoneControlled;
        this.m_6596_();
    }

    public void lockInteractionForTicks(final int ticks) {
        if (this.f_58857_ != null) {
            // Example: with m_46467_() at 250 and ticks 40 the lock ends at 290, so
            // isInteractionLocked is true from 250 through 289.
            this.interactionLockedUntilTick = this.f_58857_.m_46467_() + ticks;
            this.m_6596_();
        }
    }

    public boolean isInteractionLocked() {
        // Unlocks on the stored tick itself because of the strict comparison; false whenever
        // f_58857_ is null.
        return this.f_58857_ != null && this.f_58857_.m_46467_() < this.interactionLockedUntilTick;
    }

    public boolean isSustainedSignal() {
        return this.sustainedSignal;
    }

    public void setSustainedSignal(final boolean sustainedSignal) {
        this.sustainedSignal = sustainedSignal;
        this.m_6596_();
    }

    @Override
    public AABB getRenderBoundingBox() {
        final BlockPos pos = this.m_58899_();
        // Reaches 5 blocks each way in x and z, 2 below and 6 above; pos (0, 70, 0) gives (-5, 68,
        // -5) to (5, 76, 5).
        return new AABB(
                pos.m_123341_() - 5.0,
                pos.m_123342_() - 2.0,
                pos.m_123343_() - 5.0,
                pos.m_123341_() + 5.0,
                pos.m_123342_() + 6.0,
                pos.m_123343_() + 5.0
        );
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        // Both controllers are registered with transition length 0 and run side by side; the stage
        // each predicate reads decides which one plays.
        controllers.add(
                new AnimationController<>(this, "idle_controller", 0, this::idlePredicate),
                new AnimationController<>(this, "transition_controller", 0, this::transitionPredicate)
        );
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        return this.m_187482_();
    }

    @Override
    public void onDataPacket(final Connection connection, final ClientboundBlockEntityDataPacket packet) {
        // Loads the packet's tag through m_142466_, the same method that reads saved data, so
        // texture state, stable stage and both flags arrive on the client together.
        this.m_142466_(packet.m_131708_());
    }

    @Override
    public Packet m_58483_() {
        return this.getUpdatePacket();
    }
}
