/*
 * Drives a multi-block elevator door from one controlling block whose ANIMATION property runs 0
 * closed, 1 opening, 2 open, 3 closing. Player use and redstone both lead into trigger, which sets
 * the transition value, locks further input, and schedules ScheduledTaskManager tasks that later
 * make the door passable and settle it at 0 or 2. The ElevatorDoorBlockEntity at the same position
 * holds the shared state: interaction lock, last redstone power, whether redstone owns the door,
 * and passability. ElevatorDoorManager supplies placement checks, shapes, proxy placement and
 * whole-door breaking.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.ElevatorDoorBlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.DoorAutoClose;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.ElevatorDoorManager;
import hu.zennerel.util.ScheduledTaskManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ElevatorDoorBlock extends NonReplaceableDoorEntityBlock implements EntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * Values 0 to 3 as closed, opening, open, closing; the shown callers only start 1 from 0 and 3
     * from 2.
     */
    public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);
    /**
     * The lock length and TRANSITION_DURATION_TICKS are equal at 45, the first passed to
     * lockInteraction and the second to the settle task; OPEN_PROXY_TICKS is how far into an
     * opening the door turns passable.
     */
    private static final int INTERACTION_LOCK_TICKS = 45;
    private static final int TRANSITION_DURATION_TICKS = 45;
    private static final int OPEN_PROXY_TICKS = 15;
    /**
     * Set true only partway through an opening; isPassable reads it only while ANIMATION is 1, and
     * every new transition resets it to false.
     */
    public static final BooleanProperty OPEN_PROXY = BooleanProperty.m_61465_("open_proxy");

    public ElevatorDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(this.m_49966_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(ANIMATION, 0)
                .m_61124_(OPEN_PROXY, false));
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Facing comes from context.m_8125_().m_122424_(); returning null refuses placement when
        // ElevatorDoorManager finds no valid spot for the whole door.
        Direction facing = context.m_8125_().m_122424_();
        BlockPos pos = context.m_8083_();
        if (!ElevatorDoorManager.hasValidPlacement(context.m_43725_(), pos, facing)) {
            return null;
        }
        return this.m_49966_().m_61124_(FACING, facing)
                .m_61124_(ANIMATION, 0);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return ElevatorDoorManager.getControllerSelectionShape(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Entity contexts get an empty shape while passable; any other context still gets the door
        // shape from ElevatorDoorManager.
        return isPassable(state) && context instanceof EntityCollisionContext
                ? Shapes.m_83040_()
                : ElevatorDoorManager.getDoorShapeAt(level, pos);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public float m_5880_(BlockState state, net.minecraft.world.entity.player.Player player,
                         BlockGetter level, BlockPos pos) {
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025F : 0.01F;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }
        // The requested direction is the opposite of isOpen: state 2 asks to close and any other
        // state asks to open, though 1 and 3 are then rejected inside triggerManual.
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            triggerManual(serverLevel, pos, state, !isOpen(state));
        }

        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                        BlockPos fromPos, boolean moving) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            handleRedstoneUpdate(serverLevel, pos, state);
        }
    }

    public void handleRedstoneUpdate(ServerLevel level, BlockPos pos, BlockState state) {
        // When a linked controller blocks external redstone, neither the stored power nor the door
        // changes.
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, pos)) {
            return;
        }

        // Rising edge while closed (0) opens; falling edge closes only an open door that redstone
        // opened, so a door opened by hand is not shut when power drops. Example: power arriving
        // while the door sits at 2 after a manual open only records lastPowered as true.
        boolean powered = ElevatorDoorManager.isAnyPartPowered(level, pos);
        boolean wasPowered = wasLastPowered(level, pos);
        if (powered != wasPowered) {
            setLastPowered(level, pos, powered);
        }

        if (powered && !wasPowered && isClosed(state)) {
            triggerRedstone(level, pos, state, true);
        } else if (!powered && wasPowered && isOpen(state) && isRedstoneControlled(level, pos)) {
            triggerRedstone(level, pos, state, false);
        }
    }

    public void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int animationState = state.m_61143_(ANIMATION);
        // Accepted only when no transition (1 or 3) is running and the lock is off; accepting
        // hands control from redstone back to manual.
        boolean accepted = animationState != 1 && animationState != 3 && !isInteractionLocked(level, pos);
        if (accepted) {
            setRedstoneControlled(level, pos, false);
            trigger(level, pos, state, open);
        }

        if (open && accepted) {
            // After a delay of 100 an accepted manual open closes itself, unless
            // DoorAutoClose.enabled reports true, the block was replaced or is no longer at 2, or
            // redstone has taken control meanwhile.
            ScheduledTaskManager.schedule(level, 100, () -> {
                if (DoorAutoClose.enabled(level, pos)) {
                    return;
                }

                BlockState currentState = level.m_8055_(pos);
                if (currentState.m_60734_() != this || !isOpen(currentState)) {
                    return;
                }
                if (!isRedstoneControlled(level, pos)) {
                    trigger(level, pos, currentState, false);
                }
            });
        }
    }

    public void triggerRedstone(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        // Power and ownership are recorded before trigger, so they change even when trigger then
        // rejects the request because of a running transition or the lock.
        setLastPowered(level, pos, open);
        setRedstoneControlled(level, pos, open);
        trigger(level, pos, state, open);
    }

    private void trigger(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int animationState = state.m_61143_(ANIMATION);
        // Same gate as triggerManual, repeated here because triggerRedstone and the auto-close
        // task call trigger directly.
        if (animationState == 1 || animationState == 3 || isInteractionLocked(level, pos)) {
            return;
        }

        lockInteraction(level, pos, INTERACTION_LOCK_TICKS);
        // The block entity is marked passable for both directions; the collision shape still
        // follows isPassable on the block state.
        setPassableDuringTransition(level, pos, open);
        int transitionState = open ? 1 : 3;
        int settledState = open ? 2 : 0;
        level.m_7731_(pos,
                state.m_61124_(ANIMATION, transitionState)
                        .m_61124_(OPEN_PROXY, false),
                3);
        level.m_5594_(null, pos, ModSounds.ELEVATOR_DOOR.get(), SoundSource.BLOCKS, 2.8125F, 1.0F);

        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof ElevatorDoorBlockEntity animated) {
            // The block entity receives the settled target value up front and is told the
            // transition value to animate.
            animated.setPersistedStableAnimation(settledState);
            animated.onAnimationTriggered(transitionState);
        }

        if (open) {
            // The instance is captured now so the delayed task can tell whether the door was
            // broken and replaced meanwhile.
            BlockEntity expectedEntity = level.m_7702_(pos);
            ScheduledTaskManager.schedule(level, OPEN_PROXY_TICKS, () -> {
                if (!level.m_46805_(pos) || level.m_7702_(pos) != expectedEntity) {
                    return;
                }
                BlockState current = level.m_8055_(pos);
                // The proxy step applies only while the door is still opening, so a door that
                // already settled or was replaced by another block is left alone.
                if (current.m_60734_() != this || current.m_61143_(ANIMATION) != 1) {
                    return;
                }

                if (expectedEntity instanceof ElevatorDoorBlockEntity animated) {
                    animated.setPassableImmediate(true);
                }
                level.m_7731_(pos, current.m_61124_(OPEN_PROXY, true), 3);

                // Re-sends the current state of a 3 by 3 grid, x from -1 to 1 along
                // FACING.m_122427_() and y from 0 to 2 upward, nine positions including pos
                // itself, after OPEN_PROXY changed.
                for (int y = 0; y < 3; y++) {
                    for (int x = -1; x <= 1; x++) {
                        BlockPos proxyPos = pos.m_5484_(current.m_61143_(FACING).m_122427_(), x).m_6630_(y);
                        BlockState proxyState = level.m_8055_(proxyPos);
                        level.m_7260_(proxyPos, proxyState, proxyState, 3);
                    }
                }
            });
        }

        // Settles the door unless the block was replaced or left this transition value. Example:
        // an open started at time t shows 1, gains OPEN_PROXY at t+15 and becomes 2 at t+45; a
        // close shows 3 and turns passability off only when it reaches 0.
        ScheduledTaskManager.schedule(level, TRANSITION_DURATION_TICKS, () -> {
            BlockState currentState = level.m_8055_(pos);
            if (currentState.m_60734_() != this || currentState.m_61143_(ANIMATION) != transitionState) {
                return;
            }

            level.m_7731_(pos, currentState.m_61124_(ANIMATION, settledState), 3);
            BlockEntity currentEntity = level.m_7702_(pos);
            if (currentEntity instanceof ElevatorDoorBlockEntity currentAnimated) {
                currentAnimated.setPersistedStableAnimation(settledState);
                currentAnimated.onAnimationTriggered(settledState);
                currentAnimated.setPassableImmediate(open);
            }
        });
    }

    private boolean isOpen(BlockState state) {
        return state.m_61143_(ANIMATION) == 2;
    }

    private boolean isPassable(BlockState state) {
        int animation = state.m_61143_(ANIMATION);
        // Opening counts as passable only once OPEN_PROXY is set, while closing (3) stays passable
        // until it settles at 0.
        return (animation == 1 && state.m_61143_(OPEN_PROXY)) || animation == 2 || animation == 3;
    }

    private boolean isClosed(BlockState state) {
        return state.m_61143_(ANIMATION) == 0;
    }

    private boolean isRedstoneControlled(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof ElevatorDoorBlockEntity animated && animated.isRedstoneControlled();
    }

    private boolean wasLastPowered(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof ElevatorDoorBlockEntity animated && animated.wasLastPowered();
    }

    private void setLastPowered(Level level, BlockPos pos, boolean powered) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof ElevatorDoorBlockEntity animated) {
            animated.setLastPowered(powered);
        }
    }

    private boolean isInteractionLocked(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof ElevatorDoorBlockEntity animated && animated.isInteractionLocked();
    }

    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof ElevatorDoorBlockEntity animated) {
            animated.lockInteractionForTicks(ticks);
        }
    }

    private void setRedstoneControlled(Level level, BlockPos pos, boolean redstoneControlled) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof ElevatorDoorBlockEntity animated) {
            animated.setRedstoneControlled(redstoneControlled);
        }
    }

    private void setPassableDuringTransition(Level level, BlockPos pos, boolean opening) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof ElevatorDoorBlockEntity animated) {
            animated.setPassableImmediate(true);
        }
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                        @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);

        // Placement is checked again with the stored FACING; on failure the block is removed
        // through m_46961_(pos, true) where m_5776_ is false, and no proxies are placed.
        if (!ElevatorDoorManager.hasValidPlacement(level, pos, state.m_61143_(FACING))) {
            if (!level.m_5776_()) {
                level.m_46961_(pos, true);
            }
            return;
        }

        ElevatorDoorManager.placeProxyBlocks(level, pos, state.m_61143_(FACING));
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof ElevatorDoorBlockEntity animated) {
            // The new block entity is synced with the placed ANIMATION value and its passability.
            animated.onAnimationTriggered(state.m_61143_(ANIMATION));
            animated.setPassableImmediate(isPassable(state));
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            // Whole-door breaking runs before super, so the rest of the structure is handled while
            // this block is still present.
            ElevatorDoorManager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            ElevatorDoorManager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be registered here, because the constructor and trigger set
        // each of them on the state.
        builder.m_61104_(FACING, ANIMATION, OPEN_PROXY);
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation and mirror leave the state unchanged, so FACING keeps the value chosen at
        // placement.
        return state;
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // Pistons cannot move the door, and canEntityDestroy returning false keeps entities from
        // destroying it.
        return PushReaction.BLOCK;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return ModBlockEntities.ELEVATOR_DOOR.get().m_155264_(pos, state);
    }
}
