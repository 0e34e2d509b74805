/*
 * Controller block of a multi-block glass door. A four-value ANIMATION property drives the door,
 * and TechDoorGlassManager handles placement checks, proxy blocks, shapes and whole-door removal.
 * Player use and redstone edges both end in trigger, which sets a transition value at once and
 * schedules a task that sets the settled value TRANSITION_DURATION_TICKS later. The paired
 * TechDoorGlassBlockEntity holds the state these paths share: the last powered flag, the
 * sustained-signal flag, whether the pulse began while open, a pending close and an interaction
 * lock. A close requested while the door is opening is stored as pending and carried out when the
 * door settles open, if the signal is off by then.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.TechDoorGlassBlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.ScheduledTaskManager;
import hu.zennerel.util.TechDoorGlassManager;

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
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class TechDoorGlassBlock extends NonReplaceableDoorEntityBlock implements EntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final IntegerProperty ANIMATION = TechDoor1Block.ANIMATION;

    /**
     * Timings in ticks. A transition settles 20 ticks after it starts, and each trigger requests
     * an interaction lock of 20 ticks. A signal held 50 ticks or more counts as sustained.
     */
    private static final int TRANSITION_DURATION_TICKS = 20;
    private static final int INTERACTION_LOCK_TICKS = 20;
    private static final int SUSTAINED_SIGNAL_THRESHOLD_TICKS = 50;
    /**
     * Works out to 2.8125, and the same volume is used for opening and closing.
     */
    private static final float HANGAR_SOUND_VOLUME = 1.5f * 1.875f;

    public TechDoorGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.m_49966_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(ANIMATION, 0));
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
        // Returns null, so nothing is placed, when hasValidPlacement rejects this position with
        // the reversed direction as facing.
        return TechDoorGlassManager.hasValidPlacement(context.m_43725_(), pos, facing)
                ? this.m_49966_().m_61124_(FACING, facing).m_61124_(ANIMATION, 0)
                : null;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Depends only on the state. The collision shape below is instead looked up by the manager
        // from the level and position.
        return TechDoorGlassManager.getControllerSelectionShape(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // While the manager reports the door open, non-player entities get Shapes.m_83040_.
        // Players, and contexts without an entity, always get the manager's door collision shape.
        if (TechDoorGlassManager.isOpenAt(level, pos) && isNonPlayerEntityContext(context)) {
            return Shapes.m_83040_();
        }
        return TechDoorGlassManager.getDoorCollisionShapeAt(level, pos);
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // True for every PathComputationType exactly while the manager reports the door open.
        return TechDoorGlassManager.isOpenAt(level, pos);
    }

    /**
     * True only for an EntityCollisionContext whose entity is non-null and not a Player. Any other
     * context returns false and keeps the normal door shape.
     */
    private static boolean isNonPlayerEntityContext(CollisionContext context) {
        if (context instanceof EntityCollisionContext entityContext) {
            Entity entity = entityContext.m_193113_();
            return entity != null && !(entity instanceof Player);
        }
        return false;
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // A PickaxeItem from m_21205_ gives 1/30, and anything else gives 1/90, a third of that.
        // Neither state nor position is considered.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 1.0f / 30.0f : 1.0f / 90.0f;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Holding the debug tool in the used hand passes, so it never toggles the door.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            // Asks to open unless ANIMATION is 2. A closed door opens, an open one closes, and
            // trigger ignores states 1 and 3.
            triggerManual(serverLevel, pos, state, !this.isOpen(state));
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

    /**
     * Acts only on changes of the signal. The block entity remembers the last powered value, and
     * an unchanged value returns early.
     */
    public void handleRedstoneUpdate(ServerLevel level, BlockPos pos, BlockState state) {
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, pos)) {
            return;
        }

        boolean powered = TechDoorGlassManager.isAnyPartPowered(level, pos, state.m_61143_(FACING));
        var blockEntity = level.m_7702_(pos);
        // Without the block entity there is nowhere to keep the pulse flags, so the update is
        // dropped.
        if (!(blockEntity instanceof TechDoorGlassBlockEntity animated)) {
            return;
        }

        boolean wasPowered = animated.wasPowered();
        if (powered == wasPowered) {
            return;
        }

        // Rising edge: the pulse counts as started while open unless ANIMATION is 0, and a
        // sustained-signal check is queued. A closed door then opens, an open door is asked to
        // close, and a door mid-transition only records the flags.
        if (powered) {
            animated.setPowered(true);
            animated.setPulseStartedWhileOpen(!isClosed(state));
            scheduleSustainedSignalCheck(level, pos);

            if (isClosed(state)) {
                trigger(level, pos, state, true);
            } else if (isOpen(state)) {
                requestClose(level, pos, state);
            }
            return;
        }

        // Falling edge: the door closes if the signal lasted 50 ticks or more (from the scheduled
        // flag or the measured duration), or if the pulse began while the door was not closed. For
        // example, a 10-tick pulse on a closed door opens it and leaves it open, while a signal
        // held 60 ticks closes it on release.
        long pulseDuration = animated.getCurrentPulseDuration();
        boolean sustained = animated.isSustainedSignal() || pulseDuration >= SUSTAINED_SIGNAL_THRESHOLD_TICKS;
        boolean pulseStartedWhileOpen = animated.didPulseStartWhileOpen();

        // Flags are cleared before requestClose so that a close deferred as pending is not blocked
        // later by a stale powered flag in the settle task.
        animated.setPowered(false);
        animated.setSustainedSignal(false);
        animated.setPulseStartedWhileOpen(false);

        if (sustained || pulseStartedWhileOpen) {
            requestClose(level, pos, state);
        }
    }

    private void scheduleSustainedSignalCheck(final ServerLevel level, final BlockPos pos) {
        ScheduledTaskManager.schedule(level, SUSTAINED_SIGNAL_THRESHOLD_TICKS, () -> {
            var entity = level.m_7702_(pos);
            // Sets the flag only if, 50 ticks on, the block entity still reports powered and the
            // block at pos is still this block.
            if (!(entity instanceof TechDoorGlassBlockEntity animated) || !animated.wasPowered()) {
                return;
            }

            BlockState currentState = level.m_8055_(pos);
            if (currentState.m_60734_() != this) {
                return;
            }

            animated.setSustainedSignal(true);
        });
    }

    private void requestClose(ServerLevel level, BlockPos pos, BlockState state) {
        var entity = level.m_7702_(pos);
        if (!(entity instanceof TechDoorGlassBlockEntity animated)) {
            return;
        }

        // Values 0 and 3 need no close, so any pending close is dropped. Value 1, or an active
        // lock, defers the close as pending. Only an unlocked open door (2) closes at once.
        int animationState = state.m_61143_(ANIMATION);
        if (animationState == 0 || animationState == 3) {
            animated.setPendingClose(false);
        } else if (animationState == 1 || animated.isInteractionLocked()) {
            animated.setPendingClose(true);
        } else {
            animated.setPendingClose(false);
            trigger(level, pos, state, false);
        }
    }

    /**
     * Player entry point; it passes through the same guards in trigger as redstone-driven changes.
     */
    public void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        trigger(level, pos, state, open);
    }

    // Animation states: 0 closed, 1 opening, 2 open, 3 closing
    private void trigger(final ServerLevel level, final BlockPos pos, final BlockState state, final boolean open) {
        int animationState = state.m_61143_(ANIMATION);
        // Ignored during a transition or while locked, so repeated clicks or pulses inside the
        // 20-tick lock do nothing.
        if (animationState == 1 || animationState == 3 || isInteractionLocked(level, pos)) {
            return;
        }

        lockInteraction(level, pos, INTERACTION_LOCK_TICKS);
        // Opening moves 0 to 1 now and to 2 when the task runs; closing moves 2 to 3 now and to 0
        // later.
        int transitionState = open ? 1 : 3;
        int settledState = open ? 2 : 0;
        level.m_7731_(pos, state.m_61124_(ANIMATION, transitionState), 3);
        playTransitionSound(level, pos, open);

        var blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof TechDoorGlassBlockEntity animated) {
            // The target value is persisted at the start, so the block entity already records
            // where the door will settle. A new trigger also cancels any pending close.
            animated.setPersistedStableAnimation(settledState);
            animated.setPendingClose(false);
            animated.onAnimationTriggered(transitionState);
        }

        ScheduledTaskManager.schedule(level, TRANSITION_DURATION_TICKS, () -> {
            BlockState currentState = level.m_8055_(pos);
            // Stops if the block was replaced or ANIMATION no longer holds the transition value
            // this task set.
            if (currentState.m_60734_() != this || currentState.m_61143_(ANIMATION) != transitionState) {
                return;
            }

            level.m_7731_(pos, currentState.m_61124_(ANIMATION, settledState), 3);
            // Facing is read back from the level after the settled value is written, and the
            // proxies are synced to the new state.
            TechDoorGlassManager.syncProxyBlocks(level, pos, level.m_8055_(pos).m_61143_(FACING));

            var currentEntity = level.m_7702_(pos);
            if (!(currentEntity instanceof TechDoorGlassBlockEntity currentAnimated)) {
                return;
            }

            currentAnimated.setPersistedStableAnimation(settledState);
            currentAnimated.onAnimationTriggered(settledState);
            // A pending close runs only once the door has settled open and the signal is off. The
            // state is re-read because the update above changed it.
            if (settledState == 2 && currentAnimated.hasPendingClose() && !currentAnimated.wasPowered()) {
                currentAnimated.setPendingClose(false);
                trigger(level, pos, level.m_8055_(pos), false);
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
        // Both branches play the same sound at volume 2.8125 and pitch 1.
        if (open) {
            playMarkerSound(level, pos, ModSounds.TECH_DOOR_GLASS.get(), HANGAR_SOUND_VOLUME, 1.0f);
        } else {
            playMarkerSound(level, pos, ModSounds.TECH_DOOR_GLASS.get(), HANGAR_SOUND_VOLUME, 1.0f);
        }
    }

    private void playMarkerSound(ServerLevel level, BlockPos pos, SoundEvent sound, float volume, float pitch) {
        // Silent if the block at pos is no longer this block.
        if (level.m_8055_(pos).m_60734_() != this) {
            return;
        }
        level.m_5594_(null, pos, sound, SoundSource.BLOCKS, volume, pitch);
    }

    private boolean isInteractionLocked(Level level, BlockPos pos) {
        var entity = level.m_7702_(pos);
        // A missing block entity counts as unlocked, and lockInteraction does nothing without one.
        return entity instanceof TechDoorGlassBlockEntity animated && animated.isInteractionLocked();
    }

    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        var entity = level.m_7702_(pos);
        if (entity instanceof TechDoorGlassBlockEntity animated) {
            animated.lockInteractionForTicks(ticks);
        }
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                        @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        Direction facing = state.m_61143_(FACING);
        // When placement is not valid, the controller is removed via m_46961_ (only where m_5776_
        // is false) and no proxies are placed.
        if (!TechDoorGlassManager.hasValidPlacement(level, pos, facing)) {
            if (!level.m_5776_()) {
                level.m_46961_(pos, true);
            }
            return;
        }

        // Proxies go in only after the check passes. The block entity then learns the initial
        // ANIMATION value so it matches the block.
        TechDoorGlassManager.placeProxyBlocks(level, pos, facing);
        var blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof TechDoorGlassBlockEntity animated) {
            animated.onAnimationTriggered(state.m_61143_(ANIMATION));
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Removing any block of the door removes the whole door, done only where m_5776_ is false.
        if (!level.m_5776_()) {
            TechDoorGlassManager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        // Explosions likewise take out the whole door through the manager.
        if (!level.m_5776_()) {
            TechDoorGlassManager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, ANIMATION);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation and mirroring return the state unchanged, so FACING stays as placed.
        return state;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    public PushReaction getPistonPushReaction(BlockState state) {
        // Pistons cannot move the controller.
        return PushReaction.BLOCK;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The instanceof checks in this class expect this registered type to create a
        // TechDoorGlassBlockEntity.
        return ModBlockEntities.TECH_DOOR_GLASS.get().m_155264_(pos, state);
    }
}
