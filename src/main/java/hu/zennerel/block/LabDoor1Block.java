/*
 * Runs the controller block of a multi-block door on the server. Player use and neighbour changes
 * both end in trigger, which moves ANIMATION from a settled value (0 closed, 2 open) to a
 * transition value (1 opening, 3 closing), then schedules the settle 20 ticks later. The door's
 * interaction lock, redstone-controlled flag and last-powered flag live on LabDoor1BlockEntity.
 * Small helpers read and write them, and do nothing when that entity is absent. Manual and
 * redstone triggers each forward once to the paired controller found by LabDoor1Manager.
 * Placement, breaking and explosions hand the surrounding proxy blocks to the same manager.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.LabDoor1BlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.DoorAutoClose;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.LabDoor1Manager;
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
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class LabDoor1Block extends NonReplaceableDoorEntityBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * Door phase: 0 closed, 1 opening, 2 open, 3 closing. Only 0 and 2 are settled; while the
     * value is 1 or 3, trigger ignores new requests.
     */
    public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);
    /**
     * Chosen once at placement by LabDoor1Manager.shouldMirrorOnPlacement; the rotation and mirror
     * overrides below never change it.
     */
    public static final BooleanProperty MIRRORED = BooleanProperty.m_61465_("mirrored");

    /**
     * Used both as the lock length and as the delay before a transition settles. A door opened at
     * tick T reaches ANIMATION 2 at T+20 and takes input again from then.
     */
    private static final int INTERACTION_LOCK_TICKS = 20;

    public LabDoor1Block(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is closed, facing north and unmirrored; placement then sets facing and
        // mirroring.
        m_49959_(this.m_49966_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(ANIMATION, 0)
                .m_61124_(MIRRORED, false));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The door faces the reverse of the context's horizontal direction.
        Direction facing = context.m_8125_().m_122424_();
        BlockPos pos = context.m_8083_();
        // Returning null refuses the placement when the manager finds no valid spot for the door.
        if (!LabDoor1Manager.hasValidPlacement(context.m_43725_(), pos)) {
            return null;
        }
        boolean mirrored = LabDoor1Manager.shouldMirrorOnPlacement(context.m_43725_(), pos, facing);
        return this.m_49966_()
                .m_61124_(FACING, facing)
                .m_61124_(ANIMATION, 0)
                .m_61124_(MIRRORED, mirrored);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return LabDoor1Manager.getControllerSelectionShape(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An open door has an empty collision shape, so entities pass through. When closed or
        // mid-animation it uses the manager's door shape for this position.
        return isOpen(state) ? Shapes.m_83040_() : LabDoor1Manager.getDoorShapeAt(level, pos);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // No entity can destroy the controller.
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // A pickaxe in the main hand gives 2.5 times the per-tick break progress of any other item
        // or an empty hand.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025f : 0.01f;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Returning PASS lets the debug tool's own use run instead of toggling the door.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            // Requests the opposite of the open state: from 2 it asks to close, and from 0, 1 or 3
            // it asks to open. Requests made at 1 or 3 are then rejected by the animation guard.
            triggerManual(serverLevel, pos, state, !isOpen(state));
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moving) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            handleRedstoneUpdate(serverLevel, pos, state);
        }
    }

    /**
     * Acts on edges of the signal, not its level. A rising edge opens a closed door. A falling
     * edge closes an open door only if redstone opened it, so power dropping leaves a manually
     * opened door alone.
     */
    public void handleRedstoneUpdate(ServerLevel level, BlockPos pos, BlockState state) {
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, pos)) {
            return;
        }
        boolean powered = LabDoor1Manager.isDoorOrPairPowered(level, pos);
        boolean wasPowered = wasLastPowered(level, pos);

        if (powered != wasPowered) {
            // The stored value is updated on every change, even when no trigger follows, so the
            // next edge is measured against the real last signal.
            setLastPowered(level, pos, powered);
        }

        if (powered && !wasPowered && isClosed(state)) {
            triggerRedstone(level, pos, state, true);
        } else if (!powered && wasPowered && isOpen(state) && isRedstoneControlled(level, pos)) {
            triggerRedstone(level, pos, state, false);
        }
    }

    public void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        triggerManual(level, pos, state, open, true);
    }

    /**
     * The forwarded call passes syncPair as false, so the paired controller does not forward back
     * and loop.
     */
    private void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open, boolean syncPair) {
        int animationState = state.m_61143_(ANIMATION);
        // Repeats trigger's own guard, so the redstone flag and the auto-close timer are only
        // touched when the trigger will really run.
        boolean accepted = animationState != 1 && animationState != 3 && !isInteractionLocked(level, pos);
        if (accepted) {
            // Clearing the flag hands the door to manual control: a later loss of power will not
            // close it, and the timer below may.
            setRedstoneControlled(level, pos, false);
            trigger(level, pos, state, open);
        }
        if (syncPair) {
            // The pair is asked to follow even when this door rejected the request; the pair then
            // applies its own guard.
            syncPairedManual(level, pos, open);
        }
        if (open && accepted) {
            // A manually opened door closes again on its own unless redstone has taken over or
            // the optional auto-close timer is on.
            ScheduledTaskManager.schedule(level, 100, () -> {
                if (DoorAutoClose.enabled(level, pos)) return;
                BlockState currentState = level.m_8055_(pos);
                if (currentState.m_60734_() == this && isOpen(currentState) && !isRedstoneControlled(level, pos)) {
                    trigger(level, pos, currentState, false);
                }
            });
        }
    }

    public void triggerRedstone(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        triggerRedstone(level, pos, state, open, true);
    }

    /**
     * Both flags follow the requested direction, so after a redstone close the door counts as
     * unpowered and not redstone-controlled. They are set before trigger and stay set even when
     * trigger rejects the change.
     */
    private void triggerRedstone(ServerLevel level, BlockPos pos, BlockState state, boolean open, boolean syncPair) {
        setLastPowered(level, pos, open);
        setRedstoneControlled(level, pos, open);
        trigger(level, pos, state, open);
        if (syncPair) {
            syncPairedRedstone(level, pos, open);
        }
    }

    /**
     * Gives other classes read access to the block entity's redstone flag.
     */
    public boolean isRedstoneControlledAt(Level level, BlockPos pos) {
        return isRedstoneControlled(level, pos);
    }

    /**
     * Every open or close goes through here: it sets the transition value, plays the sound,
     * informs the block entity and schedules the settle.
     */
    private void trigger(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int animationState = state.m_61143_(ANIMATION);
        if (animationState == 1 || animationState == 3 || isInteractionLocked(level, pos)) {
            return;
        }

        // Locks first, so any second request within the next 20 ticks hits the guard above.
        lockInteraction(level, pos, INTERACTION_LOCK_TICKS);

        int transitionState = open ? 1 : 3;
        int settledState = open ? 2 : 0;

        level.m_7731_(pos, state.m_61124_(ANIMATION, transitionState), 3);
        level.m_5594_(null, pos, ModSounds.LAB_DOOR1.get(), SoundSource.BLOCKS, 2.8125f, 1.0f);
        if (level.m_7702_(pos) instanceof LabDoor1BlockEntity animated) {
            // The entity stores the settled value ahead of time, while the animation it is told to
            // start is the transition.
            animated.setPersistedStableAnimation(settledState);
            animated.onAnimationTriggered(transitionState);
        }

        ScheduledTaskManager.schedule(level, INTERACTION_LOCK_TICKS, () -> {
            BlockState currentState = level.m_8055_(pos);
            // Skips the settle if the block was replaced or its animation value changed meanwhile,
            // so a stale task cannot overwrite a newer state.
            if (currentState.m_60734_() != this || currentState.m_61143_(ANIMATION) != transitionState) {
                return;
            }
            level.m_7731_(pos, currentState.m_61124_(ANIMATION, settledState), 3);
            if (level.m_7702_(pos) instanceof LabDoor1BlockEntity currentAnimated) {
                currentAnimated.setPersistedStableAnimation(settledState);
                currentAnimated.onAnimationTriggered(settledState);
            }
        });
    }

    private void syncPairedManual(ServerLevel level, BlockPos pos, boolean open) {
        // Does nothing when the manager finds no paired controller or that position holds another
        // block.
        BlockPos pairedPos = LabDoor1Manager.findPairedController(level, pos);
        if (pairedPos == null) {
            return;
        }
        BlockState pairedState = level.m_8055_(pairedPos);
        if (pairedState.m_60734_() instanceof LabDoor1Block pairedDoor) {
            pairedDoor.triggerManual(level, pairedPos, pairedState, open, false);
        }
    }

    private void syncPairedRedstone(ServerLevel level, BlockPos pos, boolean open) {
        BlockPos pairedPos = LabDoor1Manager.findPairedController(level, pos);
        if (pairedPos == null) {
            return;
        }
        BlockState pairedState = level.m_8055_(pairedPos);
        if (pairedState.m_60734_() instanceof LabDoor1Block pairedDoor) {
            pairedDoor.triggerRedstone(level, pairedPos, pairedState, open, false);
        }
    }

    private boolean isOpen(BlockState state) {
        return state.m_61143_(ANIMATION) == 2;
    }

    private boolean isClosed(BlockState state) {
        return state.m_61143_(ANIMATION) == 0;
    }

    /**
     * This helper and the ones below return false, or do nothing, when the block entity is missing
     * or of another type.
     */
    private boolean isRedstoneControlled(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof LabDoor1BlockEntity animated && animated.isRedstoneControlled();
    }

    private boolean isInteractionLocked(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof LabDoor1BlockEntity animated && animated.isInteractionLocked();
    }

    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof LabDoor1BlockEntity animated) {
            animated.lockInteractionForTicks(ticks);
        }
    }

    private void setRedstoneControlled(Level level, BlockPos pos, boolean redstoneControlled) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof LabDoor1BlockEntity animated) {
            animated.setRedstoneControlled(redstoneControlled);
        }
    }

    private boolean wasLastPowered(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof LabDoor1BlockEntity animated && animated.wasLastPowered();
    }

    private void setLastPowered(Level level, BlockPos pos, boolean powered) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof LabDoor1BlockEntity animated) {
            animated.setLastPowered(powered);
        }
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Placement is checked again after the block is set. On the server an invalid spot
        // destroys the block with drops, and no proxies are placed.
        if (!LabDoor1Manager.hasValidPlacement(level, pos)) {
            if (!level.m_5776_()) {
                level.m_46961_(pos, true);
            }
            return;
        }
        // Proxy blocks are added only after the check passes. The entity is then given the current
        // animation value.
        LabDoor1Manager.placeProxyBlocks(level, pos);
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof LabDoor1BlockEntity animated) {
            animated.onAnimationTriggered(state.m_61143_(ANIMATION));
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            // Runs before super, so on the server the whole door, proxies included, is removed
            // through the manager.
            LabDoor1Manager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            // Explosions remove the full door through the manager, as breaking does.
            LabDoor1Manager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, ANIMATION, MIRRORED);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation and mirroring return the state unchanged, so FACING and MIRRORED stay as
        // placed.
        return state;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // Pistons are blocked by the door rather than moving it.
        return PushReaction.BLOCK;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each controller gets its entity from the registered LAB_DOOR1 type, and that entity
        // holds the flags used above.
        return ModBlockEntities.LAB_DOOR1.get().m_155264_(pos, state);
    }
}
