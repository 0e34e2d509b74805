/*
 * Runs a multi-block animated door from one core block whose ANIMATION property takes four values:
 * 0 closed, 1 opening, 2 open and 3 closing. Player clicks on the open-control area, redstone
 * changes on any door part and controller toggles all end in trigger. trigger writes the
 * transition value, briefly locks interaction and schedules both the sound sequence and a later
 * task that writes the settled value. Per-door flags (last powered, redstone controlled,
 * interaction lock, persisted animation) live on the ArkDoorBlockEntity at the same position, and
 * each helper quietly does nothing when that entity is absent.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.ArkDoorBlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.ArkDoorManager;
import hu.zennerel.util.DoorControllerLinks;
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
 * Values 1 and 3 are transitional, and trigger refuses any request while the door holds either
 * one, so a move cannot be reversed halfway.
 */
public class ArkDoorBlock extends NonReplaceableDoorEntityBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);
    /**
     * Minimum gap in ticks between two accepted triggers of the same door.
     */
    private static final int INTERACTION_LOCK_TICKS = 20;
    /**
     * Delays before the completion task writes the settled value: 330 ticks for opening and 360
     * for closing.
     */
    private static final int OPEN_TRANSITION_TICKS = 330;
    private static final int CLOSE_TRANSITION_TICKS = 360;

    public ArkDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(
                this.m_49966_()
                        .m_61124_(FACING, Direction.NORTH)
                        .m_61124_(ANIMATION, 0)
        );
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
        // Returning null rejects the placement when ArkDoorManager finds no valid footprint for
        // this position and facing.
        return ArkDoorManager.hasValidPlacement(context.m_43725_(), pos, facing)
                ? this.m_49966_().m_61124_(FACING, facing).m_61124_(ANIMATION, 0)
                : null;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This shape depends on the state through ArkDoorManager, while the other shape override
        // below is always a full cube.
        return ArkDoorManager.getControllerSelectionShape(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Holding a pickaxe gives 0.025 instead of 0.01 progress, so breaking is 2.5 times faster.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025F : 0.01F;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        // PASS leaves the click to the debug tool's own handling instead of the door.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }
        if (!ArkDoorManager.isOpenControlHit(state, pos, hit)) {
            return InteractionResult.PASS;
        }
        // A click can only open: a closed door is triggered with open=true, and a click on an open
        // or moving door changes nothing on the server.
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel && isClosed(state)) {
            this.triggerManual(serverLevel, pos, state, true);
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean movedByPiston) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, movedByPiston);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            this.handleRedstoneUpdate(serverLevel, pos, state);
        }
    }

    /**
     * Detects power edges against the stored last-powered flag. A rising edge toggles the door,
     * opening it when closed and closing it when open. A falling edge only closes an open door.
     * When DoorControllerLinks vetoes the update, it returns before the flag is stored.
     */
    public void handleRedstoneUpdate(ServerLevel level, BlockPos pos, BlockState state) {
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, pos)) {
            return;
        }
        boolean powered = ArkDoorManager.isAnyPartPowered(level, pos);
        boolean wasPowered = this.wasLastPowered(level, pos);
        // The flag is updated before any trigger, so an edge that arrives mid-transition is used
        // up and never replayed once the door settles.
        if (powered != wasPowered) {
            this.setLastPowered(level, pos, powered);
        }

        if (powered && !wasPowered) {
            if (this.isClosed(state)) {
                this.triggerRedstone(level, pos, state, true);
            } else if (this.isOpen(state)) {
                this.triggerRedstone(level, pos, state, false);
            }
        } else if (!powered && wasPowered && this.isOpen(state)) {
            this.triggerRedstone(level, pos, state, false);
        }
    }

    /**
     * Clears the redstone-controlled flag even when trigger then declines because of a transition
     * or the lock.
     */
    public void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        this.setRedstoneControlled(level, pos, false);
        this.trigger(level, pos, state, open);
    }

    public void triggerRedstone(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        // Stores open as last powered. After a controller opens the door, the next redstone update
        // with no power counts as a falling edge and closes it.
        this.setLastPowered(level, pos, open);
        this.setRedstoneControlled(level, pos, open);
        this.trigger(level, pos, state, open);
    }

    /**
     * Toggles only a settled door. A door at 1 or 3 is left alone.
     */
    public void triggerControllerToggle(ServerLevel level, BlockPos pos, BlockState state) {
        if (this.isClosed(state)) {
            this.triggerRedstone(level, pos, state, true);
        } else if (this.isOpen(state)) {
            this.triggerRedstone(level, pos, state, false);
        }
    }

    private void trigger(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int animationState = state.m_61143_(ANIMATION);
        // Also drops requests within 20 ticks of the last accepted one, because the entity's lock
        // is still active.
        if (animationState == 1 || animationState == 3 || this.isInteractionLocked(level, pos)) {
            return;
        }

        this.lockInteraction(level, pos, INTERACTION_LOCK_TICKS);
        // Example: open=true gives transition 1, settled 2 and 330 ticks. open=false gives 3, 0
        // and 360.
        int transitionState = open ? 1 : 3;
        int settledState = open ? 2 : 0;
        int duration = open ? OPEN_TRANSITION_TICKS : CLOSE_TRANSITION_TICKS;

        // Phase 1: Set animation state
        level.m_7731_(pos, state.m_61124_(ANIMATION, transitionState), 3);
        // When closing, the proxies switch to their closed form 40 ticks in, but only if the door
        // is still at 3 then.
        if (!open) {
            ScheduledTaskManager.schedule(level, 40, () -> {
                BlockState currentState = level.m_8055_(pos);
                // Skips the sync if the block was replaced or the state moved on in the meantime.
                if (currentState.m_60734_() == this && currentState.m_61143_(ANIMATION) == transitionState) {
                    ArkDoorManager.syncProxiesForState(level, pos, false);
                }
            });
        }
        this.playTransitionSounds(level, pos, open);
        BlockEntity be = level.m_7702_(pos);
        // The persisted value is set to the destination at once, so a saved entity records where
        // the door is heading rather than the transition.
        if (be instanceof ArkDoorBlockEntity animated) {
            animated.setPersistedStableAnimation(settledState);
            animated.onAnimationTriggered(transitionState);
        }

        // Phase 2: Complete animation
        ScheduledTaskManager.schedule(level, duration, () -> {
            BlockState currentState = level.m_8055_(pos);
            if (currentState.m_60734_() == this && currentState.m_61143_(ANIMATION) == transitionState) {
                level.m_7731_(pos, currentState.m_61124_(ANIMATION, settledState), 3);
                // When opening, the proxies switch to their open form only after the full 330
                // ticks.
                if (open) {
                    ArkDoorManager.syncProxiesForState(level, pos, true);
                }
                BlockEntity currentEntity = level.m_7702_(pos);
                if (currentEntity instanceof ArkDoorBlockEntity currentAnimated) {
                    currentAnimated.setPersistedStableAnimation(settledState);
                    currentAnimated.onAnimationTriggered(settledState);
                }
            }
        });
    }

    private boolean isOpen(BlockState state) {
        return state.m_61143_(ANIMATION) == 2;
    }

    private boolean isClosed(BlockState state) {
        return state.m_61143_(ANIMATION) == 0;
    }

    private boolean isRedstoneControlled(Level level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        return be instanceof ArkDoorBlockEntity animated && animated.isRedstoneControlled();
    }

    private boolean isInteractionLocked(Level level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        return be instanceof ArkDoorBlockEntity animated && animated.isInteractionLocked();
    }

    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof ArkDoorBlockEntity animated) {
            animated.lockInteractionForTicks(ticks);
        }
    }

    private void setRedstoneControlled(Level level, BlockPos pos, boolean redstoneControlled) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof ArkDoorBlockEntity animated) {
            animated.setRedstoneControlled(redstoneControlled);
        }
    }

    private boolean wasLastPowered(Level level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        return be instanceof ArkDoorBlockEntity animated && animated.wasLastPowered();
    }

    private void setLastPowered(Level level, BlockPos pos, boolean powered) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof ArkDoorBlockEntity animated) {
            animated.setLastPowered(powered);
        }
    }

    /**
     * The opening sequence plays at 0, 8, 44, 192 and 194 ticks, within the 330-tick opening. The
     * closing sequence plays at 0, 40, 166, 178 and 340 ticks, within the 360-tick closing, in
     * roughly the reverse order.
     */
    private void playTransitionSounds(ServerLevel level, BlockPos pos, boolean open) {
        if (open) {
            this.playMarkerSound(level, pos, ModSounds.ARK_OPEN.get(), 2.8125F, 1.0F);
            ScheduledTaskManager.schedule(level, 8, () -> this.playMarkerSound(level, pos, ModSounds.ARK_LOCK.get(), 2.8125F, 1.0F));
            ScheduledTaskManager.schedule(level, 44, () -> this.playMarkerSound(level, pos, ModSounds.ARK_PILLAR.get(), 2.8125F, 1.0F));
            ScheduledTaskManager.schedule(level, 192, () -> this.playMarkerSound(level, pos, ModSounds.ARK_PNEUMATIC.get(), 2.8125F, 1.0F));
            ScheduledTaskManager.schedule(level, 194, () -> this.playMarkerSound(level, pos, ModSounds.ARK_WINGS.get(), 2.8125F, 1.0F));
            return;
        }

        this.playMarkerSound(level, pos, ModSounds.ARK_LOCK.get(), 2.8125F, 1.0F);
        ScheduledTaskManager.schedule(level, 40, () -> this.playMarkerSound(level, pos, ModSounds.ARK_WINGS.get(), 2.8125F, 1.0F));
        ScheduledTaskManager.schedule(level, 166, () -> this.playMarkerSound(level, pos, ModSounds.ARK_PNEUMATIC.get(), 2.8125F, 1.0F));
        ScheduledTaskManager.schedule(level, 178, () -> this.playMarkerSound(level, pos, ModSounds.ARK_PILLAR.get(), 2.8125F, 1.0F));
        ScheduledTaskManager.schedule(level, 340, () -> this.playMarkerSound(level, pos, ModSounds.ARK_OPEN.get(), 2.8125F, 1.0F));
    }

    private void playMarkerSound(ServerLevel level, BlockPos pos, SoundEvent sound, float volume, float pitch) {
        // A scheduled sound is dropped if the door was removed before it fires.
        if (level.m_8055_(pos).m_60734_() != this) {
            return;
        }
        level.m_5594_(null, pos, sound, SoundSource.BLOCKS, volume, pitch);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Builds the surrounding proxy parts and the open-control proxies from the placed facing,
        // then tells the entity the starting animation value.
        ArkDoorManager.placeProxyBlocks(level, pos, state.m_61143_(FACING));
        ArkDoorManager.placeOpenControlProxies(level, pos, state.m_61143_(FACING));
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof ArkDoorBlockEntity animated) {
            animated.onAnimationTriggered(state.m_61143_(ANIMATION));
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            // The whole door, proxies included, is removed on the server before the normal break
            // logic runs.
            ArkDoorManager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            // An explosion reaching the core removes every part of the door.
            ArkDoorManager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, ANIMATION);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation turns only FACING. ANIMATION is kept, so a door rotated mid-move still settles
        // through its scheduled task.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // Pistons cannot move the core, which keeps it aligned with its proxies.
        return PushReaction.BLOCK;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The entity created here holds all the per-door flags that the helpers above read and
        // write.
        return ModBlockEntities.ARK.get().m_155264_(pos, state);
    }
}
