/*
 * Controller block of a multi-block silo door. It checks placement through SiloDoorManager,
 * creates the proxy blocks and keeps them in sync, and drives a four-value ANIMATION property in
 * which trigger writes 1 then 2 when opening and 3 then 0 when closing. Redstone edges, controller
 * toggles and API requests all end in trigger. Trigger writes the transition value, locks
 * interaction, plays a sound and schedules a task that writes the settled value 30 ticks later.
 * The signal history (powered, sustained, started-while-open, pending close) lives on
 * SiloDoorBlockEntity and is read on each redstone edge and when a transition settles.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.SiloDoorBlockEntity;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.ScheduledTaskManager;
import hu.zennerel.util.SiloDoorManager;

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
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class SiloDoorBlock extends NonReplaceableDoorEntityBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * Only trigger writes 1 or 3, and only as transition values, so those two values mean a move
     * is under way and new triggers are refused.
     */
    public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);

    private static final int TRANSITION_DURATION_TICKS = 30;
    /**
     * The lock lasts the same 30 ticks as the settle task that trigger schedules.
     */
    private static final int INTERACTION_LOCK_TICKS = TRANSITION_DURATION_TICKS;
    /**
     * A pulse held this long, or still on when scheduleSustainedSignalCheck runs, counts as
     * sustained and closes the door on release.
     */
    private static final int SUSTAINED_SIGNAL_THRESHOLD_TICKS = 50;
    /**
     * This works out to 2.8125 and is used for both the open and the close sound.
     */
    private static final float SILO_SOUND_VOLUME = 1.125F * 2.5F;

    public SiloDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state may use only the three properties registered in m_7926_.
        // LIGHT_BLOCKING is the property object from SiloDoorProxyBlock, so both blocks share it.
        this.m_49959_(this.m_49966_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(ANIMATION, 0)
                .m_61124_(SiloDoorProxyBlock.LIGHT_BLOCKING, false));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The same derived facing goes to hasValidPlacement and into FACING, so the check and the
        // stored state agree.
        Direction facing = context.m_8125_().m_122424_();
        BlockPos centerPos = context.m_8083_();
        // No state is produced for this context when SiloDoorManager rejects the footprint.
        // m_6402_ checks again after the block exists.
        if (!SiloDoorManager.hasValidPlacement(context.m_43725_(), centerPos, facing)) {
            return null;
        }
        return this.m_49966_()
                .m_61124_(FACING, facing)
                .m_61124_(ANIMATION, 0);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        return SiloDoorManager.getControllerSelectionShape(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        // The door lets a caller through only when SiloDoorManager reports this position passable
        // and the context is an EntityCollisionContext. Every other context still gets the door
        // collision shape.
        if (SiloDoorManager.isPassableAt(level, pos) && context instanceof EntityCollisionContext) {
            return Shapes.m_83040_();
        }
        return SiloDoorManager.getDoorCollisionShapeAt(level, pos);
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        return Shapes.m_83040_();
    }

    /**
     * This override, m_7753_ and m_7952_ all follow LIGHT_BLOCKING. False gives true, 0 and an
     * empty shape; true gives false, 15 and a full shape.
     */
    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return !state.m_61143_(SiloDoorProxyBlock.LIGHT_BLOCKING);
    }

    @Override
    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_61143_(SiloDoorProxyBlock.LIGHT_BLOCKING) ? 15 : 0;
    }

    @Override
    public boolean m_7923_(BlockState state) {
        return false;
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_61143_(SiloDoorProxyBlock.LIGHT_BLOCKING) ? Shapes.m_83144_() : Shapes.m_83040_();
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return super.m_7749_(state, level, pos);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // Destruction is refused for every entity, whatever the door state.
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // With a PickaxeItem the result is 0.2/6 (about 0.0333), otherwise 0.2/18 (about 0.0111),
        // so the pickaxe value is three times the other. The proxy block uses the same formula.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.2F / 6.0F : 0.2F / 18.0F;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        // Always PASS, so the door moves only through redstone, triggerControllerToggle and
        // requestApiState.
        return InteractionResult.PASS;
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moving) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        // The redstone logic runs only for a ServerLevel with m_5776_ false, because it schedules
        // tasks through ScheduledTaskManager with that level.
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            this.handleRedstoneUpdate(serverLevel, pos, state);
        }
    }

    /**
     * Acts only on edges: wasPowered remembers the last level, so neighbour updates with an
     * unchanged signal return early. A rising edge opens a closed door or asks an open one to
     * close. A falling edge closes the door when the signal was sustained or began while the door
     * was not closed. Example: a 10-tick pulse on a closed door opens it and leaves it open, while
     * a 60-tick hold opens it, gets marked sustained at tick 50 and closes it on release.
     */
    public void handleRedstoneUpdate(ServerLevel level, BlockPos pos, BlockState state) {
        // When DoorControllerLinks blocks external redstone here, neither the edge tracking nor
        // the door state changes.
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, pos)) {
            return;
        }

        Direction facing = state.m_61143_(FACING);
        boolean powered = SiloDoorManager.isAnyPartPowered(level, pos, facing);
        BlockEntity blockEntity = level.m_7702_(pos);

        if (blockEntity instanceof SiloDoorBlockEntity animated) {
            boolean wasPowered = animated.wasPowered();
            if (powered == wasPowered) {
                return;
            }

            if (powered) {
                animated.setPowered(true);
                // This is recorded before trigger runs, so it reflects the state at the moment the
                // signal rose. Any value but 0, including 1 and 3, counts as started while open.
                animated.setPulseStartedWhileOpen(!isClosed(state));
                scheduleSustainedSignalCheck(level, pos);
                if (isClosed(state)) {
                    trigger(level, pos, state, true);
                } else if (isOpen(state)) {
                    requestClose(level, pos, state);
                }
                return;
            }

            // These are read before the flags are cleared below. A pulse of 50 ticks or more
            // counts as sustained even when the scheduled check found the block replaced.
            long pulseDuration = animated.getCurrentPulseDuration();
            boolean sustained = animated.isSustainedSignal() || pulseDuration >= SUSTAINED_SIGNAL_THRESHOLD_TICKS;
            boolean pulseStartedWhileOpen = animated.didPulseStartWhileOpen();
            animated.setPowered(false);
            animated.setSustainedSignal(false);
            animated.setPulseStartedWhileOpen(false);
            if (sustained) {
                requestClose(level, pos, state);
                return;
            }

            // A short pulse that began while the door was not closed acts as a toggle-off and
            // closes it. A short pulse that began while closed leaves the door open.
            if (pulseStartedWhileOpen) {
                requestClose(level, pos, state);
            }
            return;
        }
    }

    // If the signal is still on once the threshold has passed, mark it as
    // sustained so that releasing it closes the door.
    private void scheduleSustainedSignalCheck(ServerLevel level, BlockPos pos) {
        ScheduledTaskManager.schedule(level, SUSTAINED_SIGNAL_THRESHOLD_TICKS, () -> {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (!(blockEntity instanceof SiloDoorBlockEntity animated) || !animated.wasPowered()) {
                return;
            }

            BlockState currentState = level.m_8055_(pos);
            if (currentState.m_60734_() == this) {
                animated.setSustainedSignal(true);
            }
        });
    }

    /**
     * Closes only a door that has settled open. At 0 or 3 nothing is needed, so any pending
     * request is dropped. At 1, or while the lock holds, pendingClose is stored instead, and the
     * settle task in trigger acts on it once the door reaches 2 with the signal off.
     */
    private void requestClose(ServerLevel level, BlockPos pos, BlockState state) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (!(blockEntity instanceof SiloDoorBlockEntity animated)) {
            return;
        }

        int animationState = state.m_61143_(ANIMATION);
        if (animationState == 0 || animationState == 3) {
            animated.setPendingClose(false);
            return;
        }

        if (animationState == 1 || animated.isInteractionLocked()) {
            animated.setPendingClose(true);
            return;
        }

        animated.setPendingClose(false);
        this.trigger(level, pos, state, false);
    }

    /**
     * Reverses the door even mid-move. All signal flags and the lock are cleared first, because
     * trigger refuses to run while locked or at 1 or 3. A door at 1 is snapped to 2 and then
     * closed; one at 3 is snapped to 0 and then opened. The settle task from the earlier move acts
     * only if ANIMATION still equals its own transition value, and this reversal changes that
     * value.
     */
    public void triggerControllerToggle(ServerLevel level, BlockPos pos, BlockState state) {
        int animationState = state.m_61143_(ANIMATION);
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SiloDoorBlockEntity animated) {
            animated.setPowered(false);
            animated.setSustainedSignal(false);
            animated.setPulseStartedWhileOpen(false);
            animated.setPendingClose(false);
            animated.clearInteractionLock();
        }

        if (animationState == 1) {
            // The block entity also gets 2, so it matches the snapped state before trigger records
            // the new target.
            BlockState settledOpen = state.m_61124_(ANIMATION, 2);
            level.m_7731_(pos, settledOpen, 3);
            if (blockEntity instanceof SiloDoorBlockEntity animated) {
                animated.setPersistedStableAnimation(2);
            }
            this.trigger(level, pos, settledOpen, false);
            return;
        }

        if (animationState == 3) {
            BlockState settledClosed = state.m_61124_(ANIMATION, 0);
            level.m_7731_(pos, settledClosed, 3);
            if (blockEntity instanceof SiloDoorBlockEntity animated) {
                animated.setPersistedStableAnimation(0);
            }
            this.trigger(level, pos, settledClosed, true);
            return;
        }

        if (animationState == 0) {
            this.trigger(level, pos, state, true);
            return;
        }

        if (animationState == 2) {
            this.trigger(level, pos, state, false);
        }
    }

    /**
     * An entry point outside redstone that checks only the block identity. The request goes
     * straight to trigger, is still dropped while moving or locked, and leaves every signal flag
     * untouched.
     */
    public void requestApiState(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        if (state.m_60734_() != this) {
            return;
        }

        this.trigger(level, pos, state, open);
    }

    /**
     * Example: open on a door at 0 writes 1, locks for 30 ticks and records 2 on the block entity.
     * The scheduled task then writes 2 and syncs the proxies to 2. If a close was requested
     * meanwhile and power is off, it starts the close to 3.
     */
    private void trigger(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int animationState = state.m_61143_(ANIMATION);
        // Calls made while moving or locked are dropped rather than queued. Only requestClose
        // keeps a pendingClose for later.
        if (animationState == 1 || animationState == 3 || isInteractionLocked(level, pos)) {
            return;
        }

        lockInteraction(level, pos, INTERACTION_LOCK_TICKS);
        int transitionState = open ? 1 : 3;
        int settledState = open ? 2 : 0;

        // Only ANIMATION changes here; the proxies are synced only when the settle task runs.
        level.m_7731_(pos, state.m_61124_(ANIMATION, transitionState), 3);
        playTransitionSound(level, pos, open);
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SiloDoorBlockEntity animated) {
            // The block entity gets the settled value at the start, so it already holds the
            // destination while the state still shows the transition.
            animated.setPersistedStableAnimation(settledState);
            animated.setPendingClose(false);
            animated.onAnimationTriggered(transitionState);
        }

        ScheduledTaskManager.schedule(level, TRANSITION_DURATION_TICKS, () -> {
            BlockState currentState = level.m_8055_(pos);
            // If the block was replaced, or the state was moved on by another caller such as
            // triggerControllerToggle, the task is stale and writes nothing.
            if (currentState.m_60734_() != this || currentState.m_61143_(ANIMATION) != transitionState) {
                return;
            }

            level.m_7731_(pos, currentState.m_61124_(ANIMATION, settledState), 3);
            // FACING is read again from the current state, and the proxies receive the settled
            // value.
            SiloDoorManager.syncProxyBlocks(level, pos, level.m_8055_(pos).m_61143_(FACING), settledState);
            BlockEntity currentEntity = level.m_7702_(pos);
            if (currentEntity instanceof SiloDoorBlockEntity currentAnimated) {
                currentAnimated.setPersistedStableAnimation(settledState);
                currentAnimated.onAnimationTriggered(settledState);
                // A close requested during the opening runs only once the door has settled open
                // and the signal is off. While power is still on, the flag stays set.
                if (settledState == 2 && currentAnimated.hasPendingClose() && !currentAnimated.wasPowered()) {
                    currentAnimated.setPendingClose(false);
                    this.trigger(level, pos, level.m_8055_(pos), false);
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
     * Both directions use the same volume and pitch 1.0; only the sound event differs.
     */
    private void playTransitionSound(ServerLevel level, BlockPos pos, boolean open) {
        if (open) {
            playMarkerSound(level, pos, ModSounds.SILO_DOOR_OPEN.get(), SILO_SOUND_VOLUME, 1.0F);
            return;
        }

        playMarkerSound(level, pos, ModSounds.SILO_DOOR_CLOSE.get(), SILO_SOUND_VOLUME, 1.0F);
    }

    private void playMarkerSound(
            ServerLevel level,
            BlockPos pos,
            SoundEvent sound,
            float volume,
            float pitch
    ) {
        // Nothing plays if the block at pos is no longer this controller.
        if (level.m_8055_(pos).m_60734_() != this) {
            return;
        }
        level.m_5594_(null, pos, sound, SoundSource.BLOCKS, volume, pitch);
    }
    /**
     * A missing or different block entity counts as unlocked, and lockInteraction then does
     * nothing for it.
     */
    private boolean isInteractionLocked(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof SiloDoorBlockEntity animated && animated.isInteractionLocked();
    }

    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SiloDoorBlockEntity animated) {
            animated.lockInteractionForTicks(ticks);
        }
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Proxy creation runs only when m_5776_ is false.
        if (level.m_5776_()) {
            return;
        }

        Direction facing = state.m_61143_(FACING);
        // If the footprint is no longer valid, the controller goes through m_46961_ with true and
        // no proxies are made.
        if (!SiloDoorManager.hasValidPlacement(level, pos, facing)) {
            if (!level.m_5776_()) {
                level.m_46961_(pos, true);
            }
            return;
        }

        // The proxies must exist before syncProxyBlocks pushes the current ANIMATION into them.
        // finishPlacement runs only after both steps.
        SiloDoorManager.placeProxyBlocks(level, pos, facing);
        SiloDoorManager.syncProxyBlocks(level, pos, facing, state.m_61143_(ANIMATION));
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SiloDoorBlockEntity animated) {
            animated.finishPlacement();
            animated.onAnimationTriggered(state.m_61143_(ANIMATION));
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            // SiloDoorManager gets the whole door, with the player, before the default handling
            // for this position runs.
            SiloDoorManager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            SiloDoorManager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, ANIMATION, SiloDoorProxyBlock.LIGHT_BLOCKING);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // The check uses newState's block, so the ANIMATION rewrites from trigger keep the
        // proxies. Removal runs only when another block takes this position.
        if (!level.m_5776_() && !state.m_60713_(newState.m_60734_())) {
            SiloDoorManager.removeOwnedProxies(level, pos, state.m_61143_(FACING));
        }
        super.m_6810_(state, level, pos, newState, moving);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation and mirroring return the state unchanged, so FACING stays as it was placed.
        return state;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // Pistons can neither push nor pull the controller away from the proxies built around it.
        return PushReaction.BLOCK;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The methods above expect a SiloDoorBlockEntity and skip their flag and lock work when
        // the entity is anything else.
        return ModBlockEntities.SILO_DOOR.get().m_155264_(pos, state);
    }
}
