/*
 * Drives a multi-block animated door from its controller block. A four-value ANIMATION property
 * (closed, opening, open, closing) lives in the block state, while the LabDoor4BlockEntity holds
 * the redstone-control flag, an interaction lock and the settled state the door is heading for.
 * Player use, neighbour redstone and the auto-close timer all end in trigger. trigger moves the
 * state to a transition value, plays a sound and, through ScheduledTaskManager, schedules the
 * settle step TRANSITION_TICKS later. LabDoor4Manager supplies placement checks, proxy blocks,
 * shapes, the check for powered parts and removal of the whole door.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.LabDoor4BlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.DoorAutoClose;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.LabDoor4Manager;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Adds its own block entity on top of NonReplaceableDoorEntityBlock. Any door state beyond FACING
 * and ANIMATION lives in that entity, so each helper below reads false or does nothing when the
 * entity at pos is missing or is not a LabDoor4BlockEntity.
 */
public class LabDoor4Block extends NonReplaceableDoorEntityBlock implements EntityBlock {
    /**
     * Set once at placement; the rotation and mirror overrides below leave it unchanged.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * Values 1 and 3 are the in-motion states during which trigger refuses to act; 0 and 2 are the
     * settled values tested by isClosed and isOpen.
     */
    public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3); // 0=closed, 1=opening, 2=open, 3=closing
    /**
     * Ticks from entering a transition to the scheduled settle step. For example, an open
     * triggered at tick t shows state 1 until t+15 and then 2.
     */
    private static final int TRANSITION_TICKS = 15;
    /**
     * The lock that trigger takes lasts the same number of ticks as the transition.
     */
    private static final int INTERACTION_LOCK_TICKS = 15;

    /**
     * A fresh door is closed and faces north until placement sets the real facing.
     */
    public LabDoor4Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.m_49966_()
            .m_61124_(FACING, Direction.NORTH)
            .m_61124_(ANIMATION, 0));
    }

    /**
     * The block is drawn by its block entity's animated renderer rather than a static model.
     */
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    /**
     * Returning null when LabDoor4Manager rejects the position stops the placement; an accepted
     * door always starts closed.
     */
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The model is oriented so that its front points toward the player.
        Direction facing = context.m_8125_().m_122424_();
        BlockPos pos = context.m_8083_();
        if (!LabDoor4Manager.hasValidPlacement(context.m_43725_(), pos)) {
            return null;
        }
        return this.m_49966_()
            .m_61124_(FACING, facing)
            .m_61124_(ANIMATION, 0);
    }

    /**
     * The outline depends only on the state given to the manager; the collision shape below also
     * reads the world at pos.
     */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return LabDoor4Manager.getControllerSelectionShape(state);
    }

    /**
     * Only the fully open value 2 swaps out the manager's door shape. Closed, opening and closing
     * all keep it, so the door still blocks movement until the open animation has finished.
     */
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return this.isOpen(state) ? Shapes.m_83040_() : LabDoor4Manager.getDoorShapeAt(level, pos);
    }

    /**
     * Refuses destruction by any entity.
     */
    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    /**
     * Returns a fixed amount of progress per tick instead of using hardness: 0.025 with a pickaxe
     * in the main hand, which takes about 40 ticks, and 0.01 otherwise, which takes about 100.
     */
    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Pickaxes break the door faster than anything else.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025F : 0.01F;
    }
    
    /**
     * Asks for open unless the state is already 2. A closed door opens and an open one closes; a
     * request made while the door is moving (1 or 3) is turned down inside triggerManual.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Proxy-debug compatibility
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            // PASS leaves the interaction to the held debug tool instead of toggling the door.
            return InteractionResult.PASS;
        }
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            this.triggerManual(serverLevel, pos, state, !this.isOpen(state));
        }
        // The result depends only on the side, not on whether the toggle was accepted.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    /**
     * Re-evaluates power on each neighbour update. Power opens a closed door as
     * redstone-controlled, and loss of power closes only a door that redstone opened, so a
     * manually opened door stays open without power.
     */
    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, block, fromPos, isMoving);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            // When DoorControllerLinks says so, neighbour power is ignored and nothing below runs.
            if (DoorControllerLinks.shouldBlockExternalRedstone(serverLevel, pos)) return;
            // Power on any part of the door counts, as decided by the manager.
            boolean powered = LabDoor4Manager.isAnyPartPowered(level, pos);
            // Power arriving while the state is 1, 2 or 3 does nothing.
            if (powered && this.isClosed(state)) {
                this.triggerRedstone(serverLevel, pos, state, true);
            } else if (!powered && this.isOpen(state) && this.isRedstoneControlled(level, pos)) {
                this.triggerRedstone(serverLevel, pos, state, false);
            }
        }
    }

    /**
     * Accepts a request only when the door is not moving and not locked. It then clears redstone
     * control, so a later loss of power won't close the door, and an accepted open also schedules
     * an auto-close 100 ticks later.
     */
    public void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int animationState = state.m_61143_(ANIMATION);
        // Mirrors trigger's own guards, so the auto-close is scheduled only when an open actually
        // starts.
        boolean accepted = animationState != 1 && animationState != 3 && !this.isInteractionLocked(level, pos);
        if (accepted) {
            this.setRedstoneControlled(level, pos, false);
            this.trigger(level, pos, state, open);
        }
        if (open && accepted) {
            // Returns early when DoorAutoClose.enabled reports true for pos. Otherwise it closes
            // only if the block is still this door, is still fully open, and redstone has not
            // taken control during the wait.
            ScheduledTaskManager.schedule(level, 100, () -> {
                if (DoorAutoClose.enabled(level, pos)) return;
                BlockState currentState = level.m_8055_(pos);
                // The state is read again because the door may have changed, been broken or been
                // replaced in the meantime.
                if (currentState.m_60734_() == this && this.isOpen(currentState) && !this.isRedstoneControlled(level, pos)) {
                    this.trigger(level, pos, currentState, false);
                }
            });
        }
    }

    /**
     * Writes the flag before triggering, so opening marks the door redstone-controlled and closing
     * clears the flag. The flag is written even when trigger refuses because of motion or the
     * lock.
     */
    public void triggerRedstone(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        this.setRedstoneControlled(level, pos, open);
        this.trigger(level, pos, state, open);
    }

    /**
     * False when there is no LabDoor4BlockEntity at pos.
     */
    public boolean isRedstoneControlledAt(Level level, BlockPos pos) {
        return this.isRedstoneControlled(level, pos);
    }

    /**
     * Single path for every state change. It refuses in states 1 and 3 or while locked; otherwise
     * it locks, moves to the transition value and schedules the settle step.
     */
    private void trigger(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int animationState = state.m_61143_(ANIMATION);
        if (animationState == 1 || animationState == 3) return;
        if (this.isInteractionLocked(level, pos)) return;

        this.lockInteraction(level, pos, INTERACTION_LOCK_TICKS);
        // Example: open=true gives transition 1 and settled 2; open=false gives 3 and 0.
        int transitionState = open ? 1 : 3;
        int settledState = open ? 2 : 0;
        // Flag 3 updates neighbours and sends the new state to clients.
        level.m_7731_(pos, state.m_61124_(ANIMATION, transitionState), 3);
        level.m_5594_(null, pos, open ? ModSounds.LAB_DOOR4_OPEN.get() : ModSounds.LAB_DOOR4_CLOSE.get(), SoundSource.BLOCKS, 2.8125F, 1.0F);

        // The settled target is stored before the animation runs, so the entity already holds 2 or
        // 0 while the state shows 1 or 3; the entity is then told about the transition value.
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof LabDoor4BlockEntity animated) {
            animated.setPersistedStableAnimation(settledState);
            animated.onAnimationTriggered(transitionState);
        }

        // The settle step applies only if this block still sits at pos in the same transition
        // value; a door that was broken, replaced or changed is left alone.
        ScheduledTaskManager.schedule(level, TRANSITION_TICKS, () -> {
            BlockState currentState = level.m_8055_(pos);
            if (currentState.m_60734_() == this && currentState.m_61143_(ANIMATION) == transitionState) {
                level.m_7731_(pos, currentState.m_61124_(ANIMATION, settledState), 3);
                BlockEntity currentEntity = level.m_7702_(pos);
                if (currentEntity instanceof LabDoor4BlockEntity currentAnimated) {
                    currentAnimated.setPersistedStableAnimation(settledState);
                    currentAnimated.onAnimationTriggered(settledState);
                }
            }
        });
    }

    /**
     * Opening (1) does not count as open.
     */
    private boolean isOpen(BlockState state) {
        return state.m_61143_(ANIMATION) == 2;
    }

    private boolean isClosed(BlockState state) {
        return state.m_61143_(ANIMATION) == 0;
    }

    /**
     * The helpers below read or write the block entity at pos; each falls back to false or does
     * nothing when it is absent.
     */
    private boolean isRedstoneControlled(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof LabDoor4BlockEntity animated && animated.isRedstoneControlled();
    }

    private boolean isInteractionLocked(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof LabDoor4BlockEntity animated && animated.isInteractionLocked();
    }

    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof LabDoor4BlockEntity animated) {
            animated.lockInteractionForTicks(ticks);
        }
    }

    private void setRedstoneControlled(Level level, BlockPos pos, boolean redstoneControlled) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof LabDoor4BlockEntity animated) {
            animated.setRedstoneControlled(redstoneControlled);
        }
    }

    /**
     * A position the manager rejects is destroyed again on the server, with drops. Otherwise proxy
     * blocks are placed and the entity is synced to the placed ANIMATION value, which is 0 for a
     * new door.
     */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        if (!LabDoor4Manager.hasValidPlacement(level, pos)) {
            if (!level.m_5776_()) {
                level.m_46961_(pos, true);
            }
            return;
        }
        // No side check guards this call, so it runs on both client and server.
        LabDoor4Manager.placeProxyBlocks(level, pos);
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof LabDoor4BlockEntity animated) {
            animated.onAnimationTriggered(state.m_61143_(ANIMATION));
        }
    }

    /**
     * Removes the whole door through the manager on the server before the default breaking of this
     * block runs.
     */
    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            LabDoor4Manager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    /**
     * An explosion hands removal of the whole door to the manager.
     */
    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            LabDoor4Manager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    /**
     * Both properties must be registered here so that the constructor's default state can set
     * them.
     */
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, ANIMATION);
    }

    /**
     * Rotation and mirroring return the state unchanged, FACING included.
     */
    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    /**
     * Pistons cannot move the controller.
     */
    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }

    /**
     * Built from the registered LAB_DOOR4 block entity type.
     */
    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return ModBlockEntities.LAB_DOOR4.get().m_155264_(pos, state);
    }
}
