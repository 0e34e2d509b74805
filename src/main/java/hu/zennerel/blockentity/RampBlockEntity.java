/*
 * Drives a ramp whose block state holds an ANIMATION phase (0 closed, 1 opening, 2 open, 3
 * closing) and a PROGRESS count from 0 to 40. On the server, tick moves PROGRESS one step per call
 * while the ramp is opening or closing, carries riders and records their contact history. When a
 * movement arrives, tick settles the phase and has RampManager fix the cells the ramp occupies.
 * desiredOpen holds where the ramp should end up; when a finished movement or a freshly loaded
 * block rests elsewhere, RampManager.request is called again to head there. On the client,
 * clientTick copies PROGRESS, and a GeckoLib controller picks its animation from ANIMATION.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.RampBlock;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.DoorTextureState;
import hu.zennerel.util.DoorTextureTarget;
import hu.zennerel.util.RampGeometry;
import hu.zennerel.util.RampManager;
import hu.zennerel.util.RampRiderMotion;
import hu.zennerel.util.RampSurfaceContact;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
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

public class RampBlockEntity extends TimedDoorBlockEntity implements GeoBlockEntity, DoorTextureTarget
{
    private final DoorTextureState textureState = new DoorTextureState();
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final RampSurfaceContact.History riderHistory = new RampSurfaceContact.History();
    /**
     * previous is the last ANIMATION value the controller reacted to, and -1 forces a first setup.
     * clientProgress is PROGRESS as last copied by clientTick.
     */
    private int previous = -1, clientProgress;
    private boolean desiredOpen;
    public long powerStarted;

    @Override
    public DoorTextureState textureState() { return textureState; }
    public int previousClientProgress() { return clientProgress; }
    public RampSurfaceContact.History riderHistory() { return riderHistory; }

    public RampBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RAMP.get(), pos, state);
        clientProgress = state.m_61143_(RampBlock.PROGRESS);
        // Opening (1) and open (2) both count as wanting open, so a new entity keeps heading where
        // its state already points.
        desiredOpen = state.m_61143_(RampBlock.ANIMATION) == 1
                || state.m_61143_(RampBlock.ANIMATION) == 2;
    }

    public boolean desiredOpen() {
        return desiredOpen;
    }

    public void setDesiredOpen(boolean open)
    {
        desiredOpen = open;
        m_6596_();
    }

    /**
     * Requests the opposite of the current target and passes the player along; this method does
     * not change desiredOpen itself.
     */
    public void toggle(Player player) {
        RampManager.request(f_58857_, f_58858_, !desiredOpen, player);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, RampBlockEntity ramp)
    {
        int a = state.m_61143_(RampBlock.ANIMATION);
        // Only the moving phases (1 = opening, 3 = closing) advance progress
        if (a != 1 && a != 3) return;

        // Example: ANIMATION 1 at PROGRESS 39 gives 40, which completes the movement and sets
        // ANIMATION 2; ANIMATION 3 at PROGRESS 1 gives 0 and ANIMATION 0.
        int finalProgress = state.m_61143_(RampBlock.PROGRESS) + (a == 1 ? 1 : -1);
        // Rider history and carrying get the old and new PROGRESS before the state is written, so
        // both see the step that is about to happen.
        ramp.riderHistory.record(level.m_46467_(), state.m_61143_(RampBlock.PROGRESS), finalProgress);
        RampRiderMotion.carry(level, pos, state.m_61143_(RampBlock.FACING),
                state.m_61143_(RampBlock.PROGRESS), finalProgress);
        boolean completed = finalProgress == 0 || finalProgress == 40;
        BlockState next = state.m_61124_(RampBlock.PROGRESS, finalProgress);
        if (completed) {
            next = next.m_61124_(RampBlock.ANIMATION,
                    finalProgress == 0 ? 0 : 2);
        }
        level.m_7731_(pos, next, 3);
        if (completed) RampManager.syncLightBlocking(level, pos);

        // Cells are computed from the final PROGRESS. The step does not change FACING, so the old
        // state still supplies it.
        if (completed)
            RampManager.trim(level, pos, state.m_61143_(RampBlock.FACING),
                    RampGeometry.cells(state.m_61143_(RampBlock.FACING), finalProgress).keySet());
        // If the target changed during the movement, for example a close requested while opening,
        // a new movement toward desiredOpen starts at once.
        if (completed && ramp.desiredOpen != (finalProgress == 40))
            RampManager.request(level, pos, ramp.desiredOpen, null);
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, RampBlockEntity ramp)
    {
        int classifierProgress = state.m_61143_(RampBlock.PROGRESS);
        ramp.clientProgress = classifierProgress;
    }

    @Override
    public void onLoad()
    {
        super.onLoad();
        if (f_58857_ == null || f_58857_.m_5776_()) return;
        BlockState state = m_58900_();
        int a = state.m_61143_(RampBlock.ANIMATION);
        // Finish a movement that was interrupted by unloading
        if (a == 1 || a == 3) {
            // Jumps straight to the end of the interrupted movement: opening ends at 40 with phase
            // 2, and closing ends at 0 with phase 0.
            int finalProgress = a == 1 ? 40 : 0;
            f_58857_.m_7731_(f_58858_, state
                    .m_61124_(RampBlock.ANIMATION,
                            a == 1 ? 2 : 0)
                    .m_61124_(RampBlock.PROGRESS, finalProgress), 3);
            RampManager.trim(f_58857_, f_58858_, state.m_61143_(RampBlock.FACING),
                    RampGeometry.cells(state.m_61143_(RampBlock.FACING), finalProgress).keySet());
        }
        // Read again because the block may have just been rewritten above.
        state = m_58900_();
        Direction facing = state.m_61143_(RampBlock.FACING);
        Set<BlockPos> reconciled = RampGeometry.cells(facing, state.m_61143_(RampBlock.PROGRESS)).keySet();
        // install runs only when clear returns true; trim then runs on the same cell set in either
        // case.
        if (RampManager.clear(f_58857_, f_58858_, facing, reconciled))
            RampManager.install(f_58857_, f_58858_, reconciled);
        RampManager.trim(f_58857_, f_58858_, facing, reconciled);
        // The same catch-up as in tick: a stored target that differs from the resting position
        // starts a new movement.
        if (desiredOpen != (state.m_61143_(RampBlock.PROGRESS) == 40))
            RampManager.request(f_58857_, f_58858_, desiredOpen, null);
    }

    @Override
    protected void m_183515_(CompoundTag tag)
    {
        super.m_183515_(tag);
        textureState.save(tag);
        tag.m_128379_("DesiredOpen", desiredOpen);
        tag.m_128356_("PowerStarted", powerStarted);
    }

    @Override
    public void m_142466_(CompoundTag tag)
    {
        super.m_142466_(tag);
        textureState.load(tag);
        // If the key is missing, the value the constructor derived from ANIMATION is kept.
        if (tag.m_128441_("DesiredOpen")) desiredOpen = tag.m_128471_("DesiredOpen");
        powerStarted = tag.m_128454_("PowerStarted");
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket packet)
    {
        if (packet.m_131708_() != null)
            m_142466_(packet.m_131708_());
    }

    private PlayState animate(AnimationState<RampBlockEntity> e) {
        int a = m_58900_().m_61143_(RampBlock.ANIMATION);
        // The controller is touched only when ANIMATION changes, so a held animation is not
        // restarted on every call.
        if (previous != a) {
            // A movement settling into its end state keeps the held animation
            if ((previous != 1 || a != 2)
                    && (previous != 3 || a != 0)) {
                e.getController().forceAnimationReset();
                // Example: previous 2 and a 3 resets the controller and plays close, holding its
                // last pose. Any value outside 1 to 3 plays idle.
                e.getController().setAnimation(RawAnimation.begin().thenPlayAndHold(switch (a) {
                    case 1 -> "open";
                    case 2 -> "opened";
                    case 3 -> "close";
                    default -> "idle";
                }));
            }
            previous = a;
        }
        return PlayState.CONTINUE;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar reg) {
        reg.add(new AnimationController<>(this, "ramp", 0, this::animate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Reaches 9 blocks on x and z and 6 blocks on y around the ramp's own cell.
        return new AABB(f_58858_).m_82377_(9d, 6d, 9d);
    }

    @Override
    public Packet m_58483_() {
        return this.getUpdatePacket();
    }
}
