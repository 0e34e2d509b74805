/*
 * Keeps the saved and client-synced state of a door whose stage is the block state's ANIMATION
 * value. When f_58857_ is set and m_5776_() is false, onLoad moves a door saved mid-transition
 * onto a stable stage. It prefers the stage recorded by onAnimationTriggered or
 * setPersistedStableAnimation. A single GeckoLib controller polls animationPredicate, which
 * restarts the matching animation only when ANIMATION differs from previousAnimationState. Texture
 * state, the stable stage and the powered flag share one tag path for saving and for the client
 * packet.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.FactoryDoor1Block;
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

public class FactoryDoor1BlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity, DoorTextureTarget {
    private final DoorTextureState textureState = new DoorTextureState();
    private static final String TAG_PERSISTED_STABLE_ANIMATION = "PersistedStableAnimation";

    @Override
    public DoorTextureState textureState() {
        return this.textureState;
    }

    /**
     * ANIMATION values map as animationPredicate applies them: 0 loops closed, 1 plays open once,
     * 2 loops opened, 3 plays close once.
     */
    private static final RawAnimation CLOSED = RawAnimation.begin().thenLoop("closed");
    private static final RawAnimation OPENED = RawAnimation.begin().thenLoop("opened");
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("open");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("close");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Last ANIMATION value the predicate reacted to; -1 matches none of 0 to 3, so the next call
     * treats the stage as changed.
     */
    private int previousAnimationState = -1;
    private long interactionLockedUntilTick = -1L;
    private boolean powered;
    /**
     * Last stable stage, 0 or 2, or -1 when none is known; onLoad lets it override the block
     * state.
     */
    private int persistedStableAnimation = -1;

    public FactoryDoor1BlockEntity(final BlockPos pos, final BlockState state) {
        super(ModBlockEntities.FACTORY_DOOR1.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.f_58857_ == null || this.f_58857_.m_5776_()) {
            return;
        }

        final BlockState state = this.m_58900_();
        int expectedAnimation = state.m_61143_(FactoryDoor1Block.ANIMATION);
        // A persisted stable state wins; otherwise a door saved mid-transition jumps to where it was heading.
        if (this.persistedStableAnimation == 0 || this.persistedStableAnimation == 2) {
            expectedAnimation = this.persistedStableAnimation;
        } else if (expectedAnimation == 1 || expectedAnimation == 3) {
            // Example: with no stable stage persisted (-1), a block saved at 1 becomes 2 and one
            // saved at 3 becomes 0, while 0 and 2 stay as they are.
            expectedAnimation = (expectedAnimation == 1) ? 2 : 0;
        }

        // Writes only on a real change; previousAnimationState takes the written value so the
        // predicate sees no change, and the interaction lock is cleared.
        if (state.m_61143_(FactoryDoor1Block.ANIMATION) != expectedAnimation) {
            this.f_58857_.m_7731_(this.f_58858_, state.m_61124_(FactoryDoor1Block.ANIMATION, expectedAnimation), 3);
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
        tag.m_128379_("Powered", this.powered);
    }

    @Override
    public void m_142466_(final CompoundTag tag) {
        super.m_142466_(tag);
        this.textureState.load(tag);
        // A tag without the key yields -1, which onLoad treats as no persisted stable stage.
        this.persistedStableAnimation = tag.m_128441_(TAG_PERSISTED_STABLE_ANIMATION) ? tag.m_128451_(TAG_PERSISTED_STABLE_ANIMATION) : -1;
        this.powered = tag.m_128471_("Powered");
    }

    private PlayState animationPredicate(final AnimationState<FactoryDoor1BlockEntity> state) {
        final int animationState = this.m_58900_().m_61143_(FactoryDoor1Block.ANIMATION);
        if (this.previousAnimationState == animationState) {
            return PlayState.CONTINUE;
        }

        // Reset so that a repeated animation replays from its start rather than continuing.
        state.getController().forceAnimationReset();
        switch (animationState) {
            case 0 -> state.getController().setAnimation(CLOSED);
            case 1 -> state.getController().setAnimation(OPEN);
            case 2 -> state.getController().setAnimation(OPENED);
            case 3 -> state.getController().setAnimation(CLOSE);
            // Values outside 0 to 3 stop the controller; recording the value sends later calls
            // with it to the early CONTINUE above.
            default -> {
                this.previousAnimationState = animationState;
                return PlayState.STOP;
            }
        }

        this.previousAnimationState = animationState;
        return PlayState.CONTINUE;
    }

    public void onAnimationTriggered(final int animationState) {
        // Clearing previousAnimationState makes the next predicate call reset and set the
        // animation even when ANIMATION has not changed, for example to replay open while the
        // stage stays 1.
        this.previousAnimationState = -1;
        // Only the stable stages are persisted; triggering 1 or 3 leaves the previous stable value
        // in place.
        if (animationState == 0 || animationState == 2) {
            this.persistedStableAnimation = animationState;
        }
        this.m_6596_();
    }

    public void setPersistedStableAnimation(final int persistedStableAnimation) {
        this.persistedStableAnimation = persistedStableAnimation;
        this.m_6596_();
    }

    public void lockInteractionForTicks(final int ticks) {
        if (this.f_58857_ != null) {
            // Example: with m_46467_() at 100 and ticks 20 the lock ends at 120, and
            // isInteractionLocked is true from 100 through 119.
            this.interactionLockedUntilTick = this.f_58857_.m_46467_() + ticks;
            this.m_6596_();
        }
    }

    public boolean isInteractionLocked() {
        // Strict comparison, so the door unlocks on the stored tick itself; false whenever
        // f_58857_ is null.
        return this.f_58857_ != null && this.f_58857_.m_46467_() < this.interactionLockedUntilTick;
    }

    public boolean wasPowered() {
        return this.powered;
    }

    public void setPowered(final boolean powered) {
        this.powered = powered;
        this.m_6596_();
    }

    @Override
    public AABB getRenderBoundingBox() {
        final BlockPos pos = this.m_58899_();
        // Box reaches 6 blocks toward negative x but only 3 toward positive x; pos (10, 64, 10)
        // gives (4, 63, 4) to (13, 71, 16).
        return new AABB(
                pos.m_123341_() - 6.0,
                pos.m_123342_() - 1.0,
                pos.m_123343_() - 6.0,
                pos.m_123341_() + 3.0,
                pos.m_123342_() + 7.0,
                pos.m_123343_() + 6.0
        );
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(
                new AnimationController<>(this, "factory_door1_controller", 0, this::animationPredicate)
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
        // Feeds the packet's tag through m_142466_, the same path that loads saved data, so
        // texture state, stable stage and powered flag all update on the client.
        this.m_142466_(packet.m_131708_());
    }

    @Override
    public Packet m_58483_() {
        return this.getUpdatePacket();
    }
}
