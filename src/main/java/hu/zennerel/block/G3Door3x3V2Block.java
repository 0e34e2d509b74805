/*
 * Runs a large door built from one controller block and a set of proxy blocks, with a four-step
 * animation stored in the block state: 0 closed, 1 opening, 2 open, 3 closing. Player clicks and
 * redstone changes reach the controller, and the proxies pass theirs on through the manager. Both
 * paths end in trigger, which moves to a transition state at once and to the settled state 32
 * ticks later through a scheduled task. Flags on the block entity (redstone control, sustained
 * signal, interaction lock) decide whether an input may act, so the helpers read or write that
 * entity and do nothing when it is absent. Placing the controller builds the proxy blocks, and
 * breaking or exploding it removes the whole door.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.G3Door3x3V2BlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.G3Door3x3V2Manager;
import hu.zennerel.util.ScheduledTaskManager;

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
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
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

public class G3Door3x3V2Block extends NonReplaceableDoorEntityBlock implements EntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * The odd values are transitions, and trigger ignores new requests while one of them is
     * showing.
     */
    public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);
    // Ticks a transition runs before it settles; further triggers are ignored meanwhile.
    private static final int INTERACTION_LOCK_TICKS = 32;

    /**
     * The default state faces north and starts closed, at animation 0.
     */
    public G3Door3x3V2Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_((BlockState)((BlockState)this.m_49966_()
            .m_61124_((net.minecraft.world.level.block.state.properties.Property)FACING, Direction.NORTH))
            .m_61124_((net.minecraft.world.level.block.state.properties.Property)ANIMATION, 0));
    }

    /**
     * The static block model is skipped, so only the block entity's renderer draws the door and
     * its animation.
     */
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The door faces back toward the player: a player looking north places a door facing
        // south. Returning null cancels the placement when the manager finds no valid room for the
        // door in that direction.
        Direction facing = context.m_8125_().m_122424_();
        BlockPos pos = context.m_8083_();
        if (!G3Door3x3V2Manager.hasValidPlacement(context.m_43725_(), pos, facing)) {
            return null;
        }
        return (BlockState)((BlockState)this.m_49966_()
            .m_61124_((net.minecraft.world.level.block.state.properties.Property)FACING, facing))
            .m_61124_((net.minecraft.world.level.block.state.properties.Property)ANIMATION, 0);
    }

    public VoxelShape m_5940_(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos, CollisionContext context) {
        // The selection outline comes from the controller state rather than the whole door.
        return G3Door3x3V2Manager.getControllerSelectionShape(state);
    }

    public VoxelShape m_5939_(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision is removed only in the settled open state 2. While opening or closing (1 or
        // 3), the door still blocks movement.
        return isOpen(state) ? Shapes.m_83040_() : G3Door3x3V2Manager.getDoorShapeAt(level, pos);
    }

    /**
     * No entity is allowed to destroy this block.
     */
    public boolean canEntityDestroy(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    /**
     * This is break progress per tick. With a pickaxe in the main hand the block breaks after 40
     * ticks (1 / 0.025); otherwise it takes 100 ticks (1 / 0.01).
     */
    public float m_5880_(BlockState state, Player player, net.minecraft.world.level.BlockGetter level, BlockPos pos) {
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025f : 0.01f;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Holding the debug tool passes, so the tool's own use runs instead of a toggle.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel serverLevel) {
            G3Door3x3V2Manager.forwardUse(serverLevel, pos);
        }
        // Only the server acts, and the manager decides what a click does. The sided result
        // reports success on the client and consume on the server.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moving) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            // Redstone is ignored entirely whenever DoorControllerLinks reports it should be
            // blocked at this position.
            if (DoorControllerLinks.shouldBlockExternalRedstone(serverLevel, pos)) {
                return;
            }
            // Power on any part of the door counts, not only power at the controller.
            boolean powered = G3Door3x3V2Manager.isAnyPartPowered(level, pos, (Direction)state.m_61143_((net.minecraft.world.level.block.state.properties.Property)FACING));
            if (powered) {
                // A rising signal opens only a closed door and marks it as redstone-controlled.
                // The sustained flag is cleared, so the check must see 45 more ticks of power
                // before it is set. Example: power at tick 0 opens the door, the check at tick 45
                // finds power still on and sets sustained, and losing power at tick 60 closes the
                // door.
                if (!isRedstoneControlled(level, pos) && isClosed(state)) {
                    setRedstoneControlled(level, pos, true);
                    setSustainedSignal(level, pos, false);
                    trigger(serverLevel, pos, state, true);
                    scheduleSustainedSignalCheck(serverLevel, pos);
                } else if (isRedstoneControlled(level, pos) && !isSustainedSignal(level, pos)) {
                    scheduleSustainedSignalCheck(serverLevel, pos);
                }
            } else if (isRedstoneControlled(level, pos)) {
                setRedstoneControlled(level, pos, false);
                if (isSustainedSignal(level, pos)) {
                    setSustainedSignal(level, pos, false);
                    if (isOpen(state)) {
                        trigger(serverLevel, pos, state, false);
                    }
                }
            }
        }
    }

    /**
     * This is the hand-driven toggle toward the given target. The flag is cleared only when
     * trigger will go on to run, because it uses the same two guards as trigger: the transition
     * state and the lock.
     */
    public void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        // Clearing the flag stops a later loss of power from closing a door that was toggled by
        // hand. A click that trigger drops leaves the flag, and the door, to redstone.
        int animationState = state.m_61143_(ANIMATION);
        if (animationState != 1 && animationState != 3 && !isInteractionLocked(level, pos)) {
            setRedstoneControlled(level, pos, false);
        }
        trigger(level, pos, state, open);
    }

    /**
     * This is the redstone-driven toggle. The control flag follows the target, true when opening
     * and false when closing, and it is set even if trigger then drops the request.
     */
    public void triggerRedstone(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        setRedstoneControlled(level, pos, open);
        trigger(level, pos, state, open);
    }

    /**
     * Returns false when the entity at pos is missing or of another type.
     */
    public boolean isRedstoneControlledAt(Level level, BlockPos pos) {
        return isRedstoneControlled(level, pos);
    }

    /**
     * Common path for every toggle. Example of opening: the state becomes 1 with flag 3, so
     * neighbors update and clients receive the change, and 32 ticks later the task sets 2. Closing
     * goes 2, 3, 0 in the same way.
     */
    private void trigger(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int animationState = (Integer)state.m_61143_((net.minecraft.world.level.block.state.properties.Property)ANIMATION);
        if (animationState == 1 || animationState == 3) {
            return;
        }
        if (isInteractionLocked(level, pos)) {
            return;
        }
        // The lock lasts exactly as long as the wait for the scheduled finish, so no second toggle
        // can start mid-animation.
        lockInteraction(level, pos, INTERACTION_LOCK_TICKS);
        int transitionState = open ? 1 : 3;
        int settledState = open ? 2 : 0;
        level.m_7731_(pos, (BlockState)state.m_61124_((net.minecraft.world.level.block.state.properties.Property)ANIMATION, transitionState), 3);
        playTransitionSound(level, pos, open);
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof G3Door3x3V2BlockEntity animated) {
            // The settled state is stored on the entity before the transition ends, and then the
            // entity is told which animation to start.
            animated.setPersistedStableAnimation(settledState);
            animated.onAnimationTriggered(transitionState);
        }
        // The finishing task gives up if the block was replaced or its animation state has already
        // changed, so it never overwrites a door that was broken or rebuilt.
        ScheduledTaskManager.schedule(level, INTERACTION_LOCK_TICKS, () -> {
            BlockState currentState = level.m_8055_(pos);
            if (currentState.m_60734_() != this || (Integer)currentState.m_61143_((net.minecraft.world.level.block.state.properties.Property)ANIMATION) != transitionState) {
                return;
            }
            level.m_7731_(pos, (BlockState)currentState.m_61124_((net.minecraft.world.level.block.state.properties.Property)ANIMATION, settledState), 3);
            BlockEntity currentEntity = level.m_7702_(pos);
            if (currentEntity instanceof G3Door3x3V2BlockEntity currentAnimated) {
                currentAnimated.setPersistedStableAnimation(settledState);
                currentAnimated.onAnimationTriggered(settledState);
            }
        });
    }

    /**
     * Only the settled state 0 counts as closed; the closing state 3 does not.
     */
    private boolean isClosed(BlockState state) {
        return (Integer)state.m_61143_((net.minecraft.world.level.block.state.properties.Property)ANIMATION) == 0;
    }

    private boolean isOpen(BlockState state) {
        return (Integer)state.m_61143_((net.minecraft.world.level.block.state.properties.Property)ANIMATION) == 2;
    }

    /**
     * Open and close use different sound events with the same volume and pitch. No player is
     * excluded, so everyone nearby hears the sound.
     */
    private void playTransitionSound(ServerLevel level, BlockPos pos, boolean open) {
        if (open) {
            level.m_5594_(null, pos, (SoundEvent)ModSounds.G3_DOOR_3X3_V2_OPEN.get(), SoundSource.BLOCKS, 2.8125f, 1.0f);
        } else {
            level.m_5594_(null, pos, (SoundEvent)ModSounds.G3_DOOR_3X3_V2_CLOSE.get(), SoundSource.BLOCKS, 2.8125f, 1.0f);
        }
    }

    /**
     * Each flag helper from here down looks up the block entity at pos. A missing entity, or one
     * of another type, reads as false or makes the call do nothing.
     */
    private boolean isRedstoneControlled(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof G3Door3x3V2BlockEntity animated && animated.isRedstoneControlled();
    }

    private boolean isInteractionLocked(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof G3Door3x3V2BlockEntity animated && animated.isInteractionLocked();
    }

    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof G3Door3x3V2BlockEntity animated) {
            animated.lockInteractionForTicks(ticks);
        }
    }

    private void setRedstoneControlled(Level level, BlockPos pos, boolean redstoneControlled) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof G3Door3x3V2BlockEntity animated) {
            animated.setRedstoneControlled(redstoneControlled);
        }
    }

    private boolean isSustainedSignal(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof G3Door3x3V2BlockEntity animated && animated.isSustainedSignal();
    }

    private void setSustainedSignal(Level level, BlockPos pos, boolean sustainedSignal) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof G3Door3x3V2BlockEntity animated) {
            animated.setSustainedSignal(sustainedSignal);
        }
    }

    /**
     * After 45 ticks, the signal is marked sustained only if the block is still this door, some
     * part is still powered and redstone control was not dropped in the meantime. When the check
     * starts together with an opening, 45 ticks is past the 32-tick animation, so the door is
     * already open when the flag is set.
     */
    private void scheduleSustainedSignalCheck(ServerLevel level, BlockPos pos) {
        ScheduledTaskManager.schedule(level, 45, () -> {
            BlockState currentState = level.m_8055_(pos);
            if (currentState.m_60734_() != this || !G3Door3x3V2Manager.isAnyPartPowered(level, pos, (Direction)currentState.m_61143_((net.minecraft.world.level.block.state.properties.Property)FACING)) || !isRedstoneControlled(level, pos)) {
                return;
            }
            setSustainedSignal(level, pos, true);
        });
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Placement is checked again here. If the room is not valid, the server destroys the
        // controller with drops and no proxies are placed.
        super.m_6402_(level, pos, state, placer, stack);
        Direction facing = (Direction)state.m_61143_((net.minecraft.world.level.block.state.properties.Property)FACING);
        if (!G3Door3x3V2Manager.hasValidPlacement(level, pos, facing)) {
            if (!level.m_5776_()) {
                level.m_46961_(pos, true);
            }
            return;
        }
        G3Door3x3V2Manager.placeProxyBlocks(level, pos, facing);
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof G3Door3x3V2BlockEntity animated) {
            // The entity starts on the placed state's animation, which is 0 for a normal
            // placement.
            animated.onAnimationTriggered((Integer)state.m_61143_((net.minecraft.world.level.block.state.properties.Property)ANIMATION));
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Breaking the controller removes the whole door on the server before the normal break
        // handling runs.
        if (!level.m_5776_()) {
            G3Door3x3V2Manager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        // An explosion that reaches the controller takes out the whole door in the same way.
        if (!level.m_5776_()) {
            G3Door3x3V2Manager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, or the setValue calls in the constructor and at
        // placement would fail.
        builder.m_61104_(new net.minecraft.world.level.block.state.properties.Property[]{FACING, ANIMATION});
    }

    /**
     * Rotation and mirroring leave the state unchanged, so structure transforms do not turn the
     * facing.
     */
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state;
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    /**
     * Pistons can neither push nor pull the door.
     */
    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return ((BlockEntityType)ModBlockEntities.G3_DOOR_3X3_V2.get()).m_155264_(pos, state);
    }
}
