/*
 * Block entity for a glass door whose ANIMATION block-state value (0 closed, 1 opening, 2 opened,
 * 3 closing) drives one GeckoLib controller, with state 0 looping the animation named idle.
 * animationPredicate compares that value with previousAnimationState and resets the controller
 * only on a real change, letting OPEN and CLOSE run into their rest values uninterrupted. onLoad
 * settles an interrupted transition, then passes the new state's FACING to
 * TechDoorGlassManager.syncProxyBlocks. setPowered and getCurrentPulseDuration time redstone
 * pulses, and the other signal flags are set by callers. Texture state and saved flags share the
 * tag that m_142466_ reads on load and in onDataPacket.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.TechDoorGlassBlock;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.DoorTextureState;
import hu.zennerel.util.DoorTextureTarget;
import hu.zennerel.util.TechDoorGlassManager;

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

public class TechDoorGlassBlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity, DoorTextureTarget {
    private final DoorTextureState textureState = new DoorTextureState();
    @Override
    public DoorTextureState textureState() {return textureState;}

    private static final String TAG_PERSISTED_STABLE_ANIMATION = "PersistedStableAnimation";
    private static final String TAG_LAST_POWERED = "LastPowered";
    private static final String TAG_SUSTAINED_SIGNAL = "SustainedSignal";

    /**
     * The closed rest state loops the animation named idle, not one named closed.
     */
    private static final RawAnimation CLOSED = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation OPENED = RawAnimation.begin().thenLoop("opened");
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("open");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("close");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int previousAnimationState = -1;
    /**
     * Starts false on each new instance and is not saved, so the first predicate call discards
     * previousAnimationState and applies the current value from scratch.
     */
    private boolean initialAnimationSyncDone;
    /**
     * This limit is not written to the tag, so a reloaded door starts at -1 and
     * isInteractionLocked returns false.
     */
    private long interactionLockedUntilTick = -1L;
    private boolean lastPowered;
    /**
     * Tick of the latest rising edge in setPowered. It is -1 until then and is not saved, so
     * getCurrentPulseDuration returns 0 after a reload until a new rising edge.
     */
    private long powerStartedTick = -1L;
    private boolean sustainedSignal;
    /**
     * pendingClose and pulseStartedWhileOpen are changed only through their setters, by a rising
     * edge or by onLoad, and are not saved, so both are false after a reload.
     */
    private boolean pendingClose;
    private boolean pulseStartedWhileOpen;
    private int persistedStableAnimation = -1;

    public TechDoorGlassBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TECH_DOOR_GLASS.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.f_58857_ == null || this.f_58857_.m_5776_()) {
            return;
        }

        BlockState currentState = this.m_58900_();
        int currentAnimation = currentState.m_61143_(TechDoorGlassBlock.ANIMATION);
        // A saved rest state 0 or 2 wins; otherwise 1 becomes 2, 3 becomes 0 and a rest value
        // stays. For example, persisted -1 with current 1 settles to 2, while persisted 0 with
        // current 1 settles to 0.
        int settledAnimation = this.persistedStableAnimation == 0 || this.persistedStableAnimation == 2
                ? this.persistedStableAnimation
                : currentAnimation == 1 || currentAnimation == 3 ? currentAnimation == 1 ? 2 : 0 : currentAnimation;
        if (currentState.m_61143_(TechDoorGlassBlock.ANIMATION) != settledAnimation) {
            BlockState newState = currentState.m_61124_(TechDoorGlassBlock.ANIMATION, settledAnimation);
            this.f_58857_.m_7731_(this.f_58858_, newState, 3);
            // Runs only when the state was rewritten, after m_7731_, with FACING taken from
            // newState, the state just written.
            TechDoorGlassManager.syncProxyBlocks(this.f_58857_, this.f_58858_, newState.m_61143_(TechDoorGlassBlock.FACING));
            this.previousAnimationState = settledAnimation;
            this.interactionLockedUntilTick = -1L;
            // pendingClose is dropped together with the lock whenever the state is settled.
            this.pendingClose = false;
            this.m_6596_();
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        textureState.save(tag);
        // -1 is written as-is; on load an absent key also becomes -1.
        tag.m_128405_(TAG_PERSISTED_STABLE_ANIMATION, this.persistedStableAnimation);
        tag.m_128379_(TAG_LAST_POWERED, this.lastPowered);
        tag.m_128379_(TAG_SUSTAINED_SIGNAL, this.sustainedSignal);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        textureState.load(tag);
        this.persistedStableAnimation = tag.m_128441_(TAG_PERSISTED_STABLE_ANIMATION) ? tag.m_128451_(TAG_PERSISTED_STABLE_ANIMATION) : -1;
        this.lastPowered = tag.m_128471_(TAG_LAST_POWERED);
        this.sustainedSignal = tag.m_128471_(TAG_SUSTAINED_SIGNAL);
    }

    private PlayState animationPredicate(AnimationState<TechDoorGlassBlockEntity> event) {
        int openAnimation = this.m_58900_().m_61143_(TechDoorGlassBlock.ANIMATION);
        // On the first call per instance, -1 makes the checks below fall through to a forced reset
        // for values 0 to 3.
        if (!this.initialAnimationSyncDone) {
            this.initialAnimationSyncDone = true;
            this.previousAnimationState = -1;
        }

        // The value is the same as last frame, so the current animation keeps playing.
        if (this.previousAnimationState == openAnimation) return PlayState.CONTINUE;

        // OPEN running into opened, and CLOSE into closed, are accepted without a reset, so the
        // one-shot is not cut off and no loop is started here.
        if (openAnimation == 2 && this.previousAnimationState == 1) {
            this.previousAnimationState = openAnimation;
            return PlayState.CONTINUE;
        }

        if (openAnimation == 0 && this.previousAnimationState == 3) {
            this.previousAnimationState = openAnimation;
            return PlayState.CONTINUE;
        }

        // Any other change restarts the controller: from 2 to 3 it plays CLOSE, and from -1 to 0
        // it loops idle.
        event.getController().forceAnimationReset();

        switch (openAnimation) {
            case 0 -> event.getController().setAnimation(CLOSED);
            case 1 -> event.getController().setAnimation(OPEN);
            case 2 -> event.getController().setAnimation(OPENED);
            case 3 -> event.getController().setAnimation(CLOSE);
            // Values outside 0 to 3 are recorded and stop the controller.
            default -> {
                this.previousAnimationState = openAnimation;
                return PlayState.STOP;
            }
        }

        this.previousAnimationState = openAnimation;
        return PlayState.CONTINUE;
    }

    public void onAnimationTriggered(int openAnimation) {
        // -1 for every value makes the next predicate call reset and apply the current value, even
        // right after a 1-to-2 change. 0 and 2 are also stored for onLoad.
        this.previousAnimationState = -1;
        if (openAnimation == 0 || openAnimation == 2) {
            this.persistedStableAnimation = openAnimation;
        }
        this.m_6596_();
    }

    public void setPersistedStableAnimation(int openAnimation) {
        this.persistedStableAnimation = openAnimation;
        this.m_6596_();
    }

    public void lockInteractionForTicks(int ticks) {
        if (this.f_58857_ == null) return;
        // Example: 40 ticks at tick 1000 locks until 1040. The call does nothing while f_58857_ is
        // null.
        this.interactionLockedUntilTick = this.f_58857_.m_46467_() + ticks;
        this.m_6596_();
    }

    public boolean isInteractionLocked() {
        return this.f_58857_ != null && this.f_58857_.m_46467_() < this.interactionLockedUntilTick;
    }

    public boolean wasPowered() {
        return this.lastPowered;
    }

    /**
     * A rising edge stamps powerStartedTick and clears sustainedSignal and pendingClose; falling
     * edges leave powerStartedTick alone. With f_58857_ null, the value is only recorded.
     * lastPowered is saved but the start tick is not, so a door reloaded while powered sees no
     * rising edge on the next true call.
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
     * Example: a rising edge at tick 200, read at tick 215, gives 15. The value keeps growing
     * after power drops, because only a rising edge moves powerStartedTick.
     */
    public long getCurrentPulseDuration() {
        if (this.f_58857_ == null || this.powerStartedTick < 0L) return 0L;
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
    public AABB getRenderBoundingBox() {
        // The box runs from pos-24 to pos+25 on x and z and from pos-4 to pos+12 on y, 49 by 16 by
        // 49 blocks; pos (0, 64, 0) gives (-24, 60, -24) to (25, 76, 25).
        BlockPos pos = this.m_58899_();
        return new AABB(
                pos.m_123341_() - 24.0D,
                pos.m_123342_() - 4.0D,
                pos.m_123343_() - 24.0D,
                pos.m_123341_() + 25.0D,
                pos.m_123342_() + 12.0D,
                pos.m_123343_() + 25.0D
        );
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "tech_door_glass_controller", 0, this::animationPredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * m_58483_ delegates here, so both methods return a packet built from this entity by
     * m_195640_.
     */
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        return this.m_187482_();
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        // The received tag goes through the full loader, overwriting texture state,
        // persistedStableAnimation, lastPowered and sustainedSignal; an absent
        // persistedStableAnimation key becomes -1.
        this.m_142466_(packet.m_131708_());
    }

    @Override
    public Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_58483_() {
        return this.getUpdatePacket();
    }
}
