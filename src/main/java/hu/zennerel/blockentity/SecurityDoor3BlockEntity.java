/*
 * Runs the same four-phase door as the second security door: ANIMATION 0 and 2 are stable, 1 and 3
 * are transitions. The block state also carries POSE, which onLoad sets to 60 for open and 0
 * otherwise. clientTick compares POSE and ANIMATION with the previous tick and passes them to
 * SecurityDoor3EntityMotion while the door closes. Beyond the shared fields, the entity saves an
 * optional row group UUID and a SecurityDoor3Rows.RedstoneState holding powered, poweredSince and
 * closePending. Every saved field also reaches clients through the update tag and packet, and the
 * transition clips' sound keyframes are ignored.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.SecurityDoor3Block;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.DoorTextureState;
import hu.zennerel.util.DoorTextureTarget;
import hu.zennerel.util.SecurityDoor3EntityMotion;
import hu.zennerel.util.SecurityDoor3Manager;
import hu.zennerel.util.SecurityDoor3Rows;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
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

public class SecurityDoor3BlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity, DoorTextureTarget {
    /**
     * Texture data saved and loaded with the tag and exposed through textureState().
     */
    private final DoorTextureState textureState = new DoorTextureState(true);

    @Override
    public DoorTextureState textureState() {
        return textureState;
    }
    private static final String TAG_PERSISTED_STABLE_ANIMATION = "PersistedStableAnimation";
    private static final RawAnimation CLOSED = RawAnimation.begin().thenLoop("closed");
    private static final RawAnimation OPENED = RawAnimation.begin().thenPlayAndHold("opened");
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("open");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("close");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Optional group id; null means none, and it is saved only when set.
     */
    private UUID rowGroup;
    private int previousAnimationState = -1;
    /**
     * clientPose and clientAnimation hold the previous tick's POSE and ANIMATION; the constructor
     * seeds them from the initial state, so the first tick sees no change.
     */
    private int clientPose;
    private int clientAnimation;
    private boolean redstoneControlled;
    /**
     * Powered flag, power start tick and close-pending flag kept together; starts as EMPTY.
     */
    private SecurityDoor3Rows.RedstoneState redstoneState = SecurityDoor3Rows.RedstoneState.EMPTY;
    /**
     * -1 means no lock; isInteractionLocked compares m_46467_ against it.
     */
    private long interactionLockedUntilTick = -1L;
    /**
     * Last stable phase, 0 or 2; -1 means none, and onLoad then uses the block state.
     */
    private int persistedStableAnimation = -1;

    public UUID getRowGroup() {
        return rowGroup;
    }

    /**
     * Equal ids, including two nulls, return without m_6596_. Otherwise, where f_58857_ is set and
     * m_5776_ is false, m_7260_ gets the unchanged state as both old and new value.
     */
    public void setRowGroup(UUID rowGroup) {
        if (Objects.equals(this.rowGroup, rowGroup)) {
            return;
        }
        this.rowGroup = rowGroup;
        m_6596_();
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            BlockState state = m_58900_();
            f_58857_.m_7260_(f_58858_, state, state, 2);
        }
    }

    public SecurityDoor3BlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SECURITY_DOOR3.get(), pos, state);
        clientPose = state.m_61143_(SecurityDoor3Block.POSE);
        clientAnimation = state.m_61143_(SecurityDoor3Block.ANIMATION);
    }

    /**
     * Calls moveEntities while ANIMATION is 3, and once more on the tick it drops from 3 to 0,
     * when the end pose is 120 instead of POSE. The start pose is the previous POSE but never
     * below 60. Example: previous 40 and current 20 in phase 3 give 60 and 20; a 3-to-0 tick with
     * previous 10 gives 60 and 120.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, SecurityDoor3BlockEntity blockEntity) {
        int animation = state.m_61143_(SecurityDoor3Block.ANIMATION);
        int pose = state.m_61143_(SecurityDoor3Block.POSE);
        if (animation == 3
                || blockEntity.clientAnimation == 3
                && animation == 0) {
            SecurityDoor3EntityMotion.moveEntities(level, pos, state.m_61143_(SecurityDoor3Block.FACING),
                    SecurityDoor3Block.getMountDirection(state), Math.max(60, blockEntity.clientPose), animation == 0 ? 120 : pose);
        }
        // Stored after the check so the next tick compares against this one.
        blockEntity.clientPose = pose;
        blockEntity.clientAnimation = animation;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only runs when f_58857_ is set and m_5776_ is false.
        if (f_58857_ == null || f_58857_.m_5776_()) {
            return;
        }
        BlockState state = m_58900_();
        int animationState = state.m_61143_(SecurityDoor3Block.ANIMATION);
        // A stored stable state wins; otherwise a half-finished transition snaps to its end state
        if (persistedStableAnimation == 0
                || persistedStableAnimation == 2) {
            animationState = persistedStableAnimation;
        } else if (animationState == 1
                || animationState == 3) {
            // Example: ANIMATION 3 with no stored phase becomes 0, and 1 becomes 2.
            animationState = animationState == 1
                    ? 2
                    : 0;
        }
        // Also rewrites when POSE disagrees with the phase, so the right ANIMATION with a stale
        // POSE is still corrected. Example: ANIMATION 2 with POSE 30 becomes POSE 60.
        if (state.m_61143_(SecurityDoor3Block.ANIMATION) != animationState
                || state.m_61143_(SecurityDoor3Block.POSE) != (animationState == 2 ? 60 : 0)) {
            f_58857_.m_7731_(f_58858_, state.m_61124_(SecurityDoor3Block.ANIMATION, animationState)
                    .m_61124_(SecurityDoor3Block.POSE, animationState == 2 ? 60 : 0), 3);
            previousAnimationState = animationState;
            interactionLockedUntilTick = -1L;
            m_6596_();
        }
        // Called on every such load, with true only for phase 2.
        SecurityDoor3Manager.syncProxiesForState(f_58857_, f_58858_, animationState == 2);
    }

    /**
     * Holds OPENED or CLOSED for stable phases and stops during 1 and 3, leaving those phases to
     * transitionPredicate.
     */
    private PlayState idlePredicate(AnimationState<SecurityDoor3BlockEntity> event) {
        int animationState = m_58900_().m_61143_(SecurityDoor3Block.ANIMATION);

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
     * Resets and starts a clip only when the phase differs from previousAnimationState, so
     * repeated calls in the same phase keep the clip running; stable phases stop this controller.
     */
    private PlayState transitionPredicate(AnimationState<SecurityDoor3BlockEntity> event) {
        int animationState = m_58900_().m_61143_(SecurityDoor3Block.ANIMATION);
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
     * A transition phase sets previousAnimationState to -1 so the clip restarts even if that phase
     * was just seen; 0 and 2 are also kept for onLoad.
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

    /**
     * Reads the powered flag from redstoneState, which has no separate field.
     */
    public boolean wasLastPowered() {
        return redstoneState.powered();
    }

    /**
     * Keeps poweredSince when already powered, so a repeated true does not restart the timer. A
     * fresh true takes m_46467_, or -1 without f_58857_; false gives -1. closePending is always
     * cleared. Example: powered since 500 and called true at 620 keeps 500.
     */
    public void setLastPowered(boolean lastPowered) {
        long poweredSince = lastPowered
                ? redstoneState.powered() ? redstoneState.poweredSince() : f_58857_ == null ? -1L : f_58857_.m_46467_()
                : -1L;
        setRedstoneState(new SecurityDoor3Rows.RedstoneState(lastPowered, poweredSince, false));
    }

    public SecurityDoor3Rows.RedstoneState getRedstoneState() {
        return redstoneState;
    }

    public void setRedstoneState(SecurityDoor3Rows.RedstoneState redstoneState) {
        // An equal state returns without calling m_6596_.
        if (this.redstoneState.equals(redstoneState)) {
            return;
        }
        this.redstoneState = redstoneState;
        m_6596_();
    }

    public void lockInteractionForTicks(int ticks) {
        if (f_58857_ == null) {
            return;
        }
        // Example: m_46467_ at 200 with ticks 40 locks through 239.
        interactionLockedUntilTick = f_58857_.m_46467_() + ticks;
        m_6596_();
    }

    public boolean isInteractionLocked() {
        return f_58857_ != null && f_58857_.m_46467_() < interactionLockedUntilTick;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        textureState.load(tag);
        // Without the UUID key the group becomes null instead of keeping its old value.
        rowGroup = tag.m_128403_("MTDRowGroup") ? tag.m_128342_("MTDRowGroup") : null;
        redstoneControlled = tag.m_128471_("RedstoneControlled");
        // A tag without RedstonePoweredSince reads as -1, matching the unpowered value.
        redstoneState = new SecurityDoor3Rows.RedstoneState(
                tag.m_128471_("LastPowered"),
                tag.m_128441_("RedstonePoweredSince") ? tag.m_128454_("RedstonePoweredSince") : -1L,
                tag.m_128471_("RedstoneClosePending"));
        interactionLockedUntilTick = tag.m_128454_("InteractionLockedUntilTick");
        persistedStableAnimation = tag.m_128441_(TAG_PERSISTED_STABLE_ANIMATION)
                ? tag.m_128451_(TAG_PERSISTED_STABLE_ANIMATION)
                : -1;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        textureState.save(tag);
        // Skipped when null, matching the null fallback in m_142466_.
        if (rowGroup != null) {
            tag.m_128362_("MTDRowGroup", rowGroup);
        }
        tag.m_128379_("RedstoneControlled", redstoneControlled);
        tag.m_128379_("LastPowered", redstoneState.powered());
        // Written even when unpowered, as -1.
        tag.m_128356_("RedstonePoweredSince", redstoneState.poweredSince());
        tag.m_128379_("RedstoneClosePending", redstoneState.closePending());
        tag.m_128356_("InteractionLockedUntilTick", interactionLockedUntilTick);
        tag.m_128405_(TAG_PERSISTED_STABLE_ANIMATION, persistedStableAnimation);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Example: a block at (0, 64, 0) gets -8 to 8 on x and z and 56 to 72 on y, reaching 8
        // below as well as above.
        BlockPos pos = m_58899_();
        // The door model can render past the block's own single-column box
        return new AABB(pos.m_123341_() - 8, pos.m_123342_() - 8, pos.m_123343_() - 8, pos.m_123341_() + 8, pos.m_123342_() + 8, pos.m_123343_() + 8);
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        // The full m_187482_ output, so clients also receive the row group, the redstone state and
        // the lock tick.
        return m_187482_();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    @Override
    public void onDataPacket(Connection net,
                             ClientboundBlockEntityDataPacket pkt) {
        // Goes through handleUpdateTag, so packet data and update tags share one load path.
        handleUpdateTag(pkt.m_131708_());
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "idle_controller", 0, this::idlePredicate));
        // The sound keyframe handler does nothing, so sound keyframes in these clips play nothing.
        controllers.add(new AnimationController<>(this, "transition_controller", 0, this::transitionPredicate)
                .setSoundKeyframeHandler(event -> {
                }));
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
