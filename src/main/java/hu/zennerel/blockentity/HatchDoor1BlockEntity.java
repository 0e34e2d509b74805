/*
 * Runs a hatch door's timed open/close cycle on the server and plays the matching animation on the
 * client. The block state's ANIMATION value (0 closed, 1 opening, 2 opened, 3 closing) is the
 * shared state. begin arms a finish deadline, serverTick turns a motion state into its end state
 * once that deadline passes, and animate picks a clip from whatever value it sees. desiredOpen
 * keeps the wanted end state apart from the current one, so a request made during a motion is sent
 * again through HatchDoor1Manager after the motion ends.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.HatchDoor1Block;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.DoorTextureState;
import hu.zennerel.util.DoorTextureTarget;
import hu.zennerel.util.HatchDoor1Manager;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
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

public class HatchDoor1BlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity, DoorTextureTarget {
    private final DoorTextureState textureState = new DoorTextureState();
    @Override
    public DoorTextureState textureState() { return textureState; }


    /**
     * Opening and closing take the same time: a motion started at tick 100 settles at tick 110.
     */
    public static final int MOTION_TICKS = 10;
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation OPENED = RawAnimation.begin().thenLoop("opened");
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("open");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("close");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The last ANIMATION value animate acted on. -1 matches no real value, so the first call
     * always selects a clip.
     */
    private int previousAnimation = -1;
    /**
     * finishAt is the tick at which the current motion ends, or -1 when no deadline is set.
     * loadedDesired holds the saved DesiredOpen flag, or null when the tag lacks it, until onLoad
     * applies it on the server.
     */
    private long finishAt = -1; private boolean desiredOpen; private Boolean loadedDesired;
    /**
     * Saved and synced with the other fields, but nothing in this class reads it.
     */
    public long powerStarted;

    // ANIMATION values: 0 closed, 1 opening, 2 opened, 3 closing
    public HatchDoor1BlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HATCH_DOOR1.get(), pos, state);
        int animation = state.m_61143_(HatchDoor1Block.ANIMATION);
        // A door that is opening or already open starts with desiredOpen true; a closed or closing
        // door starts with false.
        this.desiredOpen = animation == 1 || animation == 2;
    }

    public boolean desiredOpen() { return desiredOpen; }
    /**
     * Changes only the wanted end state and starts no motion. serverTick acts on it when a running
     * motion finishes.
     */
    public void setDesiredOpen(boolean open) {
        desiredOpen = open;
        m_6596_(); }
    public void begin(boolean open) {
        // The deadline only matters while ANIMATION is 1 or 3, because serverTick returns early
        // for any other value.
        desiredOpen = open; finishAt = f_58857_.m_46467_() + MOTION_TICKS;
        m_6596_(); }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ instanceof ServerLevel serverLevel) {
            // A saved DesiredOpen overrides the value the constructor took from the block state.
            // Without a saved flag, that derived value stays.
            if (loadedDesired != null) desiredOpen = loadedDesired;
            BlockState state = m_58900_();
            HatchDoor1Manager.removeProxy(f_58857_, f_58858_, state.m_61143_(HatchDoor1Block.FACING));
            // An interrupted motion is settled into its desired end state
            int settled = desiredOpen ? 2 : 0;
            if (state.m_61143_(HatchDoor1Block.ANIMATION) != settled) {
                f_58857_.m_7731_(f_58858_, state.m_61124_(HatchDoor1Block.ANIMATION, settled), 3); }
            if (!desiredOpen) {
                HatchDoor1Manager.removeProxy(f_58857_, f_58858_, state.m_61143_(HatchDoor1Block.FACING)); }
            finishAt = -1;
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, HatchDoor1BlockEntity entity) {
        int animation = state.m_61143_(HatchDoor1Block.ANIMATION);
        // Only the two motion states advance; closed and opened doors do nothing on a tick.
        if (animation != 1 && animation != 3) { return; }
        if (entity.finishAt < 0) {
            // When no deadline is set, for example after onLoad cleared it, the full MOTION_TICKS
            // are counted from the current tick.
            entity.finishAt = level.m_46467_() + MOTION_TICKS; }
        if (level.m_46467_() < entity.finishAt) {
            return; }

        boolean open = animation == 1;
        // Settles the motion: 1 becomes 2 and 3 becomes 0.
        level.m_7731_(pos, state.m_61124_(HatchDoor1Block.ANIMATION, open ? 2 : 0), 3);
        entity.finishAt = -1;
        if (!open) {
            // The proxy is removed only when the door finishes closing.
            HatchDoor1Manager.removeProxy(level, pos, state.m_61143_(HatchDoor1Block.FACING)); }
        entity.m_6596_();

            // If the wanted state changed during the motion, a new request is made toward it.
            // Example: a close is asked for while the door is opening, so at the end ANIMATION is
            // 2 and desiredOpen is false, and a close is requested.
            if (entity.desiredOpen != open) {
            HatchDoor1Manager.request((ServerLevel) level, pos, entity.desiredOpen); }
            }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Writes the texture state, DesiredOpen and PowerStarted after the parent's data. The load
        // method below reads the same keys back.
        super.m_183515_(tag); textureState.save(tag); tag.m_128379_("DesiredOpen", desiredOpen); tag.m_128356_("PowerStarted", powerStarted); }
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag); textureState.load(tag); loadedDesired=tag.m_128441_("DesiredOpen")?tag.m_128471_("DesiredOpen"):null; powerStarted=tag.m_128454_("PowerStarted"); }

    private PlayState animate(AnimationState<HatchDoor1BlockEntity> state) {
        int animation = m_58900_().m_61143_(HatchDoor1Block.ANIMATION);
        if (animation == previousAnimation) {
            return PlayState.CONTINUE; }
        // A motion that reaches its own end state keeps the finished open or close clip instead of
        // restarting on the looping pose. Only the remembered value moves on.
        if ((animation == 2 && previousAnimation == 1)
                || (animation == 0 && previousAnimation == 3)) {
            previousAnimation = animation;
            return PlayState.CONTINUE; }

        // Any other change, such as closed straight to opening or the first call after loading,
        // resets the controller so the new clip starts from its beginning. Values outside 1 to 3
        // fall back to IDLE.
        state.getController().forceAnimationReset();
        state.getController().setAnimation(switch (animation) {
            case 1 -> OPEN; case 2 -> OPENED; case 3 -> CLOSE; default -> IDLE; });
        previousAnimation = animation;
        return PlayState.CONTINUE;
    }

    @Override
    public AABB getRenderBoundingBox() { return new AABB(this.f_58858_).m_82400_(1D); }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { controllers.add(new AnimationController<>(this, "hatch_door1_controller", 0, this::animate)); }
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
    /**
     * The packet carries the update tag, which holds the full saved data, so clients also receive
     * the texture state and DesiredOpen.
     */
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    @Override
    public CompoundTag m_5995_() { return m_187482_(); }
    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) { m_142466_(packet.m_131708_()); }
    @Override
    public Packet<ClientGamePacketListener> m_58483_() { return getUpdatePacket(); }
}
