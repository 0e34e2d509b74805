/*
 * Implements an animated door block whose ANIMATION property steps through closed (0), opening
 * (1), open (2) and closing (3). Each door movement starts in trigger, which sets a transition
 * state, locks input on the TechDoor1BlockEntity, plays sounds and schedules a
 * ScheduledTaskManager task that settles the state once the transition ends. Redstone edges are
 * tracked in the block entity (powered flag, pulse start, sustained flag, pending close), so a
 * short pulse on a closed door opens it and leaves it open, while releasing a long pulse closes
 * it. TechDoor1Manager supplies the placement checks, shapes, proxy blocks and whole-door removal.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.TechDoor1BlockEntity;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.ScheduledTaskManager;
import hu.zennerel.util.TechDoor1Manager;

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

public class TechDoor1Block extends NonReplaceableDoorEntityBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * Values follow trigger and isClosed/isOpen: 0 is settled closed, 1 opening, 2 settled open, 3
     * closing; 1 and 3 exist only until the scheduled settle task runs.
     */
    public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);

    /**
     * 100 ticks is five seconds at the normal 20 ticks per second; the settle task in trigger
     * fires after this delay.
     */
    private static final int TRANSITION_DURATION_TICKS = 100;
    /**
     * Equal to the transition length, so a door cannot be retriggered by redstone or the API while
     * it is still moving.
     */
    private static final int INTERACTION_LOCK_TICKS = 100;
    /**
     * Pulses held at least this long count as sustained and close the door on release; e.g. a
     * 60-tick pulse closes, a 10-tick pulse from closed does not.
     */
    private static final int SUSTAINED_SIGNAL_THRESHOLD_TICKS = 50;
    private static final int OPEN_EFFECT_2_DELAY_TICKS = 1;
    private static final int CLOSE_EFFECT_1_DELAY_TICKS = 70;
    private static final float HANGAR_SOUND_VOLUME = 1.0f;

    public TechDoor1Block(BlockBehaviour.Properties properties) {
        super(properties);
        // Default state is north-facing and closed.
        m_49959_(m_49966_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(ANIMATION, 0));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The facing comes from the placement context's direction passed through m_122424_, and is
        // checked for room before any state is returned.
        Direction facing = context.m_8125_().m_122424_();
        BlockPos pos = context.m_8083_();

        if (!TechDoor1Manager.hasValidPlacement(context.m_43725_(), pos, facing)) {
            // A null result here rejects the placement, so no block appears when the manager finds
            // no valid room for the door.
            return null;
        }

        return this.m_49966_()
                .m_61124_(FACING, facing)
                .m_61124_(ANIMATION, 0);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The selection outline comes from the manager's controller shape for this state,
        // independent of whether the door is open.
        return TechDoor1Manager.getControllerSelectionShape(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Returns an empty shape when the manager reports this position passable, otherwise the
        // manager's door shape, so collision follows the door's current opening rather than the
        // fixed outline.
        if (TechDoor1Manager.isPassableAt(level, pos)) {
            return Shapes.m_83040_();
        }

        return TechDoor1Manager.getDoorShapeAt(level, pos);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Breaking progress per tick is three times faster with a pickaxe held: 1/30 against 1/90.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 1.0f / 30.0f : 1.0f / 90.0f;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Always PASS, so clicking the block never moves the door; movement comes only from
        // redstone, the controller toggle or requestApiState.
        return InteractionResult.PASS;
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moving) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);

        // Only ServerLevel instances continue, since the redstone handling schedules tasks and
        // writes block states.
        if (level.m_5776_() || !(level instanceof ServerLevel serverLevel)) {
            return;
        }

        handleRedstoneUpdate(serverLevel, pos, state);
    }

    /**
     * Reacts only to edges: if the combined power of all door parts equals the stored powered
     * flag, nothing happens.
     */
    public void handleRedstoneUpdate(ServerLevel level, BlockPos pos, BlockState state) {
        // Doors linked to a controller ignore outside redstone when DoorControllerLinks says so.
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, pos)) {
            return;
        }

        boolean powered = TechDoor1Manager.isAnyPartPowered(level, pos, state.m_61143_(FACING));
        BlockEntity blockEntity = level.m_7702_(pos);

        if (!(blockEntity instanceof TechDoor1BlockEntity animated)) {
            return;
        }

        boolean wasPowered = animated.wasPowered();
        if (powered == wasPowered) {
            return;
        }

        if (powered) {
            animated.setPowered(true);
            // Records whether the pulse began on a door that was not closed, so its release can
            // still close the door.
            animated.setPulseStartedWhileOpen(!isClosed(state));
            scheduleSustainedSignalCheck(level, pos);

            if (isClosed(state)) {
                // Rising edge on a closed door opens it; on an open door it requests a close;
                // during a transition only the flags and the sustained check are set.
                trigger(level, pos, state, true);
            } else if (isOpen(state)) {
                requestClose(level, pos, state);
            }
            return;
        }

        long pulseDuration = animated.getCurrentPulseDuration();
        // The sustained flag set by the scheduled check and the measured pulse length are both
        // accepted, so either path marks a 50-tick or longer pulse.
        boolean sustained = animated.isSustainedSignal() || pulseDuration >= SUSTAINED_SIGNAL_THRESHOLD_TICKS;
        boolean pulseStartedWhileOpen = animated.didPulseStartWhileOpen();

        // Flags are cleared before requestClose runs so a later pulse starts from a clean record.
        animated.setPowered(false);
        animated.setSustainedSignal(false);
        animated.setPulseStartedWhileOpen(false);

        if (sustained) {
            requestClose(level, pos, state);
        } else if (pulseStartedWhileOpen) {
            requestClose(level, pos, state);
        }
    }

    /**
     * After 50 ticks, marks the signal as sustained if the door block and its entity are still
     * there and still powered; a pulse released earlier leaves the flag unset.
     */
    private void scheduleSustainedSignalCheck(ServerLevel level, BlockPos pos) {
        ScheduledTaskManager.schedule(level, SUSTAINED_SIGNAL_THRESHOLD_TICKS, () -> {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (!(blockEntity instanceof TechDoor1BlockEntity animated) || !animated.wasPowered()) {
                return;
            }

            BlockState currentState = level.m_8055_(pos);
            if (currentState.m_60734_() == this) {
                animated.setSustainedSignal(true);
            }
        });
    }

    /**
     * Already closed or closing clears any pending close; opening or locked stores it for the
     * settle task in trigger; only an open, unlocked door closes at once.
     */
    private void requestClose(ServerLevel level, BlockPos pos, BlockState state) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (!(blockEntity instanceof TechDoor1BlockEntity animated)) {
            return;
        }

        int animationState = state.m_61143_(ANIMATION);
        if (animationState == 0 || animationState == 3) {
            animated.setPendingClose(false);
            return;
        }

        // Still opening or locked: remember the close request for later
        if (animationState == 1 || animated.isInteractionLocked()) {
            animated.setPendingClose(true);
            return;
        }

        animated.setPendingClose(false);
        trigger(level, pos, state, false);
    }

    /**
     * Clears every redstone flag and the interaction lock first, so the following trigger call
     * cannot be refused by a lock.
     */
    public void triggerControllerToggle(ServerLevel level, BlockPos pos, BlockState state) {
        int animationState = state.m_61143_(ANIMATION);
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof TechDoor1BlockEntity animated) {
            animated.setPowered(false);
            animated.setSustainedSignal(false);
            animated.setPulseStartedWhileOpen(false);
            animated.setPendingClose(false);
            animated.clearInteractionLock();
        }

        // A door caught mid-opening is snapped to open (2) and then closed; one caught mid-closing
        // is snapped to closed (0) and then opened, so a toggle always reverses the current
        // direction.
        if (animationState == 1) {
            BlockState settledOpen = state.m_61124_(ANIMATION, 2);
            level.m_7731_(pos, settledOpen, 3);
            if (blockEntity instanceof TechDoor1BlockEntity animated) {
                animated.setPersistedStableAnimation(2);
            }
            trigger(level, pos, settledOpen, false);
            return;
        }

        if (animationState == 3) {
            BlockState settledClosed = state.m_61124_(ANIMATION, 0);
            level.m_7731_(pos, settledClosed, 3);
            if (blockEntity instanceof TechDoor1BlockEntity animated) {
                animated.setPersistedStableAnimation(0);
            }
            trigger(level, pos, settledClosed, true);
            return;
        }

        if (animationState == 0) {
            trigger(level, pos, state, true);
            return;
        }

        if (animationState == 2) {
            trigger(level, pos, state, false);
        }
    }

    /**
     * Opens or closes on request when the block at pos is this door; trigger still refuses while
     * moving or locked.
     */
    public void requestApiState(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        if (state.m_60734_() != this) {
            return;
        }

        trigger(level, pos, state, open);
    }

    private void trigger(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int animationState = state.m_61143_(ANIMATION);
        // A door in transition ignores new requests; the settle task must finish first.
        if (animationState == 1 || animationState == 3) {
            return;
        }

        if (isInteractionLocked(level, pos)) {
            return;
        }

        lockInteraction(level, pos, INTERACTION_LOCK_TICKS);

        int transitionState = open ? 1 : 3;
        int settledState = open ? 2 : 0;
        // Flag 3 writes the transition state and sends the change to clients so the animation
        // starts there.
        level.m_7731_(pos, state.m_61124_(ANIMATION, transitionState), 3);

        playTransitionSound(level, pos, open);

        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof TechDoor1BlockEntity animated) {
            // The settled target is recorded before the animation ends, so the block entity holds
            // the destination state even mid-transition.
            animated.setPersistedStableAnimation(settledState);
            animated.setPendingClose(false);
            animated.onAnimationTriggered(transitionState);
        }

        // Settle the door once the transition animation has finished
        ScheduledTaskManager.schedule(level, TRANSITION_DURATION_TICKS, () -> {
            BlockState currentState = level.m_8055_(pos);
            // The settle is skipped if the door was removed or its state changed meanwhile, for
            // example by triggerControllerToggle snapping it to a settled state.
            if (currentState.m_60734_() != this || currentState.m_61143_(ANIMATION) != transitionState) {
                return;
            }

            level.m_7731_(pos, currentState.m_61124_(ANIMATION, settledState), 3);
            BlockEntity currentEntity = level.m_7702_(pos);
            if (currentEntity instanceof TechDoor1BlockEntity animated) {
                animated.setPersistedStableAnimation(settledState);
                animated.onAnimationTriggered(settledState);

                // A close requested while the door was opening runs here, once it is open and only
                // if redstone is no longer holding it.
                if (settledState == 2 && animated.hasPendingClose() && !animated.wasPowered()) {
                    animated.setPendingClose(false);
                    trigger(level, pos, level.m_8055_(pos), false);
                }
            }
        });
    }

    private boolean isClosed(BlockState state) {
        return state.m_61143_(ANIMATION) == 0;
    }

    private boolean isOpen(BlockState state) {
        return state.m_61143_(ANIMATION) == 2;
    }

    /**
     * Opening plays TECH_DOOR1_1 then TECH_DOOR1_2 one tick later; closing plays TECH_DOOR1_3 then
     * TECH_DOOR1_1 after 70 ticks.
     */
    private void playTransitionSound(ServerLevel level, BlockPos pos, boolean open) {
        if (open) {
            playMarkerSound(level, pos, ModSounds.TECH_DOOR1_1.get(), HANGAR_SOUND_VOLUME, 1.0f);
            ScheduledTaskManager.schedule(level, OPEN_EFFECT_2_DELAY_TICKS, () ->
                    playMarkerSound(level, pos, ModSounds.TECH_DOOR1_2.get(), HANGAR_SOUND_VOLUME, 1.0f));
            return;
        }

        playMarkerSound(level, pos, ModSounds.TECH_DOOR1_3.get(), HANGAR_SOUND_VOLUME, 1.0f);
        ScheduledTaskManager.schedule(level, CLOSE_EFFECT_1_DELAY_TICKS, () ->
                playMarkerSound(level, pos, ModSounds.TECH_DOOR1_1.get(), HANGAR_SOUND_VOLUME, 1.0f));
    }

    /**
     * Delayed sounds are dropped if the door block is gone by the time they run.
     */
    private void playMarkerSound(ServerLevel level, BlockPos pos, SoundEvent sound, float volume, float pitch) {
        if (level.m_8055_(pos).m_60734_() != this) {
            return;
        }

        level.m_5594_(null, pos, sound, SoundSource.BLOCKS, volume, pitch);
    }

    /**
     * False when the block entity is missing, so a door without one is never considered locked.
     */
    private boolean isInteractionLocked(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof TechDoor1BlockEntity animated && animated.isInteractionLocked();
    }

    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof TechDoor1BlockEntity animated) {
            animated.lockInteractionForTicks(ticks);
        }
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);

        Direction facing = state.m_61143_(FACING);
        // Placement is checked again after the block is set; on the server an invalid door is
        // removed through m_46961_ with true before proxies are placed.
        if (!TechDoor1Manager.hasValidPlacement(level, pos, facing)) {
            if (!level.m_5776_()) {
                level.m_46961_(pos, true);
            }
            return;
        }

        TechDoor1Manager.placeProxyBlocks(level, pos, facing);

        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof TechDoor1BlockEntity animated) {
            // Syncs the block entity's animation with the placed state, which starts at 0.
            animated.onAnimationTriggered(state.m_61143_(ANIMATION));
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            // Server side removes every part of the multi-block door before the normal break
            // handling.
            TechDoor1Manager.breakWholeDoor(level, pos, player);
        }

        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            // Explosions remove the whole door through the manager as well, not just the struck
            // block.
            TechDoor1Manager.explodeWholeDoor(level, pos);
        }

        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers both properties that the constructor and trigger read and write.
        builder.m_61104_(FACING, ANIMATION);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation and mirroring return the state unchanged, so FACING keeps its placed value.
        return state;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // BLOCK stops pistons from moving any part of the door.
        return PushReaction.BLOCK;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each door block gets a TechDoor1BlockEntity from the registered type, which holds the
        // redstone flags, lock and animation state used above.
        return ModBlockEntities.TECH_DOOR1.get().m_155264_(pos, state);
    }

}
