/*
 * Holds the state of a GeckoLib-rendered security door: its texture state, last resting animation
 * value, a powered flag and an interaction lock tick. The block's ANIMATION property (0 closed, 1
 * opening, 2 opened, 3 closing) selects the animation in animationPredicate. onAnimationTriggered
 * forces the next check to apply the animation again. On the server, onLoad uses the stored
 * resting value to put ANIMATION back into a resting state. The texture state, stored animation
 * and powered flag are saved and also sent to clients as the update tag, which m_142466_ reads
 * back.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.SecurityDoor1Block;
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

public class SecurityDoor1BlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity, DoorTextureTarget
{
    private static final String TAG_PERSISTED_STABLE_ANIMATION = "PersistedStableAnimation";

    /**
     * The resting poses loop, and the two movements play once.
     */
    private static final RawAnimation CLOSED = RawAnimation.begin().thenLoop("closed");
    private static final RawAnimation OPENED = RawAnimation.begin().thenLoop("opened");
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("open");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("close");

    private final DoorTextureState textureState = new DoorTextureState();
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The last ANIMATION value applied by animationPredicate; -1 matches no state, so the next
     * call always sets an animation.
     */
    private int previousAnimationState = -1;
    /**
     * -1 is below any non-negative game tick, so a new door starts unlocked.
     */
    private long interactionLockedUntilTick = -1;
    private boolean powered;

    @Override
    public DoorTextureState textureState() { return textureState; }
    /**
     * Only 0 or 2 count as a stored resting state; with -1 or any other value, onLoad falls back
     * to ANIMATION.
     */
    private int persistedStableAnimation = -1;

    public SecurityDoor1BlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SECURITY_DOOR1.get(), pos, state);
    }

    @Override
    public void onLoad()
    {
        super.onLoad();
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            BlockState state = m_58900_();
            int animation = state.m_61143_(SecurityDoor1Block.ANIMATION);
            // Prefer the persisted stable state; otherwise finish an interrupted transition (1 -> 2, 3 -> 0)
            int normalized = persistedStableAnimation == 0
                || persistedStableAnimation == 2
                ? persistedStableAnimation
                : animation == 1 || animation == 3
                ? (animation == 1 ? 2 : 0)
                : animation;
            // Example: stored 0 with ANIMATION 2 rewrites the block as closed, and stored -1 with
            // ANIMATION 1 rewrites it as 2. Nothing is written when the value already matches.
            if (state.m_61143_(SecurityDoor1Block.ANIMATION) != normalized) {
                f_58857_.m_7731_(f_58858_, state.m_61124_(SecurityDoor1Block.ANIMATION, normalized), 3);
                previousAnimationState = normalized;
                interactionLockedUntilTick = -1;
                m_6596_();
            }
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag)
    {
        super.m_183515_(tag);
        textureState.save(tag);
        tag.m_128405_(TAG_PERSISTED_STABLE_ANIMATION, persistedStableAnimation);
        tag.m_128379_("Powered", powered);
    }

    @Override
    public void m_142466_(CompoundTag tag)
    {
        super.m_142466_(tag);
        textureState.load(tag);
        persistedStableAnimation = tag.m_128441_(TAG_PERSISTED_STABLE_ANIMATION)
                ? tag.m_128451_(TAG_PERSISTED_STABLE_ANIMATION)
                : -1;
        powered = tag.m_128471_("Powered");
    }

    private PlayState animationPredicate(AnimationState<SecurityDoor1BlockEntity> state)
    {
        int currentAnimationState = m_58900_().m_61143_(SecurityDoor1Block.ANIMATION);
        // Only a change of ANIMATION restarts the controller, so looping poses are not reset on
        // every call.
        if (previousAnimationState == currentAnimationState) {
            return PlayState.CONTINUE;
        }

        state.getController().forceAnimationReset();

        switch (currentAnimationState) {
            case 0 -> state.getController().setAnimation(CLOSED);
            case 1 -> state.getController().setAnimation(OPEN);
            case 2 -> state.getController().setAnimation(OPENED);
            case 3 -> state.getController().setAnimation(CLOSE);
            // An unknown value stops the controller. Recording that value keeps the stop from
            // repeating until ANIMATION changes.
            default -> {
                previousAnimationState = currentAnimationState;
                return PlayState.STOP;
            }
        }

        previousAnimationState = currentAnimationState;
        return PlayState.CONTINUE;
    }

    public void onAnimationTriggered(int animation)
    {
        // Clears the applied value so animationPredicate sets the animation again, even when
        // ANIMATION ends up unchanged.
        previousAnimationState = -1;
        if (animation == 0 || animation == 2) {
            persistedStableAnimation = animation;
        }
        m_6596_();
    }

    public void setPersistedStableAnimation(int animation)
    {
        persistedStableAnimation = animation;
        m_6596_();
    }

    public void lockInteractionForTicks(int ticks)
    {
        if (f_58857_ != null) {
            // Example: at game tick 200 with ticks 30, isInteractionLocked is true through tick
            // 229.
            interactionLockedUntilTick = f_58857_.m_46467_() + ticks;
            m_6596_();
        }
    }

    public boolean isInteractionLocked()
    {
        return f_58857_ != null && f_58857_.m_46467_() < interactionLockedUntilTick;
    }

    public boolean wasPowered()
    {
        return powered;
    }

    public void setPowered(boolean powered)
    {
        this.powered = powered;
        m_6596_();
    }

    @Override
    public AABB getRenderBoundingBox()
    {
        BlockPos pos = this.m_58899_();
        // The box runs from 7 below to 3 above the block's x, 1 below to 7 above its y, and 7 on
        // either side of its z, so it is not symmetric on x.
        return new AABB(pos.m_123341_() - 7.0, pos.m_123342_() - 1.0, pos.m_123343_() - 7.0,
                pos.m_123341_() + 3.0, pos.m_123342_() + 7.0, pos.m_123343_() + 7.0);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar)
    {
        registrar.add(new AnimationController<>(this, "security_door1_controller", 0, this::animationPredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache()
    {
        return cache;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket()
    {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_()
    {
        return m_187482_();
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket packet)
    {
        // The packet tag goes through the same reader as saved data, so clients receive the
        // texture state, stored animation and powered flag.
        m_142466_(packet.m_131708_());
    }

    @Override
    public Packet m_58483_() {
        return this.getUpdatePacket();
    }
}
