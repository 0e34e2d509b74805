/*
 * Runs a larger hatch door's timed open/close cycle on the server, plays a delayed sound, and
 * drives its client animation. The block state's ANIMATION value (0 closed, 1 opening, 2 opened, 3
 * closing) is the shared state. begin arms both a sound time and a finish deadline, and serverTick
 * fires the sound and then writes the end state through HatchDoor2Manager. desiredOpen keeps the
 * wanted end state apart from the current one, so a change requested mid-motion is sent again once
 * the motion ends.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.HatchDoor2Block;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.DoorTextureState;
import hu.zennerel.util.DoorTextureTarget;
import hu.zennerel.util.HatchDoor2Manager;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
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

public class HatchDoor2BlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity, DoorTextureTarget {
    private final DoorTextureState textureState = new DoorTextureState();
    @Override
    public DoorTextureState textureState() { return textureState; }


    /**
     * Opening and closing share one length: a motion begun at tick 100 ends at tick 124.
     */
    public static final int MOTION_TICKS = 24;
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation OPENED = RawAnimation.begin().thenLoop("opened");
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("open");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("close");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int previousAnimation = -1;
    /**
     * soundAt is the tick at which the motion sound plays, or -1 when none is pending. finishAt is
     * the end of the motion, or -1 when unset. loadedDesired holds the saved DesiredOpen flag, or
     * null, until onLoad applies it.
     */
    private long finishAt = -1, soundAt = -1; private boolean desiredOpen; private Boolean loadedDesired;
    public long powerStarted;

    // ANIMATION values: 0 closed, 1 opening, 2 opened, 3 closing
    public HatchDoor2BlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HATCH_DOOR2.get(), pos, state);
        int animation = state.m_61143_(HatchDoor2Block.ANIMATION);
        // A door that is opening or already open starts with desiredOpen true.
        this.desiredOpen = animation == 1 || animation == 2;
    }

    public boolean desiredOpen() { return desiredOpen; }
    /**
     * Sets the wanted end state only; serverTick replays it after the current motion.
     */
    public void setDesiredOpen(boolean open) {
        desiredOpen = open;
        m_6596_(); }
    public void begin(boolean open) {
        // The sound is scheduled 3 ticks after the start, well before the 24-tick deadline.
        desiredOpen = open; finishAt = f_58857_.m_46467_() + MOTION_TICKS; soundAt = f_58857_.m_46467_() + 3;
        m_6596_(); }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ instanceof ServerLevel serverLevel) {
            // A saved flag overrides the value taken from the block state.
            if (loadedDesired != null) desiredOpen = loadedDesired;
            BlockState state = m_58900_();
            // An interrupted motion is settled into its desired end state
            int settled = desiredOpen ? 2 : 0;
            // An interrupted motion settles into its wanted end state. When that state is open,
            // the manager is called even if ANIMATION is already 2. A closed door is touched only
            // if its value differs.
            if (state.m_61143_(HatchDoor2Block.ANIMATION) != settled || settled == 2) {
                HatchDoor2Manager.setAnimation(serverLevel, f_58858_, settled); }
            // Both timers are cleared, so a motion cut short by unloading leaves no late sound and
            // no stale deadline.
            finishAt = -1; soundAt = -1;
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, HatchDoor2BlockEntity entity) {
        int animation = state.m_61143_(HatchDoor2Block.ANIMATION);
        if (animation != 1 && animation != 3) { return; }
        // The pending sound plays once, on the first tick at or after soundAt, with its type
        // chosen by the motion's direction. Resetting soundAt stops repeats. A motion not started
        // by begin has soundAt -1 and stays silent.
        if (entity.soundAt >= 0 && level.m_46467_() >= entity.soundAt) {
            level.m_5594_(null, pos, animation == 1 ? ModSounds.HATCH_DOOR2_OPEN.get() : ModSounds.HATCH_DOOR2_CLOSE.get(), SoundSource.BLOCKS, 0.65F, 1.0F);
            entity.soundAt = -1; }
        // When no deadline is set, the full 24 ticks are counted from the current tick.
        if (entity.finishAt < 0) { entity.finishAt = level.m_46467_() + MOTION_TICKS; }
        if (level.m_46467_() < entity.finishAt) { return; }

        boolean open = animation == 1;
        // The end state (1 to 2, 3 to 0) is written through HatchDoor2Manager.
        HatchDoor2Manager.setAnimation((ServerLevel) level, pos, open ? 2 : 0);
        entity.finishAt = -1;
        entity.m_6596_();

            // Example: opening is requested while the door is closing, so at the end ANIMATION is
            // 0 and desiredOpen is true, and an open is requested.
            if (entity.desiredOpen != open) {
            HatchDoor2Manager.request((ServerLevel) level, pos, entity.desiredOpen); }
            }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Saves the texture state, DesiredOpen and PowerStarted; the load method reads the same
        // keys.
        super.m_183515_(tag); textureState.save(tag); tag.m_128379_("DesiredOpen", desiredOpen); tag.m_128356_("PowerStarted", powerStarted); }
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag); textureState.load(tag); loadedDesired=tag.m_128441_("DesiredOpen")?tag.m_128471_("DesiredOpen"):null; powerStarted=tag.m_128454_("PowerStarted"); }

    private PlayState animate(AnimationState<HatchDoor2BlockEntity> state) {
        int animation = m_58900_().m_61143_(HatchDoor2Block.ANIMATION);
        if (animation == previousAnimation) {
            return PlayState.CONTINUE; }
        // Reaching a motion's own end state keeps the finished clip instead of resetting to the
        // loop.
        if ((animation == 2 && previousAnimation == 1)
                || (animation == 0 && previousAnimation == 3)) {
            previousAnimation = animation;
            return PlayState.CONTINUE; }

        // Other changes, including the first call while previousAnimation is -1, restart the
        // controller on the new clip. Unknown values use IDLE.
        state.getController().forceAnimationReset();
        state.getController().setAnimation(switch (animation) {
            case 1 -> OPEN; case 2 -> OPENED; case 3 -> CLOSE; default -> IDLE; });
        previousAnimation = animation;
        return PlayState.CONTINUE;
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Spans from two blocks below and behind the door's corner to x+3, y+4 and z+3. That is 5
        // blocks wide and deep and 6 tall, so a model larger than one block is not culled.
        return new AABB(f_58858_.m_123341_() - 2, f_58858_.m_123342_() - 2, f_58858_.m_123343_() - 2, f_58858_.m_123341_() + 3, f_58858_.m_123342_() + 4, f_58858_.m_123343_() + 3);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { controllers.add(new AnimationController<>(this, "hatch_door2_controller", 0, this::animate)); }
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
    /**
     * The update tag holds the full saved data, so clients receive the texture state and
     * DesiredOpen.
     */
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    @Override
    public CompoundTag m_5995_() { return m_187482_(); }
    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) { m_142466_(packet.m_131708_()); }
    @Override
    public Packet<ClientGamePacketListener> m_58483_() { return getUpdatePacket(); }
}
