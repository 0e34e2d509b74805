/*
 * Keeps the state of a plasma door block on top of TimedDoorBlockEntity: a texture state, the last
 * resting animation value (0 or 2) and a tick until which interaction is blocked. Callers report
 * animation changes through onAnimationTriggered or setPersistedStableAnimation. On the server,
 * onLoad uses the stored value to put the block's ANIMATION property back into a resting state.
 * m_183515_ and m_142466_ write and read the texture state and the stored animation, and m_5995_
 * and onDataPacket carry the same tag content to clients.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.PlasmaDoorBlock;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.DoorTextureState;
import hu.zennerel.util.DoorTextureTarget;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.state.BlockState;

public class PlasmaDoorBlockEntity extends TimedDoorBlockEntity implements DoorTextureTarget
{
    private static final String TAG_PERSISTED_STABLE_ANIMATION = "PersistedStableAnimation";

    /**
     * Exposed through textureState(); its contents are written and read with every save, load and
     * data packet.
     */
    private final DoorTextureState textureState = new DoorTextureState();
    private boolean lastPowered;
    /**
     * isInteractionLocked compares against this tick; -1 is below any non-negative game tick, so a
     * new door starts unlocked.
     */
    private long interactionLockedUntilTick = -1;
    /**
     * -1 means no resting value is stored; onLoad trusts only 0 or 2.
     */
    private int persistedStableAnimation = -1;

    @Override
    public DoorTextureState textureState() { return textureState; }

    public PlasmaDoorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PLASMA_DOOR.get(), pos, state);
    }

    @Override
    public void onLoad()
    {
        super.onLoad();
        if (f_58857_ == null || f_58857_.m_5776_()) return;

        BlockState state = m_58900_();
        int animation = state.m_61143_(PlasmaDoorBlock.ANIMATION);
        // Prefer the persisted stable state; otherwise finish an interrupted transition (1 -> 2, 3 -> 0)
        int normalized = persistedStableAnimation == 0
                || persistedStableAnimation == 2
                ? persistedStableAnimation
                : animation == 1 || animation == 3
                ? (animation == 1 ? 2 : 0)
                : animation;

        // Example: stored -1 with ANIMATION 3 gives 0, so the block is rewritten as closed, and
        // stored 2 wins over any ANIMATION, even 3. The block is written only when the value
        // differs, and any interaction lock is cleared at the same time.
        if (state.m_61143_(PlasmaDoorBlock.ANIMATION) != normalized) {
            f_58857_.m_7731_(f_58858_, state.m_61124_(PlasmaDoorBlock.ANIMATION, normalized), 3);
            interactionLockedUntilTick = -1;
            m_6596_();
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag)
    {
        super.m_183515_(tag);
        textureState.save(tag);
        tag.m_128405_(TAG_PERSISTED_STABLE_ANIMATION, persistedStableAnimation);
    }

    @Override
    public void m_142466_(CompoundTag tag)
    {
        super.m_142466_(tag);
        textureState.load(tag);
        persistedStableAnimation = tag.m_128441_(TAG_PERSISTED_STABLE_ANIMATION)
                ? tag.m_128451_(TAG_PERSISTED_STABLE_ANIMATION)
                : -1;
    }

    public void onAnimationTriggered(int animation)
    {
        // Only resting values are stored; the in-between phases 1 and 3 keep the previous stored
        // value.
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

    public boolean wasLastPowered()
    {
        return lastPowered;
    }

    public void setLastPowered(boolean powered)
    {
        this.lastPowered = powered;
        m_6596_();
    }

    public void lockInteractionForTicks(int ticks)
    {
        if (f_58857_ != null) {
            // Example: at game tick 100 with ticks 20, the door is locked through tick 119.
            // Without a level, nothing changes.
            this.interactionLockedUntilTick = f_58857_.m_46467_() + ticks;
            m_6596_();
        }
    }

    public boolean isInteractionLocked()
    {
        return f_58857_ != null && f_58857_.m_46467_() < interactionLockedUntilTick;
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
        m_142466_(packet.m_131708_());
    }

    @Override
    public Packet m_58483_() {
        return this.getUpdatePacket();
    }
}
