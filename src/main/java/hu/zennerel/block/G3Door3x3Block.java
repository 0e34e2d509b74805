/*
 * Implements the controller block of a three-by-three door. It holds a facing and a four-step
 * animation state, and owns the block entity that stores the redstone, sustained-signal and lock
 * flags. It asks G3Door3x3Manager for placement checks, shapes, proxy placement and whole-door
 * removal. Redstone changes seen here run a small state machine: a rising signal opens the door,
 * and losing the signal closes it only once that signal has counted as sustained. Every transition
 * passes through trigger, which locks interaction, sets the moving state and schedules the settled
 * state 38 ticks later.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.G3Door3x3BlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.G3Door3x3Manager;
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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The controller sits at the chosen position, and the rest of the door is filled by proxy blocks
 * that the manager places around it.
 */
public class G3Door3x3Block extends NonReplaceableDoorEntityBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    // 0 = closed, 1 = opening, 2 = open, 3 = closing
    public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);
    /**
     * Length in ticks of both the interaction lock and the delay before a transition settles; the
     * sustained-signal check runs 7 ticks later, at 45.
     */
    private static final int INTERACTION_LOCK_TICKS = 38;

    public G3Door3x3Block(BlockBehaviour.Properties properties) {
        super(properties);
        // New blocks default to facing north and closed (0).
        m_49959_(m_49966_().m_61124_(FACING, Direction.NORTH).m_61124_(ANIMATION, 0));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction facing = context.m_8125_().m_122424_();
        BlockPos pos = context.m_8083_();
        // If the manager rejects the footprint for this position and facing, null is returned and
        // no placement state is produced.
        if (!G3Door3x3Manager.hasValidPlacement(context.m_43725_(), pos, facing)) {
            return null;
        }

        return m_49966_().m_61124_(FACING, facing).m_61124_(ANIMATION, 0);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return G3Door3x3Manager.getControllerSelectionShape(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only the settled open state (2) uses the Shapes.m_83040_ shape; closed, opening and
        // closing all keep the manager's door shape, so the door still collides while it moves.
        return isOpen(state) ? Shapes.m_83040_() : G3Door3x3Manager.getDoorShapeAt(level, pos);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // Entities can never destroy the controller.
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // A pickaxe gives 0.025 progress instead of 0.01, two and a half times faster; any other
        // held item gets the slower rate.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025f : 0.01f;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Holding the proxy debug tool passes the click through, so the tool can act on the block
        // itself.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }
        // Only the server forwards the use to the manager; the client just returns the
        // side-dependent result.
        if (level instanceof ServerLevel serverLevel) {
            G3Door3x3Manager.forwardUse(serverLevel, pos);
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moving) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            // When the manager's links say external redstone should be ignored here, no flag
            // changes and nothing is triggered.
            if (DoorControllerLinks.shouldBlockExternalRedstone(serverLevel, pos)) {
                return;
            }

            // Power is checked across every part of the door for the current facing, not only at
            // the controller position.
            boolean powered = G3Door3x3Manager.isAnyPartPowered(level, pos, state.m_61143_(FACING));
            if (powered) {
                // A rising signal on a closed door that is not redstone-controlled marks it
                // controlled, resets the sustained flag and opens it. It then schedules the check
                // that decides whether the signal was held long enough.
                if (!isRedstoneControlled(level, pos) && isClosed(state)) {
                    setRedstoneControlled(level, pos, true);
                    setSustainedSignal(level, pos, false);
                    trigger(serverLevel, pos, state, true);
                    scheduleSustainedSignalCheck(serverLevel, pos);
                } else if (isRedstoneControlled(level, pos) && !isSustainedSignal(level, pos)) {
                    // Power is still on but has not yet counted as sustained, so another check is
                    // queued.
                    scheduleSustainedSignalCheck(serverLevel, pos);
                }
            } else if (isRedstoneControlled(level, pos)) {
                // Example: a pulse that ends after 10 ticks clears control before the 45-tick
                // check can set the sustained flag, so the door stays open. A signal held past 45
                // ticks closes the door when it drops.
                setRedstoneControlled(level, pos, false);
                // Only close on signal loss if the signal was held long enough to count as sustained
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
     * Clearing redstone control means a later loss of signal will not close a door opened by hand.
     * A click that trigger drops leaves the flag, and the door, to redstone.
     */
    public void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int current = state.m_61143_(ANIMATION);
        if (current != 1 && current != 3 && !isInteractionLocked(level, pos)) {
            setRedstoneControlled(level, pos, false);
        }
        trigger(level, pos, state, open);
    }

    public void triggerRedstone(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        // Opening marks the door redstone-controlled and closing clears the flag, even if trigger
        // then drops the request because the door is moving or locked.
        setRedstoneControlled(level, pos, open);
        trigger(level, pos, state, open);
    }

    public boolean isRedstoneControlledAt(Level level, BlockPos pos) {
        // Reads the flag from the block entity; false when no G3Door3x3BlockEntity is present at
        // pos.
        return isRedstoneControlled(level, pos);
    }

    private void trigger(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int current = state.m_61143_(ANIMATION);
        // Requests that arrive while opening (1), while closing (3) or while locked are dropped,
        // not queued.
        if (current == 1 || current == 3 || isInteractionLocked(level, pos)) {
            return;
        }

        // The lock is set before the state changes, so a second call in the same tick is refused.
        lockInteraction(level, pos, INTERACTION_LOCK_TICKS);

        // Example: opening gives moving state 1, which settles to 2; closing gives 3, which
        // settles to 0.
        int next = open ? 1 : 3;
        int settled = open ? 2 : 0;
        level.m_7731_(pos, state.m_61124_(ANIMATION, next), 3);
        playTransitionSound(level, pos, open);
        BlockEntity blockEntity = level.m_7702_(pos);
        // The block entity stores the settled value at once and is told the moving value, so its
        // animation starts now.
        if (blockEntity instanceof G3Door3x3BlockEntity animated) {
            animated.setPersistedStableAnimation(settled);
            animated.onAnimationTriggered(next);
        }
        // Once the lock length has passed, the moving state is replaced with the settled one.
        ScheduledTaskManager.schedule(level, INTERACTION_LOCK_TICKS, () -> {
            BlockState currentState = level.m_8055_(pos);
            // Skips if the block was replaced or its state no longer equals the moving value
            // written above, so a stale task cannot overwrite a newer state.
            if (currentState.m_60734_() != this || currentState.m_61143_(ANIMATION) != next) {
                return;
            }

            level.m_7731_(pos, currentState.m_61124_(ANIMATION, settled), 3);
            BlockEntity currentEntity = level.m_7702_(pos);
            if (currentEntity instanceof G3Door3x3BlockEntity currentAnimated) {
                currentAnimated.setPersistedStableAnimation(settled);
                currentAnimated.onAnimationTriggered(settled);
            }
        });
    }

    private boolean isClosed(BlockState state) {
        return state.m_61143_(ANIMATION) == 0;
    }

    private boolean isOpen(BlockState state) {
        return state.m_61143_(ANIMATION) == 2;
    }

    private void playTransitionSound(ServerLevel level, BlockPos pos, boolean open) {
        if (open) {
            level.m_5594_(null, pos, ModSounds.G3_DOOR_3X3_OPEN.get(), SoundSource.BLOCKS, 2.8125f, 1.0f);
            return;
        }
        level.m_5594_(null, pos, ModSounds.G3_DOOR_3X3_CLOSE.get(), SoundSource.BLOCKS, 2.8125f, 1.0f);
    }

    /**
     * These helpers read or write flags on the G3Door3x3BlockEntity at pos; if that entity is
     * absent or of another type, reads return false and writes do nothing.
     */
    private boolean isRedstoneControlled(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof G3Door3x3BlockEntity animated && animated.isRedstoneControlled();
    }

    private boolean isInteractionLocked(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof G3Door3x3BlockEntity animated && animated.isInteractionLocked();
    }

    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof G3Door3x3BlockEntity animated) {
            animated.lockInteractionForTicks(ticks);
        }
    }

    private void setRedstoneControlled(Level level, BlockPos pos, boolean redstoneControlled) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof G3Door3x3BlockEntity animated) {
            animated.setRedstoneControlled(redstoneControlled);
        }
    }

    private boolean isSustainedSignal(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof G3Door3x3BlockEntity animated && animated.isSustainedSignal();
    }

    private void setSustainedSignal(Level level, BlockPos pos, boolean sustainedSignal) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof G3Door3x3BlockEntity animated) {
            animated.setSustainedSignal(sustainedSignal);
        }
    }

    private void scheduleSustainedSignalCheck(ServerLevel level, BlockPos pos) {
        // Runs 45 ticks after the signal arrived, 7 ticks after the opening settles.
        ScheduledTaskManager.schedule(level, INTERACTION_LOCK_TICKS + 7, () -> {
            BlockState currentState = level.m_8055_(pos);
            if (currentState.m_60734_() != this) {
                return;
            }

            // The signal counts as sustained only if the door is still powered and still under
            // redstone control; a manual use in between, which clears control, prevents it.
            if (G3Door3x3Manager.isAnyPartPowered(level, pos, currentState.m_61143_(FACING)) && isRedstoneControlled(level, pos)) {
                setSustainedSignal(level, pos, true);
            }
        });
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        Direction facing = state.m_61143_(FACING);
        // The footprint is checked again after placement; if it fails, the server breaks the
        // controller at pos and no proxies are placed.
        if (!G3Door3x3Manager.hasValidPlacement(level, pos, facing)) {
            if (!level.m_5776_()) {
                level.m_46961_(pos, true);
            }
            return;
        }
        // Proxy blocks fill the rest of the door around the controller for this facing.
        G3Door3x3Manager.placeProxyBlocks(level, pos, facing);

        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof G3Door3x3BlockEntity animated) {
            // Syncs the block entity's animation with the placed state, which the placement state
            // sets to closed (0).
            animated.onAnimationTriggered(state.m_61143_(ANIMATION));
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            // On the server, breaking the controller removes the whole door through the manager
            // before the default handling runs.
            G3Door3x3Manager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            // An explosion likewise removes the whole door through the manager.
            G3Door3x3Manager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{FACING, ANIMATION});
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation and mirroring return the state unchanged, so the facing stays as placed.
        return state;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    public PushReaction getPistonPushReaction(BlockState state) {
        // Pistons cannot push the controller.
        return PushReaction.BLOCK;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Builds the block entity from the registered G3_DOOR_3X3 type.
        return ((BlockEntityType) ModBlockEntities.G3_DOOR_3X3.get()).m_155264_(pos, state);
    }
}
