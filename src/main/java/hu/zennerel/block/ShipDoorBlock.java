/*
 * Defines the door's main block, which holds the facing and a four-step animation state and drives
 * opening and closing from player use and redstone. A toggle goes through trigger: it locks input,
 * sets the moving state, plays sounds and schedules the step to the resting state. Per-door flags
 * for the lock, redstone ownership and last power level live in the ShipDoorBlockEntity.
 * Placement, shapes, breaking and the extra collision blocks for the open door are handled by
 * ShipDoorManager calls.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.ShipDoorBlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.ScheduledTaskManager;
import hu.zennerel.util.ShipDoorManager;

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

public class ShipDoorBlock extends NonReplaceableDoorEntityBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    // 0 = closed, 1 = opening, 2 = open, 3 = closing
    public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);

    /**
     * Set on every accepted toggle, so a second trigger within 20 ticks is ignored. Both
     * transitions are longer than this, and the moving states also reject triggers.
     */
    private static final int INTERACTION_LOCK_TICKS = 20;
    /**
     * Ticks from the moving state to the resting one: opening takes 50 (2.5 s at 20 ticks per
     * second), closing 70 (3.5 s).
     */
    private static final int OPEN_TRANSITION_TICKS = 50;
    private static final int CLOSE_TRANSITION_TICKS = 70;
    /**
     * Delays of the second sound in each transition: opening plays the lock sound at once and the
     * open sound 10 ticks later; closing plays the close sound at once and the lock sound at tick
     * 43 of its 70.
     */
    private static final int OPEN_SOUND_DELAY_TICKS = 10;
    private static final int CLOSE_LOCK_SOUND_DELAY_TICKS = 43;

    public ShipDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.m_49966_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(ANIMATION, 0));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    /**
     * Returning null refuses the placement when ShipDoorManager finds no valid room for the door
     * with the computed facing.
     */
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction facing = context.m_8125_().m_122424_();
        BlockPos pos = context.m_8083_();
        if (!ShipDoorManager.hasValidPlacement(context.m_43725_(), pos, facing)) {
            return null;
        }
        return this.m_49966_()
                .m_61124_(FACING, facing)
                .m_61124_(ANIMATION, 0);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return ShipDoorManager.getControllerSelectionShape(state);
    }

    /**
     * Once fully open (state 2), entity contexts get the same Shapes value the proxy returns for
     * passable profiles, so the door itself stops blocking; other contexts and every other state
     * keep the door shape.
     */
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (this.isOpen(state) && context instanceof EntityCollisionContext) {
            return Shapes.m_83040_();
        }
        return ShipDoorManager.getDoorShapeAt(level, pos);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    /**
     * Break rate is 0.025 with a pickaxe stack and 0.01 otherwise, so a pickaxe is 2.5 times
     * faster.
     */
    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025f : 0.01f;
    }

    /**
     * The debug tool passes so its own item handling runs. Otherwise the server requests the
     * opposite of the current open state. A door in states 0, 1 or 3 counts as not open, so it
     * asks to open, and trigger ignores that while it is moving.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }

        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            this.triggerManual(serverLevel, pos, state, !this.isOpen(state));
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moving) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            this.handleRedstoneUpdate(serverLevel, pos, state);
        }
    }

    /**
     * Edge detection over the power of any part of the door. The stored level is updated on every
     * change even when no toggle follows. Example: closed door, stored false, now powered: the
     * rising edge opens it. Open door, stored true, now unpowered: it closes only if redstone
     * opened it. A rising edge while the door is moving or locked is recorded and not retried.
     */
    public void handleRedstoneUpdate(ServerLevel level, BlockPos pos, BlockState state) {
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, pos)) {
            return;
        }
        boolean powered = ShipDoorManager.isAnyPartPowered(level, pos);
        boolean wasPowered = this.wasLastPowered(level, pos);
        if (powered != wasPowered) {
            this.setLastPowered(level, pos, powered);
        }
        if (powered && !wasPowered && this.isClosed(state)) {
            this.triggerRedstone(level, pos, state, true);
        } else if (!powered && wasPowered && this.isOpen(state) && this.isRedstoneControlled(level, pos)) {
            this.triggerRedstone(level, pos, state, false);
        }
    }

    /**
     * open comes from the caller; the use handler passes the inverse of the open state.
     */
    public void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        // A manual action that trigger takes clears redstone ownership, so a later falling edge
        // will not close a door the player opened. A dropped click leaves the door to redstone.
        int animationState = state.m_61143_(ANIMATION);
        if (animationState != 1 && animationState != 3 && !this.isInteractionLocked(level, pos)) {
            this.setRedstoneControlled(level, pos, false);
        }
        this.trigger(level, pos, state, open);
    }

    /**
     * Ownership is set to open, so a redstone close also clears it. Both flags are written before
     * trigger checks for a lock or a moving state, even if the toggle is then refused.
     */
    public void triggerRedstone(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        this.setLastPowered(level, pos, open);
        this.setRedstoneControlled(level, pos, open);
        this.trigger(level, pos, state, open);
    }

    /**
     * Rejects toggles while moving (1 or 3) or locked. For an open: state 0 becomes 1, the block
     * entity stores 2 as its persisted resting state, and 50 ticks later the task sets 2 and
     * places the open collision proxies.
     */
    private void trigger(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int currentState = state.m_61143_(ANIMATION);
        if (currentState == 1 || currentState == 3 || this.isInteractionLocked(level, pos)) {
            return;
        }

        this.lockInteraction(level, pos, INTERACTION_LOCK_TICKS);

        int nextState = open ? 1 : 3;
        int finalState = open ? 2 : 0;
        int transitionTicks = open ? OPEN_TRANSITION_TICKS : CLOSE_TRANSITION_TICKS;
        // Open collision proxies are saved and removed before the closing state is set, so the
        // closing door no longer leaves them in place.
        if (!open) {
            ShipDoorManager.saveAndRemoveOpenCollisionProxies(level, pos);
        }
        // Flag 3 updates neighbours and sends the change to clients.
        level.m_7731_(pos, state.m_61124_(ANIMATION, nextState), 3);
        this.playTransitionSound(level, pos, open);
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof ShipDoorBlockEntity animated) {
            animated.setPersistedStableAnimation(finalState);
            animated.onAnimationTriggered(nextState);
        }

        // The task rechecks the live state. If the block was replaced or is no longer in the
        // moving state it set, the task does nothing, so a broken or changed door is not revived.
        ScheduledTaskManager.schedule(level, transitionTicks, () -> {
            BlockState currentBlockState = level.m_8055_(pos);
            if (currentBlockState.m_60734_() != this || currentBlockState.m_61143_(ANIMATION) != nextState) {
                return;
            }
            level.m_7731_(pos, currentBlockState.m_61124_(ANIMATION, finalState), 3);
            BlockEntity currentBlockEntity = level.m_7702_(pos);
            if (currentBlockEntity instanceof ShipDoorBlockEntity currentAnimated) {
                currentAnimated.setPersistedStableAnimation(finalState);
                currentAnimated.onAnimationTriggered(finalState);
            }
            if (open) {
                ShipDoorManager.placeOpenCollisionProxies(level, pos);
            }
        });
    }

    private boolean isOpen(BlockState state) {
        return state.m_61143_(ANIMATION) == 2;
    }

    private boolean isClosed(BlockState state) {
        return state.m_61143_(ANIMATION) == 0;
    }

    /**
     * These helpers read from and write to the block entity. With no ShipDoorBlockEntity at pos
     * the getters return false and the setters do nothing.
     */
    private boolean isRedstoneControlled(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof ShipDoorBlockEntity animated && animated.isRedstoneControlled();
    }

    private boolean isInteractionLocked(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof ShipDoorBlockEntity animated && animated.isInteractionLocked();
    }

    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof ShipDoorBlockEntity animated) {
            animated.lockInteractionForTicks(ticks);
        }
    }

    private void setRedstoneControlled(Level level, BlockPos pos, boolean redstoneControlled) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof ShipDoorBlockEntity animated) {
            animated.setRedstoneControlled(redstoneControlled);
        }
    }

    private boolean wasLastPowered(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof ShipDoorBlockEntity animated && animated.wasLastPowered();
    }

    private void setLastPowered(Level level, BlockPos pos, boolean powered) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof ShipDoorBlockEntity animated) {
            animated.setLastPowered(powered);
        }
    }

    private void playTransitionSound(ServerLevel level, BlockPos pos, boolean open) {
        if (open) {
            this.playMarkerSound(level, pos, ModSounds.SHIP_DOOR_LOCK.get(), 2.8125F, 1.0F);
            ScheduledTaskManager.schedule(level, OPEN_SOUND_DELAY_TICKS, () ->
                    this.playMarkerSound(level, pos, ModSounds.SHIP_DOOR_OPEN.get(), 2.8125F, 1.0F));
            return;
        }

        this.playMarkerSound(level, pos, ModSounds.SHIP_DOOR_CLOSE.get(), 2.8125F, 1.0F);
        ScheduledTaskManager.schedule(level, CLOSE_LOCK_SOUND_DELAY_TICKS, () ->
                this.playMarkerSound(level, pos, ModSounds.SHIP_DOOR_LOCK.get(), 2.8125F, 1.0F));
    }

    /**
     * Delayed sounds pass through here as well, so none plays after the door block at pos is gone.
     * The null player means no listener is excluded.
     */
    private void playMarkerSound(ServerLevel level, BlockPos pos, SoundEvent sound, float volume, float pitch) {
        if (level.m_8055_(pos).m_60734_() == this) {
            level.m_5594_(null, pos, sound, SoundSource.BLOCKS, volume, pitch);
        }
    }

    /**
     * Placement is checked again here. On failure the server breaks the block at once through
     * m_46961_ with true, and no proxies are placed. On success the proxy blocks are placed and
     * the block entity gets the initial animation state.
     */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        if (!ShipDoorManager.hasValidPlacement(level, pos, state.m_61143_(FACING))) {
            if (!level.m_5776_()) {
                level.m_46961_(pos, true);
            }
            return;
        }
        ShipDoorManager.placeProxyBlocks(level, pos);
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof ShipDoorBlockEntity animated) {
            animated.onAnimationTriggered(state.m_61143_(ANIMATION));
        }
    }

    /**
     * The whole door is broken on the server before the normal break logic runs for this block.
     */
    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            ShipDoorManager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            ShipDoorManager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, ANIMATION);
    }

    /**
     * Rotation and mirroring only change FACING; ANIMATION is kept.
     */
    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }

    /**
     * Every per-door flag helper above depends on this block entity being present.
     */
    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return ModBlockEntities.SHIP_DOOR.get().m_155264_(pos, state);
    }
}
