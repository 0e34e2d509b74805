/*
 * Controller block of a multiblock security door. Its block state stores the facing, mount,
 * animation phase and a 0..120 pose, and the attached SecurityDoor3BlockEntity holds interaction,
 * redstone and persisted-phase data. Proxy placement, shapes, breaking and row membership are
 * handed to the SecurityDoor3 utility classes. Player use and neighbour updates go to
 * SecurityDoor3RowManager. startRowTransition runs an open or close by scheduling one
 * ScheduledTaskManager task per tick, and each task advances POSE and resyncs the proxies. The
 * proxies, pathfinding and the server ticker read that same state, so every state write here is
 * visible to them.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.SecurityDoor3BlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.DoorNavigation;
import hu.zennerel.util.ScheduledTaskManager;
import hu.zennerel.util.SecurityDoor3EntityMotion;
import hu.zennerel.util.SecurityDoor3Geometry;
import hu.zennerel.util.SecurityDoor3Manager;
import hu.zennerel.util.SecurityDoor3ObstructionWarnings;
import hu.zennerel.util.SecurityDoor3RowManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class SecurityDoor3Block extends NonReplaceableDoorEntityBlock implements EntityBlock {
    /**
     * Face the door was placed against. Read it through getMountDirection, which also takes
     * UPSIDE_DOWN into account.
     */
    public static final DirectionProperty MOUNT = DirectionProperty.m_156003_("mount");
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * Phase of the door: 0 closed, 1 opening, 2 open, 3 closing. startRowTransition writes it, and
     * isOpen, isClosed and the server ticker read it.
     */
    public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);
    public static final BooleanProperty UPSIDE_DOWN = BooleanProperty.m_61465_("upside_down");
    /**
     * Animation frame. Opening writes 1..59 and settles at 60. Closing starts at 60, writes
     * 61..120 and settles at 0. So 60 is both the settled open pose and the first closing pose.
     */
    public static final IntegerProperty POSE = IntegerProperty.m_61631_("pose", 0, 120);
    private static final int OPEN_PROXY_DELAY_TICKS = 15;
    private static final int CLOSE_PROXY_DELAY_TICKS = 10;
    /**
     * Set at the start of every transition. It matches the 60-tick open and close durations.
     */
    private static final int INTERACTION_LOCK_TICKS = 60;
    private static final int OPEN_TRANSITION_TICKS = 60;
    private static final int CLOSE_TRANSITION_TICKS = 60;

    public SecurityDoor3Block(BlockBehaviour.Properties properties) {
        super(properties.m_60988_());
        // Default state is a closed, upright door facing NORTH, mounted UP, at pose 0.
        this.m_49959_(this.m_49966_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(ANIMATION, 0)
                .m_61124_(POSE, 0)
                .m_61124_(UPSIDE_DOWN, false)
                .m_61124_(MOUNT, Direction.UP));
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    /**
     * Builds the state from the placement context. The clicked face becomes MOUNT, and FACING
     * comes from the context's horizontal direction.
     */
    public @Nullable BlockState m_5573_(BlockPlaceContext context) {
        Direction facing = context.m_8125_().m_122424_();
        BlockPos pos = context.m_8083_();
        Direction mount = context.m_43719_();
        // Only a DOWN mount sets UPSIDE_DOWN. MOUNT still stores DOWN itself.
        boolean upsideDown = mount == Direction.DOWN;

        // A null result leaves no state to place, so a spot the manager rejects is never filled.
        if (!SecurityDoor3Manager.hasValidPlacement(context.m_43725_(), pos, facing, mount)) {
            return null;
        }

        return this.m_49966_()
                .m_61124_(FACING, facing)
                .m_61124_(ANIMATION, 0)
                .m_61124_(UPSIDE_DOWN, upsideDown)
                .m_61124_(MOUNT, mount);
    }

    /**
     * The outline comes from the manager and depends only on the state, not on the world.
     */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SecurityDoor3Manager.getControllerSelectionShape(state);
    }

    /**
     * Takes the current pose's geometry and picks the entry stored under BlockPos.f_121853_. If
     * there is no such entry, the m_83040_ shape is returned.
     */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.m_61143_(FACING);
        Direction mount = getMountDirection(state);
        return SecurityDoor3Geometry.shapes(facing, getProxyAnimation(state), mount)
                .getOrDefault(BlockPos.f_121853_, Shapes.m_83040_());
    }

    /**
     * The door counts as open only at pose exactly 60. Mid-animation poses are judged by
     * DoorNavigation from the collision shape alone.
     */
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return DoorNavigation.isPassable(
                getProxyAnimation(state) == 60,
                this.m_5939_(state, level, pos, CollisionContext.m_82749_()));
    }

    /**
     * No entity can destroy the controller, whatever the state.
     */
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    /**
     * Holding a pickaxe in the main hand gives 0.025 per call instead of 0.01, so mining is 2.5
     * times faster.
     */
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025F : 0.01F;
    }

    public InteractionResult m_6227_(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit) {
        // A debug tool in the interacting hand passes, so the click is not turned into a door use.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }
        // Sneaking players also pass, which lets them place against or otherwise use the door
        // without toggling it.
        if (player.m_6144_()) {
            return InteractionResult.PASS;
        }

        // Only the server forwards the use. The client just reports its side-dependent result
        // below.
        if (level instanceof ServerLevel server) {
            SecurityDoor3Manager.forwardUse(server, pos);
        }

        return InteractionResult.m_19078_(level.m_5776_());
    }

    public void m_6861_(
            BlockState state,
            Level level,
            BlockPos pos,
            Block neighborBlock,
            BlockPos fromPos,
            boolean moving) {
        // Runs the inherited neighbour handling first. Redstone is then re-evaluated only on the
        // server.
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            handleRedstoneUpdate(serverLevel, pos, state);
        }
    }

    public void handleRedstoneUpdate(ServerLevel level, BlockPos pos, BlockState state) {
        // Re-evaluation is by position alone. The row manager reads whatever it needs from the
        // level.
        SecurityDoor3RowManager.redstoneChanged(level, pos);
    }

    public void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        // Same request as triggerRedstone, but tagged MANUAL so the row manager can tell the input
        // sources apart.
        SecurityDoor3RowManager.setOpen(level, pos, open, SecurityDoor3RowManager.Input.MANUAL);
    }

    public void triggerRedstone(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        SecurityDoor3RowManager.setOpen(level, pos, open, SecurityDoor3RowManager.Input.REDSTONE);
    }

    public void triggerControllerToggle(ServerLevel level, BlockPos pos, BlockState state) {
        SecurityDoor3RowManager.toggleController(level, pos);
    }

    /**
     * Drives one open or close of this controller. It locks interaction, writes the transition
     * phase, and schedules tasks at ticks 1..duration-1 plus a final one at duration. Each task
     * first checks that the chunk is loaded, that the block and block entity are still the same,
     * and that the phase is unchanged. A transition that was replaced, broken or aborted therefore
     * leaves its remaining tasks doing nothing.
     */
    public void startRowTransition(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        // Captured before the state write. The tasks compare by identity, so a door broken and
        // re-placed here mid-transition is not driven by stale tasks.
        BlockEntity expectedEntity = level.m_7702_(pos);
        lockInteraction(level, pos, INTERACTION_LOCK_TICKS);

        // Opening uses phases 1 then 2, closing uses 3 then 0.
        int transitionState = open ? 1 : 3;
        int settledState = open ? 2 : 0;
        int duration = open ? OPEN_TRANSITION_TICKS : CLOSE_TRANSITION_TICKS;
        // Closing restarts from pose 60 even if the stored pose differs. Opening starts from 0.
        level.m_7731_(pos, state
                .m_61124_(ANIMATION, transitionState)
                .m_61124_(POSE, open ? 0 : 60), 3);
        // Passes false even when opening, so the proxies sync as not open until the first tick
        // task runs.
        SecurityDoor3Manager.syncProxiesForState(level, pos, false);

        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SecurityDoor3BlockEntity animated) {
            // The target phase is recorded before the animation begins. The entity is then told
            // about the transition phase.
            animated.setPersistedStableAnimation(settledState);
            animated.onAnimationTriggered(transitionState);
        }

        // Opening steps the pose through 0..60, closing through 60..120.
        for (int tick = 1; tick < duration; tick++) {
            // With duration 60, opening writes poses 1..59 and closing writes 61..119. Tick 60 is
            // left to the final task.
            int pose = open ? tick : 60 + tick;
            ScheduledTaskManager.schedule(level, tick, () -> {
                if (!level.m_46805_(pos)) {
                    return;
                }
                BlockState current = level.m_8055_(pos);
                // A changed phase means another transition or an abort has taken over, so this
                // task must not overwrite its state.
                if (current.m_60734_() != this
                        || level.m_7702_(pos) != expectedEntity
                        || current.m_61143_(ANIMATION) != transitionState) {
                    return;
                }
                // While closing, entities are moved from the stored pose to the next one before
                // the pose is written. A refused move cancels the close through the row manager
                // and skips the write.
                if (!open && !SecurityDoor3EntityMotion.moveEntities(
                        level,
                        pos,
                        current.m_61143_(FACING),
                        getMountDirection(current),
                        current.m_61143_(POSE),
                        pose)) {
                    SecurityDoor3RowManager.abortClosing(level, pos);
                    return;
                }
                level.m_7731_(pos, current.m_61124_(POSE, pose), 3);
                // The proxies follow every pose step. The flag is the real direction from here on.
                SecurityDoor3Manager.syncProxiesForState(level, pos, open);
            });
        }

        // Final step. For closing it pushes entities to pose 120, then stores the settled phase:
        // opening ends at phase 2 with pose 60, closing at phase 0 with pose 0.
        ScheduledTaskManager.schedule(level, duration, () -> {
            if (!level.m_46805_(pos)) {
                return;
            }
            BlockState currentState = level.m_8055_(pos);
            if (currentState.m_60734_() != this
                    || level.m_7702_(pos) != expectedEntity
                    || currentState.m_61143_(ANIMATION) != transitionState) {
                return;
            }
            // Closing pushes to 120 as the last frame even though the stored settled pose is 0.
            if (!open && !SecurityDoor3EntityMotion.moveEntities(
                    level,
                    pos,
                    currentState.m_61143_(FACING),
                    getMountDirection(currentState),
                    currentState.m_61143_(POSE),
                    120)) {
                SecurityDoor3RowManager.abortClosing(level, pos);
                return;
            }
            level.m_7731_(pos, currentState.m_61124_(ANIMATION, settledState)
                    .m_61124_(POSE, open ? 60 : 0), 3);
            SecurityDoor3Manager.syncProxiesForState(level, pos, open);
            BlockEntity currentEntity = level.m_7702_(pos);
            if (currentEntity instanceof SecurityDoor3BlockEntity currentAnimated) {
                currentAnimated.setPersistedStableAnimation(settledState);
                currentAnimated.onAnimationTriggered(settledState);
            }
            // After settling, the row's redstone is re-checked. This lets an input that changed
            // during the 60 ticks start the next transition.
            SecurityDoor3RowManager.redstoneChanged(level, pos);
        });
    }

    /**
     * Legacy-style states with MOUNT UP and UPSIDE_DOWN set count as mounted DOWN. Any other mount
     * is returned unchanged.
     */
    public static Direction getMountDirection(BlockState state) {
        Direction mount = state.m_61143_(MOUNT);
        return mount == Direction.UP && state.m_61143_(UPSIDE_DOWN) ? Direction.DOWN : mount;
    }

    /**
     * Returns POSE. Callers compare it with 60 to detect a fully open door.
     */
    public static int getProxyAnimation(BlockState state) {
        return state.m_61143_(POSE);
    }

    private boolean isOpen(BlockState state) {
        return state.m_61143_(ANIMATION) == 2;
    }

    private boolean isClosed(BlockState state) {
        return state.m_61143_(ANIMATION) == 0;
    }

    /**
     * The block-entity helpers below all read or write through a SecurityDoor3BlockEntity. With
     * any other block entity, or none, the readers return false and the writers do nothing.
     */
    private boolean isRedstoneControlled(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof SecurityDoor3BlockEntity animated && animated.isRedstoneControlled();
    }

    private boolean isInteractionLocked(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof SecurityDoor3BlockEntity animated && animated.isInteractionLocked();
    }

    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SecurityDoor3BlockEntity animated) {
            animated.lockInteractionForTicks(ticks);
        }
    }

    private void setRedstoneControlled(Level level, BlockPos pos, boolean redstoneControlled) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SecurityDoor3BlockEntity animated) {
            animated.setRedstoneControlled(redstoneControlled);
        }
    }

    private boolean wasLastPowered(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof SecurityDoor3BlockEntity animated && animated.wasLastPowered();
    }

    private void setLastPowered(Level level, BlockPos pos, boolean powered) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SecurityDoor3BlockEntity animated) {
            animated.setLastPowered(powered);
        }
    }

    public void m_6810_(
            BlockState state,
            Level level,
            BlockPos pos,
            BlockState newState,
            boolean moving) {
        // Proxies are removed only when the block itself changes. The pose and phase writes from
        // startRowTransition keep the same block, so they leave the proxies in place.
        if (!state.m_60713_(newState.m_60734_())) {
            SecurityDoor3Manager.removeProxies(level, pos, state.m_61143_(FACING), getMountDirection(state));
        }
        super.m_6810_(state, level, pos, newState, moving);
    }

    public void m_6402_(
            Level level,
            BlockPos pos,
            BlockState state,
            @Nullable LivingEntity placer,
            ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Proxies are placed before the row join, so the row manager sees a complete door. The
        // proxy call receives only the facing.
        SecurityDoor3Manager.placeProxyBlocks(level, pos, state.m_61143_(FACING));
        if (level instanceof ServerLevel server) {
            SecurityDoor3RowManager.joinPlaced(server, pos);
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SecurityDoor3BlockEntity animated) {
            // Starts the entity's animation at whatever phase the placed state carries, normally
            // 0.
            animated.onAnimationTriggered(state.m_61143_(ANIMATION));
        }
    }

    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            // Breaking the controller tears down the whole door, but only on the server. The
            // inherited handling then runs on both sides.
            SecurityDoor3Manager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            // An explosion likewise removes the whole door on the server before the inherited
            // handling.
            SecurityDoor3Manager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // All five properties must be registered here, or the state writes above fail.
        builder.m_61104_(FACING, ANIMATION, POSE, UPSIDE_DOWN, MOUNT);
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Both FACING and MOUNT go through the rotation, so the mount stays consistent with the
        // facing.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)))
                .m_61124_(MOUNT, rotation.m_55954_(state.m_61143_(MOUNT)));
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_61124_(FACING, mirror.m_54848_(state.m_61143_(FACING)))
                .m_61124_(MOUNT, mirror.m_54848_(state.m_61143_(MOUNT)));
    }

    public PushReaction getPistonPushReaction(BlockState state) {
        // Pistons cannot push the controller, which would separate it from its proxies.
        return PushReaction.BLOCK;
    }

    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level,
            BlockState state,
            BlockEntityType<T> type) {
        // Only this mod's SECURITY_DOOR3 entity type gets a ticker.
        if (type != ModBlockEntities.SECURITY_DOOR3.get()) {
            return null;
        }

        if (level.m_5776_()) {
            // The client only advances the block entity's animation.
            return (world, pos, currentState, entity) -> SecurityDoor3BlockEntity.clientTick(
                    world,
                    pos,
                    currentState,
                    (SecurityDoor3BlockEntity) entity);
        }

        return (world, pos, currentState, entity) -> {
            if (world instanceof ServerLevel server) {
                SecurityDoor3ObstructionWarnings.tick(server, pos, currentState);
                // While fully open (phase 2), redstone is re-polled whenever the level time is a
                // multiple of 20, which is once every 20 ticks.
                if (currentState.m_61143_(ANIMATION) == 2 && server.m_46467_() % 20L == 0L) {
                    SecurityDoor3RowManager.redstoneChanged(server, pos);
                }
            }
        };
    }

    public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Creates the entity from the registered SECURITY_DOOR3 type.
        return ModBlockEntities.SECURITY_DOOR3.get().m_155264_(pos, state);
    }
}
