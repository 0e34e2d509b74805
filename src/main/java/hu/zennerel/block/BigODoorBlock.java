/*
 * Runs the controller block of a large multiblock door through a four-value ANIMATION cycle: 0
 * closed, 1 opening, 2 open, 3 closing. Redstone edges found by handleRedstoneUpdate and toggles
 * from triggerControllerToggle both pass through triggerRedstone into trigger. trigger sets the
 * transition state, locks interaction, queues timed sounds and schedules two delayed steps: one
 * that flips PROXIES_OPEN and resyncs the proxy blocks, and one that settles ANIMATION. Per-door
 * memory (last power, redstone control, interaction lock, persisted stable animation) lives in the
 * BigODoorBlockEntity at the controller position. Each delayed step first checks that the block
 * and block entity are unchanged before it acts.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.BigODoorBlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.BigODoorGeometry;
import hu.zennerel.util.BigODoorManager;
import hu.zennerel.util.BigOObstructionWarnings;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.DoorNavigation;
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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class BigODoorBlock extends NonReplaceableDoorEntityBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * Only the settled values 0 and 2 accept a new trigger; trigger ignores requests while the
     * value is 1 or 3.
     */
    public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);
    /**
     * PROXIES_OPEN matters only while ANIMATION is 1 or 3, where getProxyAnimation reads it.
     * trigger sets it to the opposite of the target at the start and to the target after the proxy
     * delay.
     */
    public static final BooleanProperty PROXIES_OPEN = BooleanProperty.m_61465_("proxies_open");

    /**
     * Each proxy delay is shorter than the matching transition (120 of 231 ticks opening, 80 of
     * 200 closing). The proxies therefore switch shape partway through the animation, before
     * ANIMATION settles.
     */
    private static final int OPEN_PROXY_DELAY_TICKS = 120;
    private static final int CLOSE_PROXY_DELAY_TICKS = 80;
    /**
     * The block entity holds this lock, which is set on every accepted trigger. It is much shorter
     * than either transition.
     */
    private static final int INTERACTION_LOCK_TICKS = 20;
    private static final int OPEN_TRANSITION_TICKS = 231;
    private static final int CLOSE_TRANSITION_TICKS = 200;

    public BigODoorBlock(BlockBehaviour.Properties properties) {
        super(properties.m_60988_());
        this.m_49959_(this.m_49966_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(ANIMATION, 0)
                .m_61124_(PROXIES_OPEN, false));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction facing = context.m_8125_().m_122424_();
        BlockPos pos = context.m_8083_();
        // Returns null when BigODoorManager.hasValidPlacement rejects this position and facing; an
        // accepted door always starts at ANIMATION 0.
        if (BigODoorManager.hasValidPlacement(context.m_43725_(), pos, facing)) {
            return this.m_49966_().m_61124_(FACING, facing).m_61124_(ANIMATION, 0);
        }
        return null;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return BigODoorManager.getControllerSelectionShape(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Looks up the geometry entry keyed by BlockPos.f_121853_ for the current facing, using
        // getProxyAnimation rather than the raw ANIMATION, so mid-transition states use the closed
        // or open shape chosen by PROXIES_OPEN.
        return BigODoorGeometry.shapes(state.m_61143_(FACING), getProxyAnimation(state)).getOrDefault(BlockPos.f_121853_, Shapes.m_83040_());
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Treats only proxy animation 2 as open, so during a transition passability follows
        // PROXIES_OPEN rather than the raw state.
        return DoorNavigation.isPassable(
                getProxyAnimation(state) == 2,
                m_5939_(state, level, pos, CollisionContext.m_82749_()));
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // A PickaxeItem gives 0.025 per call against 0.01 otherwise, so a pickaxe breaks the block
        // 2.5 times as fast.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025F : 0.01F;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moving) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            handleRedstoneUpdate(serverLevel, pos, state);
        }
    }

    /**
     * Reacts to power edges, not levels. A rising edge toggles the door (closed opens, open
     * closes), and a falling edge only closes an open door. While ANIMATION is 1 or 3, an edge
     * triggers nothing but the new power value is still stored. triggerRedstone then overwrites
     * the stored value with its target. For example, after a rising edge closes an open door, the
     * stored value is false, so a later update with power still on reads as another rising edge.
     */
    public void handleRedstoneUpdate(ServerLevel level, BlockPos pos, BlockState state) {
        // Returns before the stored power is touched, so the stored value stays as it was while
        // linked control blocks external redstone.
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, pos)) {
            return;
        }
        boolean powered = BigODoorManager.isAnyPartPowered(level, pos);
        boolean wasPowered = wasLastPowered(level, pos);

        if (powered != wasPowered) {
            setLastPowered(level, pos, powered);
        }

        if (powered && !wasPowered) {
            if (isClosed(state)) {
                triggerRedstone(level, pos, state, true);
            } else if (isOpen(state)) {
                triggerRedstone(level, pos, state, false);
            }
        } else if (!powered && wasPowered) {
            if (isOpen(state)) {
                triggerRedstone(level, pos, state, false);
            }
        }
    }

    public void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
    }

    /**
     * Stores the target (true for open) as both last power and the redstone-control flag before
     * calling trigger. Both values are written even when trigger then refuses because of a
     * transition, lock or obstruction.
     */
    public void triggerRedstone(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        setLastPowered(level, pos, open);
        setRedstoneControlled(level, pos, open);
        trigger(level, pos, state, open);
    }

    /**
     * Toggles without reading power: closed opens, open closes, and states 1 and 3 do nothing.
     */
    public void triggerControllerToggle(ServerLevel level, BlockPos pos, BlockState state) {
        if (isClosed(state)) triggerRedstone(level, pos, state, true);
        else if (isOpen(state)) triggerRedstone(level, pos, state, false);
    }

    /**
     * expectedEntity records the block entity present before any change, and both scheduled steps
     * compare against it. A door that is replaced, or that has left this transition state, makes
     * those steps return without effect. Opening trace: ANIMATION 0 to 1 with PROXIES_OPEN false
     * at tick 0, PROXIES_OPEN true and proxies resynced at tick 120, ANIMATION 2 at tick 231.
     */
    private void trigger(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int animationState = state.m_61143_(ANIMATION);
        if (animationState == 1 || animationState == 3 || isInteractionLocked(level, pos)) {
            return;
        }
        // An obstructed transition is reported through BigOObstructionWarnings, and no state, lock
        // or sound changes.
        if (!BigODoorManager.canTransition(level, pos, state.m_61143_(FACING))) {
            BigOObstructionWarnings.blockedTransition(level, pos, state, open);
            return;
        }

        BlockEntity expectedEntity = level.m_7702_(pos);
        lockInteraction(level, pos, INTERACTION_LOCK_TICKS);
        int transitionState = open ? 1 : 3;
        int settledState = open ? 2 : 0;
        int duration = open ? OPEN_TRANSITION_TICKS : CLOSE_TRANSITION_TICKS;

        // PROXIES_OPEN starts as the opposite of the target, so the proxies keep the shape of the
        // state being left until the proxy delay passes.
        level.m_7731_(pos, state.m_61124_(ANIMATION, transitionState).m_61124_(PROXIES_OPEN, !open), 3);
        // Passes false in both directions; the target value reaches syncProxiesForState only in
        // the two scheduled steps.
        BigODoorManager.syncProxiesForState(level, pos, false);
        playTransitionSounds(level, pos, open);

        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof BigODoorBlockEntity animated) {
            // The block entity receives the settled target ahead of time, then is told about the
            // transition state.
            animated.setPersistedStableAnimation(settledState);
            animated.onAnimationTriggered(transitionState);
        }
        ScheduledTaskManager.schedule(level, open ? OPEN_PROXY_DELAY_TICKS : CLOSE_PROXY_DELAY_TICKS, () -> {
            // The proxy step skips a position that is not loaded; the settle step below reads the
            // state without this check.
            if (!level.m_46805_(pos)) return;
            BlockState currentState = level.m_8055_(pos);
            // A changed block, a different block entity or a different ANIMATION value since
            // trigger ran cancels this step.
            if (currentState.m_60734_() != this
                    || level.m_7702_(pos) != expectedEntity
                    || currentState.m_61143_(ANIMATION) != transitionState) {
                return;
            }
            level.m_7731_(pos, currentState.m_61124_(PROXIES_OPEN, open), 3);
            BigODoorManager.syncProxiesForState(level, pos, open);
        });
        ScheduledTaskManager.schedule(level, duration, () -> {
            BlockState currentState = level.m_8055_(pos);
            if (currentState.m_60734_() != this
                    || level.m_7702_(pos) != expectedEntity
                    || currentState.m_61143_(ANIMATION) != transitionState) {
                return;
            }
            // Sets ANIMATION and PROXIES_OPEN together, so the settled state matches the target
            // even if the proxy step was cancelled.
            level.m_7731_(pos, currentState.m_61124_(ANIMATION, settledState)
                    .m_61124_(PROXIES_OPEN, open), 3);
            BigODoorManager.syncProxiesForState(level, pos, open);
            BlockEntity currentEntity = level.m_7702_(pos);
            if (currentEntity instanceof BigODoorBlockEntity currentAnimated) {
                currentAnimated.setPersistedStableAnimation(settledState);
                currentAnimated.onAnimationTriggered(settledState);
            }
        });
    }

    /**
     * Reduces the four animation values to the two shapes the proxies use. Values 0 and 2 pass
     * through unchanged, while 1 and 3 become 2 or 0 according to PROXIES_OPEN. Example: opening
     * (1) gives 0 before the proxy delay and 2 after it.
     */
    public static int getProxyAnimation(BlockState state) {
        int animation = state.m_61143_(ANIMATION);
        if (animation == 0 || animation == 2) {
            return animation;
        }
        return state.m_61143_(PROXIES_OPEN) ? 2 : 0;
    }
    private boolean isOpen(BlockState state) {
        return state.m_61143_(ANIMATION) == 2;
    }

    private boolean isClosed(BlockState state) {
        return state.m_61143_(ANIMATION) == 0;
    }

    private boolean isRedstoneControlled(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof BigODoorBlockEntity animated && animated.isRedstoneControlled();
    }

    private boolean isInteractionLocked(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof BigODoorBlockEntity animated && animated.isInteractionLocked();
    }

    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof BigODoorBlockEntity animated) {
            animated.lockInteractionForTicks(ticks);
        }
    }

    private void setRedstoneControlled(Level level, BlockPos pos, boolean redstoneControlled) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof BigODoorBlockEntity animated) {
            animated.setRedstoneControlled(redstoneControlled);
        }
    }

    private boolean wasLastPowered(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof BigODoorBlockEntity animated && animated.wasLastPowered();
    }

    private void setLastPowered(Level level, BlockPos pos, boolean powered) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof BigODoorBlockEntity animated) {
            animated.setLastPowered(powered);
        }
    }

    /**
     * Queues six sounds at fixed tick offsets inside the transition: opening up to tick 196 of
     * 231, closing up to tick 185 of 200. Each sound plays only if the door is still in this
     * call's transition state, so a cancelled or replaced door goes silent.
     */
    private void playTransitionSounds(ServerLevel level, BlockPos pos, boolean open) {
        BlockEntity expected = level.m_7702_(pos);
        int expectedState = open ? 1 : 3;
        if (open) {
            scheduleSound(level, pos, expected, expectedState, 3, ModSounds.BIGO_LOCK.get());
            scheduleSound(level, pos, expected, expectedState, 18, ModSounds.BIGO_LOCK.get());
            scheduleSound(level, pos, expected, expectedState, 36, ModSounds.BIGO_ROTATION.get());
            scheduleSound(level, pos, expected, expectedState, 100, ModSounds.BIGO_STOP.get());
            scheduleSound(level, pos, expected, expectedState, 101, ModSounds.BIGO_OPEN.get());
            scheduleSound(level, pos, expected, expectedState, 196, ModSounds.BIGO_END.get());
        } else {
            scheduleSound(level, pos, expected, expectedState, 0, ModSounds.BIGO_OPEN.get());
            scheduleSound(level, pos, expected, expectedState, 99, ModSounds.BIGO_END.get());
            scheduleSound(level, pos, expected, expectedState, 100, ModSounds.BIGO_ROTATION.get());
            scheduleSound(level, pos, expected, expectedState, 163, ModSounds.BIGO_STOP.get());
            scheduleSound(level, pos, expected, expectedState, 169, ModSounds.BIGO_LOCK.get());
            scheduleSound(level, pos, expected, expectedState, 185, ModSounds.BIGO_LOCK.get());
        }
    }

    /**
     * An offset of 0 runs at once, and it still passes the ANIMATION check because trigger has
     * already written the transition state. Any other offset is handed to ScheduledTaskManager.
     */
    private void scheduleSound(ServerLevel level, BlockPos pos, BlockEntity expected,
            int expectedState, int ticks, SoundEvent sound) {
        Runnable play = () -> {
            if (!level.m_46805_(pos)
                    || level.m_7702_(pos) != expected
                    || level.m_8055_(pos).m_60734_() != this
                    || level.m_8055_(pos).m_61143_(ANIMATION) != expectedState) {
                return;
            }
            playMarkerSound(level, pos, sound, 2.8125F, 1.0F);
        };
        if (ticks == 0) {
            play.run();
        } else {
            ScheduledTaskManager.schedule(level, ticks, play);
        }
    }

    private void playMarkerSound(ServerLevel level, BlockPos pos, SoundEvent sound, float volume, float pitch) {
        if (level.m_8055_(pos).m_60734_() != this) return;
        level.m_5594_(null, pos, sound, SoundSource.BLOCKS, volume, pitch);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Proxy removal runs only when the new state's block differs from this one. The ANIMATION
        // and PROXIES_OPEN updates from trigger keep the same block, so they do not remove the
        // proxies.
        if (!state.m_60713_(newState.m_60734_())) {
            BigODoorManager.removeProxies(level, pos, state.m_61143_(FACING));
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Lays out the proxy blocks for the placed facing, then reports the initial ANIMATION (0
        // from placement) to the block entity.
        BigODoorManager.placeProxyBlocks(level, pos, state.m_61143_(FACING));
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof BigODoorBlockEntity animated) {
            animated.onAnimationTriggered(state.m_61143_(ANIMATION));
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Breaking the whole door happens only on the server and before the superclass handling;
        // exploding follows the same order.
        if (!level.m_5776_()) {
            BigODoorManager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            BigODoorManager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, ANIMATION, PROXIES_OPEN);
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }

    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns a ticker only on the server and only for the BIGO entity type. On each tick it
        // passes the current state to BigOObstructionWarnings.
        if (level.m_5776_() || type != ModBlockEntities.BIGO.get()) return null;
        return (world, pos, currentState, entity) -> {
            if (world instanceof ServerLevel server) BigOObstructionWarnings.tick(server, pos, currentState);
        };
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return ModBlockEntities.BIGO.get().m_155264_(pos, state);
    }
}
