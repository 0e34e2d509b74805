/*
 * Runs a hatch door's timed open/close cycle on the server, with a separate length for each
 * direction, and drives its client animation. The block state's ANIMATION value (0 closed, 1
 * opening, 2 opened, 3 closing) is the shared state. begin plays the motion sound at once and arms
 * a deadline, and serverTick writes the end state through HatchDoor3Manager when that deadline
 * passes. desiredOpen keeps the wanted end state, so a change requested mid-motion is sent again
 * after the current motion finishes.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.HatchDoor3Block;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.DoorTextureState;
import hu.zennerel.util.DoorTextureTarget;
import hu.zennerel.util.HatchDoor3Manager;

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

public class HatchDoor3BlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity, DoorTextureTarget {
    private final DoorTextureState textureState = new DoorTextureState();
    @Override
    public DoorTextureState textureState() { return textureState; }


    /**
     * The two directions differ: an opening begun at tick 100 ends at 122, and a closing ends at
     * 129.
     */
    public static final int OPEN_TICKS = 22;
    public static final int CLOSE_TICKS = 29;
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation OPENED = RawAnimation.begin().thenLoop("opened");
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("open");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("close");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int previousAnimation = -1;
    /**
     * finishAt is the end tick of the current motion, or -1 when unset. loadedDesired holds the
     * saved DesiredOpen flag, or null when absent, until onLoad applies it on the server.
     */
    private long finishAt = -1; private boolean desiredOpen; private Boolean loadedDesired;
    /**
     * Saved and synced with the other fields; nothing here reads it.
     */
    public long powerStarted;

    // ANIMATION values: 0 closed, 1 opening, 2 opened, 3 closing
    public HatchDoor3BlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HATCH_DOOR3.get(), pos, state);
        int animation = state.m_61143_(HatchDoor3Block.ANIMATION);
        // Opening or open doors start with desiredOpen true.
        this.desiredOpen = animation == 1 || animation == 2;
    }

    public boolean desiredOpen() { return desiredOpen; }
    /**
     * Sets only the wanted end state; serverTick replays it when a motion ends.
     */
    public void setDesiredOpen(boolean open) {
        desiredOpen = open;
        m_6596_(); }
    public void begin(boolean open) {
        desiredOpen = open;
        // The deadline length depends on direction, so a close lasts 7 ticks longer than an open.
        finishAt = f_58857_.m_46467_() + (open ? OPEN_TICKS : CLOSE_TICKS);
        // The sound plays the moment the motion starts. serverTick plays none, so a motion started
        // any other way is silent.
        f_58857_.m_5594_(null, f_58858_, open ? ModSounds.HATCH_DOOR3_OPEN.get() : ModSounds.HATCH_DOOR3_CLOSE.get(), SoundSource.BLOCKS, 0.65F, 1.0F);
        m_6596_(); }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ instanceof ServerLevel serverLevel) {
            // A saved flag overrides the value derived from the block state.
            if (loadedDesired != null) desiredOpen = loadedDesired;
            BlockState state = m_58900_();
            // An interrupted motion is settled into its desired end state
            int settled = desiredOpen ? 2 : 0;
            // An interrupted motion settles into its wanted end state. An open result is always
            // written through the manager, even when ANIMATION is already 2; a closed result only
            // when it differs.
            if (state.m_61143_(HatchDoor3Block.ANIMATION) != settled || settled == 2) {
                HatchDoor3Manager.setAnimation(serverLevel, f_58858_, settled); }
            // Clears any deadline from before unloading.
            finishAt = -1;
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, HatchDoor3BlockEntity entity) {
        int animation = state.m_61143_(HatchDoor3Block.ANIMATION);
        if (animation != 1 && animation != 3) { return; }
        if (entity.finishAt < 0) {
            // With no deadline set, the length for the current direction is used: ANIMATION 3 at
            // tick 50 ends at tick 79.
            entity.finishAt = level.m_46467_() + (animation == 1 ? OPEN_TICKS : CLOSE_TICKS); }
        if (level.m_46467_() < entity.finishAt) { return; }

        boolean open = animation == 1;
        // Writes the end state (1 to 2, 3 to 0) through HatchDoor3Manager.
        HatchDoor3Manager.setAnimation((ServerLevel) level, pos, open ? 2 : 0);
        entity.finishAt = -1;
        entity.m_6596_();

            // If the wanted state changed during the motion, a new request heads toward it.
            // Example: a close is asked for while opening, so a close is requested at the end.
            if (entity.desiredOpen != open) {
            HatchDoor3Manager.request((ServerLevel) level, pos, entity.desiredOpen); }
            }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Saves the texture state, DesiredOpen and PowerStarted; the load method reads these keys
        // back.
        super.m_183515_(tag); textureState.save(tag); tag.m_128379_("DesiredOpen", desiredOpen); tag.m_128356_("PowerStarted", powerStarted); }
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag); textureState.load(tag); loadedDesired=tag.m_128441_("DesiredOpen")?tag.m_128471_("DesiredOpen"):null; powerStarted=tag.m_128454_("PowerStarted"); }

    private PlayState animate(AnimationState<HatchDoor3BlockEntity> state) {
        int animation = m_58900_().m_61143_(HatchDoor3Block.ANIMATION);
        if (animation == previousAnimation) {
            return PlayState.CONTINUE; }
        // An opening that becomes opened, or a closing that becomes closed, keeps its finished
        // clip rather than restarting on the loop.
        if ((animation == 2 && previousAnimation == 1)
                || (animation == 0 && previousAnimation == 3)) {
            previousAnimation = animation;
            return PlayState.CONTINUE; }

        // Other changes, including the first call while previousAnimation is -1, reset the
        // controller so the new clip starts from its beginning. Unknown values use IDLE.
        state.getController().forceAnimationReset();
        state.getController().setAnimation(switch (animation) {
            case 1 -> OPEN; case 2 -> OPENED; case 3 -> CLOSE; default -> IDLE; });
        previousAnimation = animation;
        return PlayState.CONTINUE;
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Covers x-2 to x+3, y-2 to y+4 and z-2 to z+3, a 5 by 6 by 5 region around the door.
        return new AABB(f_58858_.m_123341_() - 2, f_58858_.m_123342_() - 2, f_58858_.m_123343_() - 2, f_58858_.m_123341_() + 3, f_58858_.m_123342_() + 4, f_58858_.m_123343_() + 3);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { controllers.add(new AnimationController<>(this, "hatch_door3_controller", 0, this::animate)); }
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
