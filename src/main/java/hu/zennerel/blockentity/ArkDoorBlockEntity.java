/*
 * Keeps the per-block state of an animated ark door and keeps server and client copies in step.
 * The block state's ANIMATION value drives the behaviour. onLoad settles it on the server and
 * rebuilds proxy blocks through ArkDoorManager. The two Geckolib predicates read it on each
 * animation tick to pick the held open pose or a one-shot transition. Texture state, frame
 * material, redstone flags, the interaction lock and the last stable animation are written by
 * m_183515_ and read back by m_142466_, which is also the path update tags and data packets take
 * on the client.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.ArkDoorBlock;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.ArkDoorManager;
import hu.zennerel.util.ArkFrameMaterial;
import hu.zennerel.util.DoorTextureState;
import hu.zennerel.util.DoorTextureTarget;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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

public class ArkDoorBlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity, DoorTextureTarget {
    private final DoorTextureState textureState = new DoorTextureState();

    @Override
    public DoorTextureState textureState() {
        return textureState;
    }
    // Animation states: 0 closed, 1 opening, 2 open, 3 closing.
    private static final RawAnimation OPENED = RawAnimation.begin().thenPlayAndHold("opened");
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("open");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("close");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Last ANIMATION value seen by transitionPredicate; -1 means none, which makes the next
     * transition state start its clip from the beginning.
     */
    private int previousAnimationState = -1;
    private boolean redstoneControlled = false;
    private boolean lastPowered = false;
    /**
     * Absolute level time, not a duration; see isInteractionLocked.
     */
    private long interactionLockedUntilTick = -1L;

    private static final String TAG_PERSISTED_STABLE_ANIMATION = "PersistedStableAnimation";

    /**
     * Last stable state (0 closed or 2 open) recorded by onAnimationTriggered; -1 means none was
     * saved, and onLoad then falls back to finishing any transition.
     */
    private int persistedStableAnimation = -1;
    /**
     * Raw key handed to ArkFrameMaterial.decode; setFrameMaterial keeps only values that decode
     * accepts, while m_142466_ keeps whatever string the tag holds.
     */
    private String frameMaterial = "";

    public BlockState getFrameMaterial() {
        return ArkFrameMaterial.decode(frameMaterial);
    }

    /**
     * Input that ArkFrameMaterial.decode maps to null is replaced by the empty string. On the
     * server the block update is sent with identical old and new state and flag 2, so clients get
     * the new material without the block itself changing.
     */
    public void setFrameMaterial(String material) {
        this.frameMaterial = ArkFrameMaterial.decode(material) == null ? "" : material;
        this.m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.m_5776_()) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 2);
        }
    }

    public ArkDoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ARK.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.f_58857_ != null && !this.f_58857_.m_5776_()) {
            BlockState state = this.m_58900_();
            int animState = state.m_61143_(ArkDoorBlock.ANIMATION);
            // A saved stable state wins over the block's current value; otherwise an interrupted
            // transition is finished, so 1 (opening) becomes 2 and 3 (closing) becomes 0.
            if (this.persistedStableAnimation == 0 || this.persistedStableAnimation == 2) {
                animState = this.persistedStableAnimation;
            } else if (animState == 1 || animState == 3) {
                animState = animState == 1 ? 2 : 0;
            }
            if (state.m_61143_(ArkDoorBlock.ANIMATION) != animState) {
                // Only written when the value differs; the lock is cleared because the transition
                // it guarded has been skipped, and the tracker is set to the settled state.
                this.f_58857_.m_7731_(this.f_58858_, state.m_61124_(ArkDoorBlock.ANIMATION, animState), 3);
                this.previousAnimationState = animState;
                this.interactionLockedUntilTick = -1L;
                this.m_6596_();
            }
            Direction facing = state.m_61143_(ArkDoorBlock.FACING);
            // Stale proxies are removed first; then proxies are synced to open (state 2) or not,
            // and ensureProxyBlocks runs last with the same facing.
            ArkDoorManager.removeObsoleteProxyBlocks(this.f_58857_, this.f_58858_, facing);
            ArkDoorManager.syncProxiesForState(this.f_58857_, this.f_58858_, animState == 2);
            ArkDoorManager.ensureProxyBlocks(this.f_58857_, this.f_58858_, facing);
            return;
        }
    }

    /**
     * Only the open state has an idle clip, held on its last frame; every other state stops this
     * controller.
     */
    private PlayState idlePredicate(AnimationState<ArkDoorBlockEntity> event) {
        int animState = this.m_58900_().m_61143_(ArkDoorBlock.ANIMATION);
        if (animState == 2) {
            event.getController().setAnimation(OPENED);
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    /**
     * Starts OPEN or CLOSE once on entering state 1 or 3 and leaves it running on later ticks.
     * Trace 0,1,1,2: the first 1 sees tracker 0, resets and starts OPEN; the second 1 sees tracker
     * 1 and changes nothing; 2 stores 2 and stops.
     */
    private PlayState transitionPredicate(AnimationState<ArkDoorBlockEntity> event) {
        int animState = this.m_58900_().m_61143_(ArkDoorBlock.ANIMATION);
        if (animState == 1) {
            if (previousAnimationState != 1) {
                event.getController().forceAnimationReset();
                event.getController().setAnimation(OPEN);
            }
            previousAnimationState = 1;
            return PlayState.CONTINUE;
        } else if (animState == 3) {
            if (previousAnimationState != 3) {
                event.getController().forceAnimationReset();
                event.getController().setAnimation(CLOSE);
            }
            previousAnimationState = 3;
            return PlayState.CONTINUE;
        }
        previousAnimationState = animState;
        return PlayState.STOP;
    }

    public void onAnimationTriggered(int newState) {
        // Setting -1 for a transition forces transitionPredicate to restart the clip even if it
        // last saw the same state, such as an opening that is triggered again.
        this.previousAnimationState = newState == 1 || newState == 3 ? -1 : newState;
        if (newState == 0 || newState == 2) {
            this.persistedStableAnimation = newState;
        }
        this.m_6596_();
    }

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

    /**
     * Stores an absolute end time: with level time 100 and 20 ticks the lock ends at 120. Nothing
     * happens while the entity has no level.
     */
    public void lockInteractionForTicks(int ticks) {
        if (this.f_58857_ != null) {
            this.interactionLockedUntilTick = this.f_58857_.m_46467_() + ticks;
            this.m_6596_();
        }
    }

    /**
     * Locked while the level time is strictly below the stored end, so at 119 this is true and at
     * 120 false; with no level it is false.
     */
    public boolean isInteractionLocked() {
        return this.f_58857_ != null && this.f_58857_.m_46467_() < this.interactionLockedUntilTick;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        textureState.load(tag);
        this.frameMaterial = tag.m_128461_("FrameMaterial");
        this.redstoneControlled = tag.m_128471_("RedstoneControlled");
        this.lastPowered = tag.m_128471_("LastPowered");
        this.interactionLockedUntilTick = tag.m_128454_("InteractionLockedUntilTick");
        // A tag without the key yields -1, so onLoad does not treat it as a stable state.
        this.persistedStableAnimation = tag.m_128441_(TAG_PERSISTED_STABLE_ANIMATION) ? tag.m_128451_(TAG_PERSISTED_STABLE_ANIMATION) : -1;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        textureState.save(tag);
        tag.m_128359_("FrameMaterial", this.frameMaterial);
        tag.m_128379_("RedstoneControlled", this.redstoneControlled);
        tag.m_128379_("LastPowered", this.lastPowered);
        tag.m_128356_("InteractionLockedUntilTick", this.interactionLockedUntilTick);
        tag.m_128405_(TAG_PERSISTED_STABLE_ANIMATION, this.persistedStableAnimation);
    }

    @Override
    public AABB getRenderBoundingBox() {
        BlockPos pos = this.m_58899_();
        // The box spans 64 blocks west and north and 65 east and south of the position, 8 below
        // and 32 above; for x = 10 it runs from -54 to 75.
        double c = 64.0;
        double maxX = pos.m_123341_() + c + 1.0;
        double maxY = pos.m_123342_() + 32.0;
        double maxZ = pos.m_123343_() + c + 1.0;
        return new AABB(
                pos.m_123341_() - c, pos.m_123342_() - 8.0, pos.m_123343_() - c,
                maxX, maxY, maxZ
        );
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        // Built by m_187482_ from the entity's saved data, so handleUpdateTag can read it back
        // with m_142466_.
        return this.m_187482_();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // Reuses the full load, so client sync and world loading share one decoding path for every
        // key.
        m_142466_(tag);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        handleUpdateTag(pkt.m_131708_());
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        registrar.add(new AnimationController<>(this, "idle_controller", 0, this::idlePredicate));
        // Both controllers use a transition length of 0, so switching between clips takes effect
        // at once.
        registrar.add(new AnimationController<>(this, "transition_controller", 0, this::transitionPredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
