/*
 * Tracks the door's phase in the block state's ANIMATION value and drives two animation
 * controllers from it. Values 0 and 2 are held poses for the idle controller, and 1 and 3 are
 * one-shot opening and closing clips for the transition controller, whose sound keyframes pick
 * door sounds. Redstone flags, an interaction lock measured against m_46467_, the texture state
 * and the last stable phase are written by m_183515_ and read by m_142466_. The same tag reaches
 * clients through m_5995_ and the data packet. Where m_5776_ is false, onLoad settles a
 * half-finished transition and reports open or closed to SecurityDoor2Manager.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.SecurityDoor2Block;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.DoorTextureState;
import hu.zennerel.util.DoorTextureTarget;
import hu.zennerel.util.SecurityDoor2Manager;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvent;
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

/**
 * Door entity that GeckoLib animates and that DoorTextureTarget callers reach through
 * textureState().
 */
public class SecurityDoor2BlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity, DoorTextureTarget {
    /**
     * Saved and loaded with the rest of the tag, so texture choices survive reloads and reach
     * clients.
     */
    private final DoorTextureState textureState = new DoorTextureState();
    private static final String TAG_PERSISTED_STABLE_ANIMATION = "PersistedStableAnimation";

    @Override
    public DoorTextureState textureState() {
        return textureState;
    }
    /**
     * CLOSED loops and OPENED plays once and holds its last frame, which keeps a still pose for
     * stable phases; OPEN and CLOSE play once for transitions.
     */
    private static final RawAnimation CLOSED = RawAnimation.begin().thenLoop("closed");
    private static final RawAnimation OPENED = RawAnimation.begin().thenPlayAndHold("opened");
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("open");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("close");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Last ANIMATION value seen by transitionPredicate; -1 matches no phase, so the next
     * transition clip starts from its first frame.
     */
    private int previousAnimationState = -1;
    private boolean redstoneControlled;
    private boolean lastPowered;
    /**
     * -1 means no lock; isInteractionLocked compares m_46467_ against this value.
     */
    private long interactionLockedUntilTick = -1L;
    /**
     * Last stable phase (0 or 2) from onAnimationTriggered or setPersistedStableAnimation; -1
     * means none, and onLoad then uses the block state instead.
     */
    private int persistedStableAnimation = -1;

    public SecurityDoor2BlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SECURITY_DOOR2.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The correction runs only when f_58857_ is set and m_5776_ is false; otherwise the block
        // state is left as received.
        if (f_58857_ == null || f_58857_.m_5776_()) {
            return;
        }
        BlockState state = m_58900_();
        int animationState = state.m_61143_(SecurityDoor2Block.ANIMATION);
        // A stored stable state wins; otherwise a half-finished transition snaps to its end state
        if (persistedStableAnimation == 0
                || persistedStableAnimation == 2) {
            animationState = persistedStableAnimation;
        } else if (animationState == 1
                || animationState == 3) {
            // Example: ANIMATION 1 with no stored phase becomes 2. A stored phase of 0 makes the
            // door load closed even if ANIMATION was 2.
            animationState = animationState == 1
                    ? 2
                    : 0;
        }
        // Only rewrites the block state when the phase changed, then aligns previousAnimationState
        // with it and drops any interaction lock.
        if (state.m_61143_(SecurityDoor2Block.ANIMATION) != animationState) {
            f_58857_.m_7731_(f_58858_, state.m_61124_(SecurityDoor2Block.ANIMATION, animationState), 3);
            previousAnimationState = animationState;
            interactionLockedUntilTick = -1L;
            m_6596_();
        }
        // Called even when nothing changed, with true only for phase 2.
        SecurityDoor2Manager.syncProxiesForState(f_58857_, f_58858_, animationState == 2);
    }

    /**
     * Sets the held pose for phases 0 and 2 and stops during 1 and 3, leaving those phases to
     * transitionPredicate.
     */
    private PlayState idlePredicate(AnimationState<SecurityDoor2BlockEntity> event) {
        int animationState = m_58900_().m_61143_(SecurityDoor2Block.ANIMATION);

        if (animationState == 2) {
            event.getController().setAnimation(OPENED);
            return PlayState.CONTINUE;
        }

        if (animationState == 0) {
            event.getController().setAnimation(CLOSED);
            return PlayState.CONTINUE;
        }

        return PlayState.STOP;
    }

    /**
     * Resets and starts OPEN or CLOSE only when the phase differs from previousAnimationState, so
     * later calls in the same phase keep the clip running instead of restarting it; a stable phase
     * stops this controller and is remembered.
     */
    private PlayState transitionPredicate(AnimationState<SecurityDoor2BlockEntity> event) {
        int animationState = m_58900_().m_61143_(SecurityDoor2Block.ANIMATION);
        if (animationState == 1) {
            if (previousAnimationState != 1) {
                event.getController().forceAnimationReset();
                event.getController().setAnimation(OPEN);
            }
            previousAnimationState = 1;
            return PlayState.CONTINUE;
        }
        if (animationState == 3) {
            if (previousAnimationState != 3) {
                event.getController().forceAnimationReset();
                event.getController().setAnimation(CLOSE);
            }
            previousAnimationState = 3;
            return PlayState.CONTINUE;
        }

        previousAnimationState = animationState;
        return PlayState.STOP;
    }

    /**
     * For 1 or 3, previousAnimationState becomes -1 so transitionPredicate restarts the clip even
     * if it already saw that phase; 0 and 2 are also stored for onLoad.
     */
    public void onAnimationTriggered(int animationState) {
        previousAnimationState = animationState == 1
                || animationState == 3
                ? -1
                : animationState;
        if (animationState == 0
                || animationState == 2) {
            persistedStableAnimation = animationState;
        }
        m_6596_();
    }

    public void setPersistedStableAnimation(int persistedStableAnimation) {
        this.persistedStableAnimation = persistedStableAnimation;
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
     * Example: if m_46467_ reads 1000 and ticks is 20, the stored value is 1020 and the lock holds
     * from 1000 through 1019. Without f_58857_ nothing is stored.
     */
    public void lockInteractionForTicks(int ticks) {
        if (f_58857_ == null) {
            return;
        }
        interactionLockedUntilTick = f_58857_.m_46467_() + ticks;
        m_6596_();
    }

    public boolean isInteractionLocked() {
        // With the default -1, this is false for any non-negative m_46467_ value.
        return f_58857_ != null && f_58857_.m_46467_() < interactionLockedUntilTick;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        textureState.load(tag);
        redstoneControlled = tag.m_128471_("RedstoneControlled");
        lastPowered = tag.m_128471_("LastPowered");
        interactionLockedUntilTick = tag.m_128454_("InteractionLockedUntilTick");
        // A tag without the key gives -1, so onLoad falls back to the block state rather than
        // forcing phase 0.
        persistedStableAnimation = tag.m_128441_(TAG_PERSISTED_STABLE_ANIMATION)
                ? tag.m_128451_(TAG_PERSISTED_STABLE_ANIMATION)
                : -1;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        textureState.save(tag);
        tag.m_128379_("RedstoneControlled", redstoneControlled);
        tag.m_128379_("LastPowered", lastPowered);
        tag.m_128356_("InteractionLockedUntilTick", interactionLockedUntilTick);
        // Always written, so -1 is saved and read back as -1.
        tag.m_128405_(TAG_PERSISTED_STABLE_ANIMATION, persistedStableAnimation);
    }

    // The door model can render past the block's own bounding box
    public AABB getRenderBoundingBox() {
        BlockPos p = this.m_58899_();
        // Example: a block at (10, 64, -5) gets x 2 to 18, y 62 to 72 and z -13 to 3, reaching 2
        // below and 8 above.
        return new AABB(p.m_123341_() - 8, p.m_123342_() - 2, p.m_123343_() - 8, p.m_123341_() + 8, p.m_123342_() + 8, p.m_123343_() + 8);
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag is the full m_187482_ output, so clients get the same fields as a save,
        // including the lock tick and redstone flags.
        return this.m_187482_();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }


    public void onDataPacket(Connection net,
                             ClientboundBlockEntityDataPacket pkt) {
        // Goes through handleUpdateTag, so packet data and update tags share the m_142466_ load
        // path.
        handleUpdateTag(pkt.m_131708_());
    }

    private void playAnimationSound(String sound) {
        // Sounds play only where m_5776_ is true, the entity is not m_58901_, and the door is
        // still in phase 1 or 3, so a keyframe reached after the phase settles stays silent.
        if (f_58857_ == null || !f_58857_.m_5776_() || m_58901_()) {
            return;
        }
        int animationState = m_58900_().m_61143_(SecurityDoor2Block.ANIMATION);
        if (animationState != 1
                && animationState != 3) {
            return;
        }

        // "sc2" and "lock" both give the lock sound; any other keyframe name yields null and is
        // skipped.
        SoundEvent soundEvent = switch (sound) {
            case "open" -> ModSounds.SECURITY_DOOR2_OPEN.get();
            case "sc2", "lock" -> ModSounds.SECURITY_DOOR2_LOCK.get();
            case "close" -> ModSounds.SECURITY_DOOR2_CLOSE.get();
            default -> null;
        };
        if (soundEvent == null) {
            return;
        }
        // Plays at the block's center, offset 0.5 from its corner on each axis.
        f_58857_.m_7785_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5,
                soundEvent, SoundSource.BLOCKS, 1.0f, 1.0f, false);
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        // The 0 is each controller's transition time in ticks, so clips switch without blending.
        controllers.add(new AnimationController<>(this, "idle_controller", 0, this::idlePredicate));
        controllers.add(new AnimationController<>(this, "transition_controller", 0, this::transitionPredicate)
                .setSoundKeyframeHandler(event -> playAnimationSound(event.getKeyframeData().getSound())));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Returns the same packet as getUpdatePacket.
     */
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
