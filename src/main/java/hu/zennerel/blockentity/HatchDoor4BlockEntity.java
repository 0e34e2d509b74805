/*
 * Runs a hatch door through four values of the block's ANIMATION property: 0 closed, 1 opening, 2
 * open and 3 closing. It keeps the side the door should end on (desiredOpen) and the tick at which
 * the current motion ends (finishAt). begin starts a motion, and serverTick moves a finished
 * motion to its resting value, then calls HatchDoor4Manager.request if the wanted side changed
 * during the motion. onLoad snaps a loaded door to rest. animate picks the GeckoLib clip from the
 * same property, and the save, load and packet methods carry texture data, desiredOpen and
 * powerStarted through tags.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.HatchDoor4Block;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.DoorTextureState;
import hu.zennerel.util.DoorTextureTarget;
import hu.zennerel.util.HatchDoor4Manager;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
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

public class HatchDoor4BlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity, DoorTextureTarget {
    /**
     * Saved into and loaded from the same tag as the other fields, and exposed through
     * DoorTextureTarget.
     */
    private final DoorTextureState textureState = new DoorTextureState();

    @Override
    public DoorTextureState textureState() { return this.textureState; }

    /**
     * Length of one opening or closing motion; finishAt is always set this many ticks ahead of the
     * level's m_46467_ value.
     */
    public static final int MOTION_TICKS = 18;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation OPENED = RawAnimation.begin().thenLoop("opened");
    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("open");
    private static final RawAnimation CLOSE = RawAnimation.begin().thenPlay("close");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Starts at -1, which matches no ANIMATION value, so the first call of animate always resets
     * the controller and sets a clip.
     */
    private int previousAnimation = -1;
    /**
     * -1 means no motion is being timed; serverTick fills it in on demand.
     */
    private long finishAt = -1L;
    private boolean desiredOpen;
    /**
     * Holds the DesiredOpen tag value until onLoad applies it; null when the tag had no such key,
     * so the constructor's value is kept.
     */
    private Boolean loadedDesired;

    public long powerStarted;

    public HatchDoor4BlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HATCH_DOOR4.get(), pos, state);
        // Opening (1) and open (2) count as wanting open, while closing (3) and closed (0) count
        // as wanting closed.
        int animation = state.m_61143_(HatchDoor4Block.ANIMATION);
        this.desiredOpen = animation == 1 || animation == 2;
    }

    public boolean desiredOpen() {
        return this.desiredOpen;
    }

    public void setDesiredOpen(boolean open) {
        this.desiredOpen = open;
        this.m_6596_();
    }

    /**
     * Sets the target and the end tick but does not change ANIMATION itself; e.g. at m_46467_ =
     * 1000 the motion ends at 1018.
     */
    public void begin(boolean open) {
        this.desiredOpen = open;
        this.finishAt = this.f_58857_.m_46467_() + MOTION_TICKS;
        this.m_6596_();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Works only on a ServerLevel: it applies the saved target and forces ANIMATION to 2 or 0,
        // so a door saved mid-motion (1 or 3) rests at its target instead of resuming.
        if (this.f_58857_ instanceof ServerLevel) {
            if (this.loadedDesired != null) {
                this.desiredOpen = this.loadedDesired;
            }
            // Settle the block into its resting state after loading.
            BlockState state = this.m_58900_();
            int exp = this.desiredOpen ? 2 : 0;
            if (state.m_61143_(HatchDoor4Block.ANIMATION) != exp) {
                this.f_58857_.m_7731_(this.f_58858_, state.m_61124_(HatchDoor4Block.ANIMATION, exp), 3);
            }
            HatchDoor4Manager.syncParts(this.f_58857_, this.f_58858_);
            // The door is now at rest, so any timed motion is dropped.
            this.finishAt = -1L;
        }
    }

    /**
     * Acts only while the door moves. Trace: ANIMATION 1 with finishAt -1 at tick 500 sets
     * finishAt to 518; at tick 518 it sets 2 and clears finishAt, and if desiredOpen turned false
     * meanwhile it requests a close.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, HatchDoor4BlockEntity be) {
        int animation = state.m_61143_(HatchDoor4Block.ANIMATION);
        if (animation != 1 && animation != 3) {
            return;
        }
        // Covers a motion that reached 1 or 3 without begin having set an end tick.
        if (be.finishAt < 0L) {
            be.finishAt = level.m_46467_() + MOTION_TICKS;
        }
        if (level.m_46467_() < be.finishAt) {
            return;
        }
        boolean opening = animation == 1;
        HatchDoor4Manager.setAnimation((ServerLevel) level, pos, opening ? 2 : 0);
        be.finishAt = -1L;
        be.m_6596_();
        // A change of mind during a motion waits until the motion ends, then starts the opposite
        // one.
        if (be.desiredOpen != opening) {
            HatchDoor4Manager.request((ServerLevel) level, pos, be.desiredOpen);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        this.textureState.save(tag);
        tag.m_128379_("DesiredOpen", this.desiredOpen);
        tag.m_128356_("PowerStarted", this.powerStarted);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.textureState.load(tag);
        // Kept nullable so onLoad can tell a stored false from a missing key.
        this.loadedDesired = tag.m_128441_("DesiredOpen") ? tag.m_128471_("DesiredOpen") : null;
        this.powerStarted = tag.m_128454_("PowerStarted");
    }

    private PlayState animate(AnimationState<HatchDoor4BlockEntity> state) {
        int animation = this.m_58900_().m_61143_(HatchDoor4Block.ANIMATION);
        // With no change in ANIMATION the current clip keeps playing.
        if (animation == this.previousAnimation) {
            return PlayState.CONTINUE;
        }
        // Opening ending in open, or closing ending in closed, only records the new value, so the
        // finished open or close clip stays in place and OPENED or IDLE is not set.
        if ((animation == 2 && this.previousAnimation == 1) || (animation == 0 && this.previousAnimation == 3)) {
            this.previousAnimation = animation;
            return PlayState.CONTINUE;
        }
        // Any other change, such as the first call or 0 going to 1, restarts the controller so the
        // new clip plays from its start.
        state.getController().forceAnimationReset();
        AnimationController<?> controller = state.getController();
        controller.setAnimation(switch (animation) {
            case 1 -> OPEN;
            case 2 -> OPENED;
            case 3 -> CLOSE;
            default -> IDLE;
        });
        this.previousAnimation = animation;
        return PlayState.CONTINUE;
    }

    @Override
    public AABB getRenderBoundingBox() {
        return new AABB(this.f_58858_).m_82400_(1.0D);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with a transition length of 0 drives every state through animate.
        controllers.add(new AnimationController<>(this, "hatch_door4_controller", 0, this::animate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        return this.m_187482_();
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        // The packet tag goes through the same loader as saved data, so texture state,
        // powerStarted and loadedDesired are refreshed from it.
        this.m_142466_(pkt.m_131708_());
    }

    @Override
    public Packet m_58483_() {
        return this.getUpdatePacket();
    }
}
