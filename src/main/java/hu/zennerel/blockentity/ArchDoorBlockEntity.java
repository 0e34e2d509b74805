package hu.zennerel.blockentity;

import hu.zennerel.block.ArchDoorBlock;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.ArchDoorManager;
import hu.zennerel.util.DoorTextureState;
import hu.zennerel.util.DoorTextureTarget;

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

/*
 * Block entity for animated arch doors. Stores door settings and synchronizes state with the client.
 */
public class ArchDoorBlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity, DoorTextureTarget {
    /**
     * Texture data is saved and loaded with the other fields, so it reaches clients through the
     * same update tag.
     */
    private final DoorTextureState textureState = new DoorTextureState();

    @Override
    public DoorTextureState textureState() {
        return textureState;
    }

    // Geckolib animations for different states
    // Animation states: 0 closed, 1 opening, 2 open, 3 closing.
    private static final RawAnimation CLOSED = RawAnimation.begin().thenLoop("closed");
    /**
     * OPENED holds its last frame, so the idle controller keeps the door open without looping.
     * OPEN and CLOSE play once and are restarted only by transitionPredicate.
     */
    private static final RawAnimation OPENED = RawAnimation.begin().thenPlayAndHold("opened");
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("open");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("close");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * -1 matches no state, so the first transition seen after creation always starts its
     * animation.
     */
    private int previousAnimationState = -1;
    private boolean redstoneControlled = false;
    private boolean lastPowered = false;
    /**
     * Game tick until which interaction stays locked. -1 is the unlocked value that onLoad resets
     * to.
     */
    private long interactionLockedUntilTick = -1L;

    private static final String TAG_PERSISTED_STABLE_ANIMATION = "PersistedStableAnimation";

    /**
     * onLoad honours only 0 and 2. -1 or any other value falls back to the block state.
     */
    private int persistedStableAnimation = -1;

    public ArchDoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ARCH_DOOR.get(), pos, state);
    }

    // On the server, settles the animation state after loading: restores the persisted stable state,
    // or finishes an interrupted transition. Also clears the interaction lock when the state changes.
    @Override
    public void onLoad() {
        super.onLoad();
        if (this.f_58857_ != null && !this.f_58857_.m_5776_()) {
            BlockState state = this.m_58900_();
            int animState = state.m_61143_(ArchDoorBlock.ANIMATION);
            // A persisted stable state wins over the block state, even if the block state shows a
            // transition.
            if (this.persistedStableAnimation == 0 || this.persistedStableAnimation == 2) {
                animState = this.persistedStableAnimation;
            } else if (animState == 1 || animState == 3) {
                // Without a persisted state, an interrupted transition is finished: 1 (opening)
                // becomes 2, and 3 (closing) becomes 0. Stable states stay as they are.
                animState = animState == 1 ? 2 : 0;
            }
            // The block state is written only when the settled value differs, so a door already at
            // rest causes no update.
            if (state.m_61143_(ArchDoorBlock.ANIMATION) != animState) {
                this.f_58857_.m_7731_(this.f_58858_, state.m_61124_(ArchDoorBlock.ANIMATION, animState), 3);
                this.previousAnimationState = animState;
                // The saved lock guarded a transition that was just skipped, so it is dropped and
                // the door can be used at once.
                this.interactionLockedUntilTick = -1L;
                this.m_6596_();
            }
            // This runs even when nothing changed, and it gets the settled value rather than the
            // stored block state.
            ArchDoorManager.syncProxiesForState(this.f_58857_, this.f_58858_, animState == 2);
            return;
        }
    }

    // Main idle animation:
    // holds the opened pose when open, loops the closed pose when closed, otherwise stops.
    private PlayState idlePredicate(AnimationState<ArchDoorBlockEntity> event) {
        int animState = this.m_58900_().m_61143_(ArchDoorBlock.ANIMATION);
        if (animState == 2) {
            event.getController().setAnimation(OPENED);
            return PlayState.CONTINUE;
        } else if (animState == 0) {
            event.getController().setAnimation(CLOSED);
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    /**
     * Secondary controller for the one-shot opening and closing animations. previousAnimationState
     * stops them from restarting on every tick.
     */
    private PlayState transitionPredicate(AnimationState<ArchDoorBlockEntity> event) {
        int animState = this.m_58900_().m_61143_(ArchDoorBlock.ANIMATION);
        if (animState == 1) {
            // Play the opening transition once when entering state 1,
            // unless it is already playing.
            if (previousAnimationState != 1) {
                event.getController().forceAnimationReset();
                event.getController().setAnimation(OPEN);
            }
            previousAnimationState = 1;
            return PlayState.CONTINUE;
        } else if (animState == 3) {
            // Play the closing transition once when entering state 3,
            // unless it is already playing so we do not restart it every tick.
            if (previousAnimationState != 3) {
                event.getController().forceAnimationReset();
                event.getController().setAnimation(CLOSE);
            }
            previousAnimationState = 3;
            return PlayState.CONTINUE;
        }
        // Other states stop the transition animation.
        previousAnimationState = animState;
        return PlayState.STOP;
    }

    // Mark the BlockEntity dirty and resets animation transitions when state changes.
    public void onAnimationTriggered(int newState) {
        // Transition states reset the tracker so the transition animation restarts.
        this.previousAnimationState = newState == 1 || newState == 3 ? -1 : newState;
        // Only stable states are remembered, so a reload never restores a door partway through a
        // transition.
        if (newState == 0 || newState == 2) {
            this.persistedStableAnimation = newState;
        }
        this.m_6596_();
    }

    /**
     * Any value is stored, but onLoad acts only on 0 or 2.
     */
    public void setPersistedStableAnimation(int persistedState) {
        this.persistedStableAnimation = persistedState;
        this.m_6596_();
    }

    public boolean isRedstoneControlled() {
        return this.redstoneControlled;
    }

    public void setRedstoneControlled(boolean flag) {
        this.redstoneControlled = flag;
        this.m_6596_();
    }

    public boolean wasLastPowered() {
        return this.lastPowered;
    }

    public void setLastPowered(boolean powered) {
        this.lastPowered = powered;
        this.m_6596_();
    }

    public void lockInteractionForTicks(int ticks) {
        if (this.f_58857_ != null) {
            // With the tick counter at 100 and ticks = 20, the limit is 120, so the door is locked
            // while the counter reads 100 to 119.
            this.interactionLockedUntilTick = this.f_58857_.m_46467_() + ticks;
            this.m_6596_();
        }
    }

    public boolean isInteractionLocked() {
        // The comparison is strict, so the lock ends on the limit tick itself. With no level the
        // door is never locked.
        return this.f_58857_ != null && this.f_58857_.m_46467_() < this.interactionLockedUntilTick;
    }

    // Loads the saved data for world loads and packets to keep client and server in sync.
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        textureState.load(tag);
        this.redstoneControlled = tag.m_128471_("RedstoneControlled");
        this.lastPowered = tag.m_128471_("LastPowered");
        this.interactionLockedUntilTick = tag.m_128454_("InteractionLockedUntilTick");
        // If the key is absent, the field becomes -1 and onLoad settles from the block state
        // instead.
        this.persistedStableAnimation = tag.m_128441_(TAG_PERSISTED_STABLE_ANIMATION) ? tag.m_128451_(TAG_PERSISTED_STABLE_ANIMATION) : -1;
    }

    // Saves custom data so it persists on chunk save and sync.
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        textureState.save(tag);
        tag.m_128379_("RedstoneControlled", this.redstoneControlled);
        tag.m_128379_("LastPowered", this.lastPowered);
        tag.m_128356_("InteractionLockedUntilTick", this.interactionLockedUntilTick);
        tag.m_128405_(TAG_PERSISTED_STABLE_ANIMATION, this.persistedStableAnimation);
    }

    // Controls the client-side culling area for this block entity.
    // Returns a box reaching 8 blocks horizontally in each direction, from 2 blocks below to 8 blocks above.
    @Override
    public AABB getRenderBoundingBox() {
        BlockPos pos = this.m_58899_();
        return new AABB(
                pos.m_123341_() - 8.0, pos.m_123342_() - 2.0, pos.m_123343_() - 8.0,
                pos.m_123341_() + 8.0, pos.m_123342_() + 8.0, pos.m_123343_() + 8.0
        );
    }

    // Builds a client sync packet so door settings and animation match in multiplayer.
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        return this.m_187482_();
    }

    // Applies sync data on the client to reflect server-side door settings.
    @Override
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    // Handles incoming block entity packets on the client and loads server data so the model and anims match.
    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        handleUpdateTag(pkt.m_131708_());
    }

    // Vanilla update packet hook; delegates to getUpdatePacket.
    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }

    // Geckolib controllers: idle holds the open or closed pose, transition plays opening and closing.
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        // Idle controller
        registrar.add(new AnimationController<>(this, "idle_controller", 0, this::idlePredicate));
        // Transition controller (keyframe sound listener for arch1 while in state 1 or 3)
        registrar.add(new AnimationController<>(this, "transition_controller", 0, this::transitionPredicate)
                .setSoundKeyframeHandler(event -> playAnimationSound(event.getKeyframeData().getSound())));
    }

    private void playAnimationSound(String sound) {
        // Only arch1 keyframes make a sound. The level checks and m_58901_ must also pass.
        if (this.f_58857_ == null || !this.f_58857_.m_5776_() || this.m_58901_() || !"arch1".equals(sound)) {
            return;
        }
        int animationState = this.m_58900_().m_61143_(ArchDoorBlock.ANIMATION);
        // A keyframe that fires after the state has left 1 or 3 is ignored, so a finished or
        // settled door stays silent.
        if (animationState != 1 && animationState != 3) {
            return;
        }
        // The sound plays from the centre of the block, at full volume and normal pitch.
        this.f_58857_.m_7785_(
                (double)this.f_58858_.m_123341_() + 0.5D,
                (double)this.f_58858_.m_123342_() + 0.5D,
                (double)this.f_58858_.m_123343_() + 0.5D,
                ModSounds.ARCH1.get(),
                SoundSource.BLOCKS,
                1.0F,
                1.0F,
                false
        );
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
