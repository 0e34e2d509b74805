/*
 * Controller block of a multi-block security door whose ANIMATION is 0 closed, 1 opening, 2 open
 * and 3 closing. A click or a rising redstone edge starts a transition: the state jumps to 1 or 3,
 * a sound plays, the block entity gets a 20-tick interaction lock and the stable target, and a
 * ScheduledTaskManager task moves the state to 2 or 0 after 30 or 45 ticks. Placement, breaking
 * and explosions hand the extra cells to SecurityDoor1Manager. Collision vanishes only while fully
 * open, and entities and pistons cannot destroy or move the block.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.SecurityDoor1BlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.ScheduledTaskManager;
import hu.zennerel.util.SecurityDoor1Manager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class SecurityDoor1Block extends NonReplaceableDoorEntityBlock implements EntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);
    /**
     * Despite the suppression, these three constants are used: the open and close delays are
     * passed to the scheduler and the lock length to the block entity.
     */
    @SuppressWarnings("unused")
    private static final int OPEN_TRANSITION_TICKS = 30;
    @SuppressWarnings("unused")
    private static final int CLOSE_TRANSITION_TICKS = 45;
    @SuppressWarnings("unused")
    private static final int INTERACTION_LOCK_TICKS = 20;
    /**
     * Volume above 1 makes the transition sounds carry farther than default block sounds.
     */
    private static final float SOUND_VOLUME = 2.8125F;

    public SecurityDoor1Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.m_49966_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(ANIMATION, 0));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The door faces opposite the player's horizontal look direction.
        Direction direction = context.m_8125_().m_122424_();
        BlockPos origin = context.m_8083_();

        // Returning null cancels placement when the manager rejects the footprint for this
        // direction.
        if (!SecurityDoor1Manager.hasValidPlacement(context.m_43725_(), origin, direction)) {
            return null;
        }

        return this.m_49966_()
                .m_61124_(FACING, direction)
                .m_61124_(ANIMATION, 0);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The selection outline depends only on the state, not on the world.
        return SecurityDoor1Manager.getControllerSelectionShape(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision is empty only at step 2; while opening or closing the door still collides.
        return isOpen(state) ? Shapes.m_83040_() : SecurityDoor1Manager.getDoorShapeAt(level, pos);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Destroy progress per tick: 0.025 with a pickaxe takes 40 ticks, 0.01 otherwise takes 100
        // ticks.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025F : 0.01F;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        // The debug tool passes so its own use handles the click.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            // The target is the reverse of "open", so from closed it opens and from open it
            // closes; clicks during a transition are rejected inside trigger.
            triggerManual(serverLevel, pos, state, !isOpen(state));
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos,
            boolean moving) {
        // The parent neighbour handling runs before the redstone check.
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            handleRedstoneUpdate(serverLevel, pos, state);
        }
    }

    public void handleRedstoneUpdate(ServerLevel level, BlockPos pos, BlockState state) {
        // Linked controllers can suppress redstone coming from outside.
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, pos)) {
            return;
        }

        boolean isPowered = SecurityDoor1Manager.isAnyPartPowered(level, pos, state.m_61143_(FACING));
        BlockEntity blockEntity = level.m_7702_(pos);
        // Edge detection: only a change from the last stored power value is acted on and stored.
        // Example: false to true stores true and toggles the door; true to false only stores
        // false.
        if (blockEntity instanceof SecurityDoor1BlockEntity animated && isPowered != animated.wasPowered()) {
            animated.setPowered(isPowered);
            if (isPowered) {
                trigger(level, pos, state, !isOpen(state));
            }
        }
    }

    /**
     * Public entry point for callers outside this class.
     */
    public void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        trigger(level, pos, state, open);
    }

    private void trigger(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int currentState = state.m_61143_(ANIMATION);
        // Steps 1 and 3 are transitions; new triggers are ignored until the scheduled task settles
        // them.
        if (currentState == 1 || currentState == 3) {
            return;
        }

        if (isInteractionLocked(level, pos)) {
            return;
        }

        // The lock is set before the state change, so a second trigger in the same tick is
        // refused.
        lockInteraction(level, pos, INTERACTION_LOCK_TICKS);

        int transitioningState = open ? 1 : 3;
        int stableState = open ? 2 : 0;
        // Flag 3 updates neighbours and sends the change to clients.
        level.m_7731_(pos, state.m_61124_(ANIMATION, transitioningState), 3);
        playTransitionSound(level, pos, open);

        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SecurityDoor1BlockEntity animated) {
            // The stable target is recorded on the block entity before the transition animation
            // starts.
            animated.setPersistedStableAnimation(stableState);
            animated.onAnimationTriggered(transitioningState);
        }

        // Open settles after 30 ticks and close after 45 ticks.
        ScheduledTaskManager.schedule(level, open ? OPEN_TRANSITION_TICKS : CLOSE_TRANSITION_TICKS, () -> {
            BlockState currentStateNow = level.m_8055_(pos);
            // The task only settles the door if this block is still here and still in the same
            // transition; if it was broken or replaced, nothing happens.
            if (currentStateNow.m_60734_() == this && currentStateNow.m_61143_(ANIMATION) == transitioningState) {
                level.m_7731_(pos, currentStateNow.m_61124_(ANIMATION, stableState), 3);
                BlockEntity currentEntity = level.m_7702_(pos);
                if (currentEntity instanceof SecurityDoor1BlockEntity currentAnimated) {
                    currentAnimated.onAnimationTriggered(stableState);
                }
            }
        });
    }

    @SuppressWarnings("unused")
    private boolean isClosed(BlockState state) {
        return state.m_61143_(ANIMATION) == 0;
    }

    private boolean isOpen(BlockState state) {
        return state.m_61143_(ANIMATION) == 2;
    }

    private boolean isInteractionLocked(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof SecurityDoor1BlockEntity animated && animated.isInteractionLocked();
    }

    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SecurityDoor1BlockEntity animated) {
            animated.lockInteractionForTicks(ticks);
        }
    }

    private void playTransitionSound(ServerLevel level, BlockPos pos, boolean open) {
        playMarkerSound(level, pos, open ? ModSounds.SECURITY_DOOR1_OPEN.get() : ModSounds.SECURITY_DOOR1_CLOSE.get(),
                SOUND_VOLUME, 1.0F);
    }

    private void playMarkerSound(ServerLevel level, BlockPos pos, SoundEvent sound, float volume, float pitch) {
        // The sound plays only if this block still stands at the position.
        if (level.m_8055_(pos).m_60734_() == this) {
            // A null player sends the sound to every nearby listener.
            level.m_5594_(null, pos, sound, SoundSource.BLOCKS, volume, pitch);
        }
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);

        Direction direction = state.m_61143_(FACING);
        // Placement is checked again here; an invalid footprint destroys the controller with drops
        // on the server and skips building the door.
        if (!SecurityDoor1Manager.hasValidPlacement(level, pos, direction)) {
            if (!level.m_5776_()) {
                level.m_46961_(pos, true);
            }
            return;
        }

        // Cells are built before the block entity is told the starting animation step.
        SecurityDoor1Manager.placeProxyBlocks(level, pos, direction);

        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SecurityDoor1BlockEntity animated) {
            animated.onAnimationTriggered(state.m_61143_(ANIMATION));
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            // The whole door is broken on the server before the parent handling runs.
            SecurityDoor1Manager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            // Explosions remove the whole door on the server, not just this cell.
            SecurityDoor1Manager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, ANIMATION);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation turns only the facing; the animation step is kept.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @SuppressWarnings("deprecation")
    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation that the mirror implies for the current facing.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The block entity comes from the registered security door type.
        return ModBlockEntities.SECURITY_DOOR1.get().m_155264_(pos, state);
    }
}
