/*
 * Runs a horizontally facing security door whose open state is a four-step animation property,
 * driven by player clicks and by redstone reaching any part of the door. Both paths end in
 * trigger. Trigger refuses to act mid-transition or while the block entity's interaction lock
 * holds. Otherwise it sets the transitional value, plays a sound, informs the block entity, and
 * schedules a task that settles the state once the transition time has passed. The block entity
 * keeps the redstone-control flag, the lock and the settled value, and each helper quietly does
 * nothing without it. Placement checks, shapes, proxy blocks, breaking and explosions go through
 * SlidingSecurityDoorManager.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.SlidingSecurityDoorBlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.ScheduledTaskManager;
import hu.zennerel.util.SlidingSecurityDoorManager;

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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class SlidingSecurityDoorBlock extends NonReplaceableDoorEntityBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    // 0 = closed, 1 = opening, 2 = open, 3 = closing
    public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);
    /**
     * Both delays are 22 ticks, so the lock taken in trigger spans the same window as the
     * scheduled settle task.
     */
    private static final int INTERACTION_LOCK_TICKS = 22;
    private static final int TRANSITION_DURATION_TICKS = 22;

    /**
     * New doors default to facing north and closed (0).
     */
    public SlidingSecurityDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(
                this.m_49966_()
                        .m_61124_(FACING, Direction.NORTH)
                        .m_61124_(ANIMATION, 0));
    }

    /**
     * The door is drawn by its block entity's renderer, so the animation can be shown, rather than
     * by a static block model.
     */
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The door faces the reverse of the horizontal direction the placement context reports.
        // Returning null below means nothing is placed when the manager rejects the footprint for
        // that position and facing.
        Direction facing = context.m_8125_().m_122424_();
        BlockPos pos = context.m_8083_();
        if (!SlidingSecurityDoorManager.hasValidPlacement(context.m_43725_(), pos, facing)) {
            return null;
        }

        return this.m_49966_().m_61124_(FACING, facing).m_61124_(ANIMATION, 0);
    }

    /**
     * The outline comes from the manager by position alone and ignores the animation state.
     */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SlidingSecurityDoorManager.getOutlineShapeAt(level, pos);
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Entities pass through only when the door is fully open (2). While opening or closing,
        // and for contexts that are not entity contexts, the manager's solid door shape still
        // applies.
        if (this.isOpen(state) && context instanceof EntityCollisionContext) {
            return Shapes.m_83040_();
        }

        return SlidingSecurityDoorManager.getDoorShapeAt(level, pos);
    }

    /**
     * No entity can destroy the door.
     */
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // With a pickaxe the per-tick break progress is 0.025, otherwise 0.01. Progress
        // accumulating to 1 therefore takes about 40 ticks versus 100.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025F : 0.01F;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        // A debug tool passes, so the tool's own item logic handles the click and the door does
        // not toggle.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }

        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            // Requests opening unless fully open. From 0 it opens, and from 2 it closes. From 1 or
            // 3 it asks to open, but trigger drops the request mid-transition.
            triggerManual(serverLevel, pos, state, !this.isOpen(state));
        }

        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos,
            boolean moving) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            // A controller link can claim the door, in which case neighbour power is ignored
            // entirely.
            if (DoorControllerLinks.shouldBlockExternalRedstone(serverLevel, pos)) {
                return;
            }

            boolean powered = SlidingSecurityDoorManager.isAnyPartPowered(level, pos, state.m_61143_(FACING));
            // Power only opens a fully closed door. Loss of power only closes a door that redstone
            // opened. Changes arriving during states 1 or 3 match neither branch and are not
            // replayed after settling.
            if (powered && this.isClosed(state)) {
                triggerRedstone(serverLevel, pos, state, true);
            } else if (!powered && this.isOpen(state) && this.isRedstoneControlled(level, pos)) {
                triggerRedstone(serverLevel, pos, state, false);
            }
        }
    }

    public void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        // Manual use that trigger takes clears redstone control, so a later loss of power won't
        // close this door. A dropped click leaves the door to redstone.
        int animationState = state.m_61143_(ANIMATION);
        if (animationState != 1 && animationState != 3 && !this.isInteractionLocked(level, pos)) {
            this.setRedstoneControlled(level, pos, false);
        }
        this.trigger(level, pos, state, open);
    }

    public void triggerRedstone(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        // The flag is set before trigger's guard runs, so it changes even when the move itself is
        // refused.
        this.setRedstoneControlled(level, pos, open);
        this.trigger(level, pos, state, open);
    }

    /**
     * Public access to the block entity's redstone-control flag, read as false when there is no
     * door entity.
     */
    public boolean isRedstoneControlledAt(Level level, BlockPos pos) {
        return this.isRedstoneControlled(level, pos);
    }

    private void trigger(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int animationState = state.m_61143_(ANIMATION);
        // Moving states 1 and 3 and an active lock both reject the request, so overlapping clicks
        // or pulses are dropped, not queued.
        if (animationState == 1 || animationState == 3 || this.isInteractionLocked(level, pos)) {
            return;
        }

        // The lock is taken before the state change so that anything reacting to the update cannot
        // start a second transition.
        this.lockInteraction(level, pos, INTERACTION_LOCK_TICKS);
        int transitionState = open ? 1 : 3;
        int settledState = open ? 2 : 0;
        // Flag 3 both triggers a block update and sends the change to clients.
        level.m_7731_(pos, state.m_61124_(ANIMATION, transitionState), 3);
        this.playTransitionSound(level, pos, open);

        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SlidingSecurityDoorBlockEntity animated) {
            // The settled target is recorded as soon as the transition starts, so the block entity
            // already knows where the door will end up.
            animated.setPersistedStableAnimation(settledState);
            animated.onAnimationTriggered(transitionState);
        }

        // Settle the door once the transition animation has finished, unless it was replaced or changed meanwhile
        ScheduledTaskManager.schedule(level, TRANSITION_DURATION_TICKS, () -> {
            BlockState currentState = level.m_8055_(pos);
            // Skips settling if the block was replaced or its animation left the transitional
            // value in the meantime. For example, a door broken and re-placed reads 0 instead of
            // 1.
            if (currentState.m_60734_() != this || currentState.m_61143_(ANIMATION) != transitionState) {
                return;
            }

            level.m_7731_(pos, currentState.m_61124_(ANIMATION, settledState), 3);
            BlockEntity currentEntity = level.m_7702_(pos);
            if (currentEntity instanceof SlidingSecurityDoorBlockEntity currentAnimated) {
                currentAnimated.setPersistedStableAnimation(settledState);
                // The block entity is notified a second time with the settled value so its
                // animation can finish.
                currentAnimated.onAnimationTriggered(settledState);
            }
        });
    }

    private void playTransitionSound(ServerLevel level, BlockPos pos, boolean open) {
        if (open) {
            // Open and close use the same volume and pitch; only the sound event differs.
            level.m_5594_(null, pos, ModSounds.SLIDING_SECURITY_DOOR_OPEN.get(), SoundSource.BLOCKS, 2.8125F, 1.0F);
        } else {
            level.m_5594_(null, pos, ModSounds.SLIDING_SECURITY_DOOR_CLOSE.get(), SoundSource.BLOCKS, 2.8125F, 1.0F);
        }
    }

    private boolean isClosed(BlockState state) {
        // Only 0 counts as closed and only 2 as open; both transitional values count as neither.
        return state.m_61143_(ANIMATION) == 0;
    }

    private boolean isOpen(BlockState state) {
        return state.m_61143_(ANIMATION) == 2;
    }

    private boolean isRedstoneControlled(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof SlidingSecurityDoorBlockEntity animated && animated.isRedstoneControlled();
    }

    /**
     * False when there is no door entity, so a missing entity never blocks triggering.
     */
    private boolean isInteractionLocked(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof SlidingSecurityDoorBlockEntity animated && animated.isInteractionLocked();
    }

    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SlidingSecurityDoorBlockEntity animated) {
            animated.lockInteractionForTicks(ticks);
        }
    }

    private void setRedstoneControlled(Level level, BlockPos pos, boolean redstoneControlled) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SlidingSecurityDoorBlockEntity animated) {
            animated.setRedstoneControlled(redstoneControlled);
        }
    }

    /**
     * The footprint is checked again because the world may have changed since the placement state
     * was chosen.
     */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);

        Direction facing = state.m_61143_(FACING);
        if (!SlidingSecurityDoorManager.hasValidPlacement(level, pos, facing)) {
            if (!level.m_5776_()) {
                // Only the server removes the block, dropping it as an item.
                level.m_46961_(pos, true);
            }
            return;
        }

        // Proxy blocks are placed only after the footprint passes the check.
        SlidingSecurityDoorManager.placeProxyBlocks(level, pos, facing);

        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SlidingSecurityDoorBlockEntity animated) {
            // The block entity is told the current animation value (0 for a new door) so its
            // animation matches the block state.
            animated.onAnimationTriggered((int) state.m_61143_(ANIMATION));
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            // The manager removes every part of the door before the default destroy handling runs.
            SlidingSecurityDoorManager.breakWholeDoor(level, pos, player);
        }

        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            // An explosion touching this block removes the whole door on the server.
            SlidingSecurityDoorManager.explodeWholeDoor(level, pos);
        }

        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[] { FACING, ANIMATION });
    }

    /**
     * Rotation and mirroring keep the state unchanged, so FACING stays as chosen at placement.
     */
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state;
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    public PushReaction getPistonPushReaction(BlockState state) {
        // Pistons can neither push nor pull the door.
        return PushReaction.BLOCK;
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Creates the door's block entity from its registered type, holding the lock, flag and
        // settled value the helpers use.
        return ModBlockEntities.SLIDING_SECURITY_DOOR.get().m_155264_(pos, state);
    }
}
