/*
 * Holds the state of a silo door block and its texture state; its ANIMATION property uses 0
 * closed, 1 opening, 2 opened and 3 closing. On the server, onLoad schedules restoreAfterLoad one
 * tick later through ScheduledTaskManager. That method turns a half-finished transition into a
 * stable value and has SiloDoorManager sync the proxy blocks to it. The task is skipped if
 * finishPlacement already ran, or if the entity or block at the position no longer matches. A
 * single GeckoLib controller picks its clip by comparing the block property with prevAnim. Callers
 * set the redstone pulse fields, and the saved fields also reach clients through the update tag
 * and packet.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.SiloDoorBlock;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModBlocks;
import hu.zennerel.util.DoorTextureState;
import hu.zennerel.util.DoorTextureTarget;
import hu.zennerel.util.ScheduledTaskManager;
import hu.zennerel.util.SiloDoorManager;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SiloDoorBlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity, DoorTextureTarget {

    /**
     * Saved and loaded in the same tag as this entity's own fields.
     */
    private final DoorTextureState textureState = new DoorTextureState();

    @Override
    public DoorTextureState textureState() {
        return this.textureState;
    }

    private static final String TAG_PERSISTED_STABLE_ANIMATION = "PersistedStableAnimation";
    private static final String TAG_LAST_POWERED = "LastPowered";
    private static final String TAG_SUSTAINED_SIGNAL = "SustainedSignal";

    private static final RawAnimation CLOSED = RawAnimation.begin().thenLoop("closed");
    private static final RawAnimation OPENED = RawAnimation.begin().thenLoop("opened");
    private static final RawAnimation OPEN   = RawAnimation.begin().thenPlay("open");
    private static final RawAnimation CLOSE  = RawAnimation.begin().thenPlay("close");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int prevAnim = -1;
    /**
     * Checked on the first predicate call to clear prevAnim, so the client's first frame always
     * plays the clip for the current value.
     */
    private boolean initialAnimationSyncDone;
    private long interactionLockedUntilTick = -1;

    private boolean lastPowered;
    /**
     * Tick of the last false-to-true change seen by setPowered; -1 until the first one, which
     * makes getCurrentPulseDuration return 0.
     */
    private long powerStartedTick = -1;
    private boolean sustainedSignal;
    /**
     * pendingClose and pulseStartedWhileOpen are not written to NBT, unlike lastPowered and
     * sustainedSignal, so they read false after a reload.
     */
    private boolean pendingClose;
    private boolean pulseStartedWhileOpen;
    private int persistedStableAnimation = -1;
    /**
     * Set by finishPlacement, not saved; when true, the scheduled restore does nothing.
     */
    private boolean placementInitialized;

    public void finishPlacement() {
        this.placementInitialized = true;
    }

    public SiloDoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SILO_DOOR.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.f_58857_ instanceof ServerLevel server) {
            // Because the task runs a tick later, it re-checks that this entity still sits at its
            // position and that the block there is still SILO_DOOR.
            ScheduledTaskManager.schedule(server, 1, () -> {
                if (this.placementInitialized
                        || this.m_58901_()
                        || server.m_7702_(this.f_58858_) != this
                        || !server.m_8055_(this.f_58858_).m_60713_(ModBlocks.SILO_DOOR.get())) {
                    return;
                }

                restoreAfterLoad();
            });
        }
    }

    private void restoreAfterLoad() {
        if (this.f_58857_ == null || this.f_58857_.m_5776_()) {
            return;
        }

        BlockState state = this.m_58900_();
        int expected = state.m_61143_(SiloDoorBlock.ANIMATION);
        int repaired = expected;
        // Settle an interrupted transition (1 = opening, 3 = closing) into its stable end state
        if (this.persistedStableAnimation == 0
                || this.persistedStableAnimation == 2) {
            repaired = this.persistedStableAnimation;
        } else if (expected == 1 || expected == 3) {
            repaired = expected == 1
                    ? 2
                    : 0;
        }

        // Writes back only on a change. It then sets prevAnim to the new value and clears the
        // interaction lock, which also calls m_6596_.
        if (state.m_61143_(SiloDoorBlock.ANIMATION) != repaired) {
            BlockState repairedState = state.m_61124_(SiloDoorBlock.ANIMATION, repaired);
            this.f_58857_.m_7731_(
                    this.f_58858_,
                    repairedState,
                    3
            );
            this.prevAnim = repaired;
            clearInteractionLock();
        }

        // FACING comes from the state read before the write, which is unaffected because only
        // ANIMATION changed. The sync runs with the repaired value even when nothing was
        // rewritten.
        SiloDoorManager.syncProxyBlocks(
                this.f_58857_,
                this.f_58858_,
                state.m_61143_(SiloDoorBlock.FACING),
                repaired
        );
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The texture state writes its keys into the same tag before this class's keys.
        textureState.save(tag);
        tag.m_128405_(TAG_PERSISTED_STABLE_ANIMATION, persistedStableAnimation);
        tag.m_128379_(TAG_LAST_POWERED, lastPowered);
        tag.m_128379_(TAG_SUSTAINED_SIGNAL, sustainedSignal);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        textureState.load(tag);
        persistedStableAnimation = tag.m_128441_(TAG_PERSISTED_STABLE_ANIMATION)
                ? tag.m_128451_(TAG_PERSISTED_STABLE_ANIMATION)
                : -1;
        lastPowered = tag.m_128471_(TAG_LAST_POWERED);
        // Only lastPowered and sustainedSignal are restored; the lock tick, pulse start and
        // pending flags keep their defaults.
        sustainedSignal = tag.m_128471_(TAG_SUSTAINED_SIGNAL);
    }

    /**
     * Compares ANIMATION with prevAnim. An equal value keeps the current clip, 1 to 2 and 3 to 0
     * let the finished clip stay on its end pose, and anything else resets and starts the matching
     * clip. Example: prevAnim -1 and anim 2 resets and loops OPENED; prevAnim 1 and anim 2 only
     * sets prevAnim to 2. Values outside 0 to 3 stop the controller.
     */
    private PlayState animationPredicate(AnimationState<SiloDoorBlockEntity> state) {
        int anim = this.m_58900_().m_61143_(SiloDoorBlock.ANIMATION);

        if (!this.initialAnimationSyncDone) {
            this.initialAnimationSyncDone = true;
            this.prevAnim = -1;
        }

        if (this.prevAnim == anim) {
            return PlayState.CONTINUE;
        }

        if (anim == 2 && this.prevAnim == 1) {
            this.prevAnim = 2;
            return PlayState.CONTINUE;
        }

        if (anim == 0 && this.prevAnim == 3) {
            this.prevAnim = 0;
            return PlayState.CONTINUE;
        }

        state.getController().forceAnimationReset();

        switch (anim) {
            case 0 -> state.getController().setAnimation(CLOSED);
            case 1 -> state.getController().setAnimation(OPEN);
            case 2 -> state.getController().setAnimation(OPENED);
            case 3 -> state.getController().setAnimation(CLOSE);
            default -> {
                this.prevAnim = anim;
                return PlayState.STOP;
            }
        }

        this.prevAnim = anim;
        return PlayState.CONTINUE;
    }

    /**
     * Always clears prevAnim, even for stable values, so the next predicate call resets and plays
     * the clip for whatever value it finds. Stable values are also stored for restoreAfterLoad.
     */
    public void onAnimationTriggered(int anim) {
        this.prevAnim = -1;
        if (anim == 0 || anim == 2) {
            this.persistedStableAnimation = anim;
        }
        this.m_6596_();
    }

    public void setPersistedStableAnimation(int anim) {
        this.persistedStableAnimation = anim;
        this.m_6596_();
    }

    public void lockInteractionForTicks(int ticks) {
        if (this.f_58857_ == null) return;
        this.interactionLockedUntilTick = this.f_58857_.m_46467_() + ticks;
        this.m_6596_();
    }

    public boolean isInteractionLocked() {
        return this.f_58857_ != null && this.f_58857_.m_46467_() < this.interactionLockedUntilTick;
    }

    public void clearInteractionLock() {
        this.interactionLockedUntilTick = -1;
        this.m_6596_();
    }

    public boolean wasPowered() {
        return this.lastPowered;
    }

    /**
     * Only a false-to-true change records the start tick and clears sustainedSignal and
     * pendingClose; other calls just store the flag. With no f_58857_, the flag is stored without
     * calling m_6596_.
     */
    public void setPowered(boolean powered) {
        if (this.f_58857_ == null) {
            this.lastPowered = powered;
            return;
        }

        if (powered && !this.lastPowered) {
            this.powerStartedTick = this.f_58857_.m_46467_();
            this.sustainedSignal = false;
            this.pendingClose = false;
        }

        this.lastPowered = powered;
        this.m_6596_();
    }

    /**
     * Ticks since the last rising edge; for example, a start at 500 and a current tick of 540 give
     * 40.
     */
    public long getCurrentPulseDuration() {
        if (this.f_58857_ == null || this.powerStartedTick < 0) {
            return 0;
        }

        return this.f_58857_.m_46467_() - this.powerStartedTick;
    }

    public boolean isSustainedSignal() {
        return this.sustainedSignal;
    }

    public void setSustainedSignal(boolean sustainedSignal) {
        this.sustainedSignal = sustainedSignal;
        this.m_6596_();
    }

    public boolean hasPendingClose() {
        return this.pendingClose;
    }

    public void setPendingClose(boolean pendingClose) {
        this.pendingClose = pendingClose;
        this.m_6596_();
    }

    public boolean didPulseStartWhileOpen() {
        return this.pulseStartedWhileOpen;
    }

    public void setPulseStartedWhileOpen(boolean pulseStartedWhileOpen) {
        this.pulseStartedWhileOpen = pulseStartedWhileOpen;
        this.m_6596_();
    }

    @Override
    public net.minecraft.world.phys.AABB getRenderBoundingBox() {
        // The box spans 17 by 8 by 17 blocks: 8 before to 9 past the position on x and z, and 2
        // below to 6 above on y.
        BlockPos p = this.f_58858_;
        return new net.minecraft.world.phys.AABB(
                p.m_123341_() - 8, p.m_123342_() - 2, p.m_123343_() - 8,
                p.m_123341_() + 9, p.m_123342_() + 6, p.m_123343_() + 9);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "silo_controller", 0, this::animationPredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * The packet is built with m_195640_ from this entity, and m_58483_ returns it.
     */
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() { return this.m_187482_(); }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) { this.m_142466_(pkt.m_131708_()); }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }
}
