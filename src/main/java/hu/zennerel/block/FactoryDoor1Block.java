/*
 * A factory door's controller block carries a facing and a four-step ANIMATION value in its state.
 * Its FactoryDoor1BlockEntity keeps the powered flag, the interaction lock and the stable value to
 * persist. FactoryDoor1Manager checks the footprint both before and after placement, and on a
 * valid placement it fills in the proxy blocks. Use and neighbour updates both lead to trigger,
 * which sets the transition value, locks interaction, plays a sound and schedules the settle into
 * the open or closed value through ScheduledTaskManager. Breaking and explosions hand the whole
 * door to the manager before the superclass runs.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.FactoryDoor1BlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.FactoryDoor1Manager;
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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class FactoryDoor1Block extends NonReplaceableDoorEntityBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    // 0 = closed, 1 = opening, 2 = open, 3 = closing
    public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);

    /**
     * The scheduled settle happens 45 ticks after a trigger. The 20-tick lock therefore ends
     * first, but trigger still refuses input while ANIMATION is 1 or 3.
     */
    private static final int TRANSITION_TICKS = 45;
    private static final int INTERACTION_LOCK_TICKS = 20;
    private static final float SOUND_VOLUME = 2.8125F;

    public FactoryDoor1Block(BlockBehaviour.Properties properties) {
        super(properties);
        // A new door defaults to facing NORTH and closed (0).
        this.m_49959_((BlockState)((BlockState)this.m_49966_().m_61124_(FACING, Direction.NORTH)).m_61124_(ANIMATION, 0));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The facing is the m_122424_ of the context direction. If the manager rejects the
        // footprint for that facing, null is returned and no state is placed.
        Direction facing = context.m_8125_().m_122424_();
        BlockPos pos = context.m_8083_();
        return FactoryDoor1Manager.hasValidPlacement(context.m_43725_(), pos, facing)
                ? (BlockState)((BlockState)this.m_49966_().m_61124_(FACING, facing)).m_61124_(ANIMATION, 0)
                : null;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The selection shape depends only on the state, while the collision shape below also
        // depends on the position.
        return FactoryDoor1Manager.getControllerSelectionShape(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only value 2 gives an empty shape. Values 1 and 3 keep the door shape, so the door stays
        // solid while it moves.
        return this.isOpen(state) ? Shapes.m_83040_() : FactoryDoor1Manager.getDoorShapeAt(level, pos);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025F : 0.01F;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // A debug tool returns PASS, so using the tool never toggles the door.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            // The requested direction is the opposite of isOpen. From 2 the door closes; from 0 it
            // opens. From 1 or 3 the request is dropped by trigger.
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

    public void handleRedstoneUpdate(ServerLevel level, BlockPos pos, BlockState state) {
        // When the links block external redstone, the method returns before the stored powered
        // flag is touched.
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, pos)) {
            return;
        }

        boolean powered = FactoryDoor1Manager.isAnyPartPowered(level, pos, (Direction)state.m_61143_(FACING));
        BlockEntity blockEntity = level.m_7702_(pos);
        // The method acts only on a change against wasPowered. Off to on toggles the door, while
        // on to off just records the new flag. For example, power on opens a closed door, power
        // off does nothing visible, and power on again closes it. Without a block entity, nothing
        // happens.
        if (blockEntity instanceof FactoryDoor1BlockEntity animated && powered != animated.wasPowered()) {
            animated.setPowered(powered);
            if (powered) {
                this.trigger(level, pos, state, !this.isOpen(state));
            }
        }
    }

    /**
     * This public entry runs the same checks as redstone, because trigger applies the lock and
     * transition rules itself.
     */
    public void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        this.trigger(level, pos, state, open);
    }

    private void trigger(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int currentAnimation = (Integer)state.m_61143_(ANIMATION);
        // A request is refused while the door is mid-transition (1 or 3) or while the block
        // entity's lock is active.
        if (currentAnimation == 1 || currentAnimation == 3 || this.isInteractionLocked(level, pos)) {
            return;
        }

        // The lock is set before the state changes, so repeated input within the next 20 ticks is
        // ignored.
        this.lockInteraction(level, pos, INTERACTION_LOCK_TICKS);
        int transitionAnimation = open ? 1 : 3;
        // Opening sets 1 and later 2, and closing sets 3 and later 0.
        int stableAnimation = open ? 2 : 0;
        level.m_7731_(pos, (BlockState)state.m_61124_(ANIMATION, transitionAnimation), 3);
        this.playTransitionSound(level, pos, open);

        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof FactoryDoor1BlockEntity animated) {
            // The entity records the target value at once, before the scheduled settle runs.
            animated.setPersistedStableAnimation(stableAnimation);
            animated.onAnimationTriggered(transitionAnimation);
        }

        // Settle into the open/closed state once the transition animation has finished.
        ScheduledTaskManager.schedule(level, TRANSITION_TICKS, () -> {
            BlockState currentState = level.m_8055_(pos);
            // The settle applies only if this block is still here and still in the same transition
            // value. If the block was replaced or the value changed meanwhile, the task does
            // nothing.
            if (currentState.m_60734_() == this && (Integer)currentState.m_61143_(ANIMATION) == transitionAnimation) {
                level.m_7731_(pos, (BlockState)currentState.m_61124_(ANIMATION, stableAnimation), 3);
                BlockEntity currentEntity = level.m_7702_(pos);
                if (currentEntity instanceof FactoryDoor1BlockEntity currentAnimated) {
                    currentAnimated.onAnimationTriggered(stableAnimation);
                }
            }
        });
    }

    private boolean isClosed(BlockState state) {
        return (Integer)state.m_61143_(ANIMATION) == 0;
    }

    private boolean isOpen(BlockState state) {
        return (Integer)state.m_61143_(ANIMATION) == 2;
    }

    private boolean isInteractionLocked(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        // The lock lives on the block entity, so a position without a FactoryDoor1BlockEntity is
        // never locked.
        return blockEntity instanceof FactoryDoor1BlockEntity animated && animated.isInteractionLocked();
    }

    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof FactoryDoor1BlockEntity animated) {
            animated.lockInteractionForTicks(ticks);
        }
    }

    private void playTransitionSound(ServerLevel level, BlockPos pos, boolean open) {
        playMarkerSound(level, pos, open ? ModSounds.FACTORY_DOOR1_OPEN.get() : ModSounds.FACTORY_DOOR1_CLOSE.get(), SOUND_VOLUME, 1.0F);
    }

    private void playMarkerSound(ServerLevel level, BlockPos pos, SoundEvent sound, float volume, float pitch) {
        // The sound plays only while this block is still present at the position.
        if (level.m_8055_(pos).m_60734_() == this) {
            level.m_5594_(null, pos, sound, SoundSource.BLOCKS, volume, pitch);
        }
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        Direction facing = (Direction)state.m_61143_(FACING);
        // The footprint is checked again after placement. If it is invalid, the server removes the
        // block through m_46961_ and returns before any proxy is placed.
        if (!FactoryDoor1Manager.hasValidPlacement(level, pos, facing)) {
            if (!level.m_5776_()) {
                level.m_46961_(pos, true);
            }
            return;
        }

        // The proxies go in first, and then the entity is given the state's current ANIMATION so
        // its animation starts in step with the block.
        FactoryDoor1Manager.placeProxyBlocks(level, pos, facing);
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof FactoryDoor1BlockEntity animated) {
            animated.onAnimationTriggered((Integer)state.m_61143_(ANIMATION));
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            // The whole door, proxies included, is removed through the manager before the
            // superclass handles this block.
            FactoryDoor1Manager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            // An explosion takes the whole door down through the manager, and only when m_5776_ is
            // false.
            FactoryDoor1Manager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{FACING, ANIMATION});
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation turns only FACING, and ANIMATION is kept as it is.
        return (BlockState)state.m_61124_(FACING, rotation.m_55954_((Direction)state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is turned into a rotation of the current facing and applied through m_60717_.
        return state.m_60717_(mirror.m_54846_((Direction)state.m_61143_(FACING)));
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // BLOCK stops pistons from moving the controller away from its proxies.
        return PushReaction.BLOCK;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The block entity is created from the type registered as FACTORY_DOOR1.
        return ModBlockEntities.FACTORY_DOOR1.get().m_155264_(pos, state);
    }
}
