/*
 * Runs a multi-block security door from one controller block: it places and removes proxy blocks,
 * forwards use clicks to a manager, and turns redstone edges, manual requests and controller
 * toggles into an open or close transition. A transition sets ANIMATION to opening or closing,
 * then schedules one task that flips PROXIES_OPEN partway through and a second that settles the
 * door and tells the block entity. Per-door flags (last power level, redstone control, interaction
 * lock) live in the block entity, so each helper looks it up at the position and does nothing when
 * no matching entity is found. Shapes and pathing follow getProxyAnimation, so the doorway's
 * collision changes when the proxies flip, not when the animation starts.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.SecurityDoor2BlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.DoorNavigation;
import hu.zennerel.util.ScheduledTaskManager;
import hu.zennerel.util.SecurityDoor2Geometry;
import hu.zennerel.util.SecurityDoor2Manager;
import hu.zennerel.util.SecurityDoor2ObstructionWarnings;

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

public class SecurityDoor2Block extends NonReplaceableDoorEntityBlock implements EntityBlock {
    /**
     * Reuses the shared horizontal facing property, which is what the rotate and mirror overrides
     * below transform.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    // 0 = closed, 1 = opening, 2 = open, 3 = closing
    public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);
    /**
     * Says whether the proxies use open geometry; during a transition it can differ from the
     * direction of travel, and getProxyAnimation reads it.
     */
    public static final BooleanProperty PROXIES_OPEN = BooleanProperty.m_61465_("proxies_open");

    /**
     * With these values an opening door flips its proxies 15 ticks in and settles at 20, so the
     * doorway is passable 5 ticks before the animation ends; a closing door goes solid at 10 of
     * 20.
     */
    private static final int OPEN_PROXY_DELAY_TICKS = 15;
    private static final int CLOSE_PROXY_DELAY_TICKS = 10;
    private static final int INTERACTION_LOCK_TICKS = 20;
    private static final int OPEN_TRANSITION_TICKS = 20;
    private static final int CLOSE_TRANSITION_TICKS = 20;

    public SecurityDoor2Block(BlockBehaviour.Properties properties) {
        super(properties.m_60988_());
        // The default state is closed, facing north, with closed proxies, which matches ANIMATION
        // 0.
        m_49959_(this.m_49966_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(ANIMATION, 0)
                .m_61124_(PROXIES_OPEN, false));
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Facing is the reverse of the context's horizontal direction; returning null cancels
        // placement when the manager finds no valid spot for the whole door at that facing.
        Direction facing = context.m_8125_().m_122424_();
        BlockPos pos = context.m_8083_();
        return SecurityDoor2Manager.hasValidPlacement(context.m_43725_(), pos, facing)
                ? this.m_49966_().m_61124_(FACING, facing).m_61124_(ANIMATION, 0)
                : null;
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The selection outline comes from the manager rather than from the collision shape below.
        return SecurityDoor2Manager.getControllerSelectionShape(state);
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only the entry for the controller's own offset in the per-offset shape map is used here;
        // if that entry is missing, the fallback shape is returned.
        return SecurityDoor2Geometry.shapes(state.m_61143_(FACING), getProxyAnimation(state))
                .getOrDefault(BlockPos.f_121853_, Shapes.m_83040_());
    }

    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Pathing treats the block as open only once getProxyAnimation reports 2, so an opening
        // door stays closed to mobs until its proxies flip.
        return DoorNavigation.isPassable(getProxyAnimation(state) == 2, m_5939_(state, level, pos, CollisionContext.m_82749_()));
    }

    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Destroy progress is a fraction per tick, so breaking takes about 40 ticks with a pickaxe
        // in the main hand and about 100 ticks without one.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025F : 0.01F;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Debug tool and sneaking clicks return PASS so the held item's own use can run instead of
        // toggling the door.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }
        if (player.m_6144_()) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel server) {
            SecurityDoor2Manager.forwardUse(server, pos);
        }
        // The door is toggled only on the server, while the result still reports success on both
        // sides.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moving) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        // Redstone state is tracked only on the server, where the block entity flags are
        // authoritative.
        if (level.m_5776_() || !(level instanceof ServerLevel serverLevel)) {
            return;
        }

        handleRedstoneUpdate(serverLevel, pos, state);
    }

    /**
     * Edge detection compares the power of any door part with the last stored level. For example,
     * a closed door that gains power sees powered=true and wasPowered=false and opens. A rising
     * edge on an open door closes it, and a falling edge closes only an open door. A door that is
     * moving ignores both edges, but the stored level is still updated. When a linked controller
     * blocks external redstone, nothing is recorded.
     */
    public void handleRedstoneUpdate(ServerLevel level, BlockPos pos, BlockState state) {
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, pos)) {
            return;
        }
        boolean powered = SecurityDoor2Manager.isAnyPartPowered(level, pos);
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
        } else if (!powered && wasPowered && isOpen(state)) {
            triggerRedstone(level, pos, state, false);
        }
    }

    /**
     * A manual request clears the redstone control flag, so the door is no longer marked as driven
     * by power.
     */
    public void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        setRedstoneControlled(level, pos, false);
        trigger(level, pos, state, open);
    }

    public void triggerRedstone(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        // The requested direction is stored as both the last power level and the redstone control
        // flag.
        setLastPowered(level, pos, open);
        setRedstoneControlled(level, pos, open);
        trigger(level, pos, state, open);
    }

    public void triggerControllerToggle(ServerLevel level, BlockPos pos, BlockState state) {
        // A toggle on a door that is mid-transition is ignored because it is neither closed nor
        // open.
        if (isClosed(state)) {
            triggerRedstone(level, pos, state, true);
        } else if (isOpen(state)) {
            triggerRedstone(level, pos, state, false);
        }
    }

    private void trigger(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int animationState = state.m_61143_(ANIMATION);

        // Requests are dropped while the door is opening (1) or closing (3) or while the 20-tick
        // lock set below is active.
        if (animationState == 1 || animationState == 3 || isInteractionLocked(level, pos)) {
            return;
        }
        if (!SecurityDoor2Manager.canTransition(level, pos, state.m_61143_(FACING))) {
            // An obstructed transition only raises a warning and leaves the state and the lock
            // untouched.
            SecurityDoor2ObstructionWarnings.blockedTransition(level, pos, state, open);
            return;
        }

        // The entity instance is captured before any change, so the scheduled tasks can tell by
        // identity whether the door was replaced in the meantime.
        BlockEntity expectedEntity = level.m_7702_(pos);
        lockInteraction(level, pos, INTERACTION_LOCK_TICKS);
        int transitionState = open ? 1 : 3;
        int settledState = open ? 2 : 0;
        int duration = open ? OPEN_TRANSITION_TICKS : CLOSE_TRANSITION_TICKS;

        // PROXIES_OPEN is set to the starting configuration (false when opening, true when
        // closing), so the shape stays unchanged until the first scheduled task runs.
        level.m_7731_(pos, state.m_61124_(ANIMATION, transitionState).m_61124_(PROXIES_OPEN, !open), 3);
        SecurityDoor2Manager.syncProxiesForState(level, pos, false);

        BlockEntity be = level.m_7702_(pos);
        if (be instanceof SecurityDoor2BlockEntity animated) {
            // The entity stores the settled target at once, while its animation is started with
            // the transition value.
            animated.setPersistedStableAnimation(settledState);
            animated.onAnimationTriggered(transitionState);
        }

        // The first task flips only the proxies to the target. For an opening door triggered at
        // tick t, this runs at t+15 and the settle task runs at t+20.
        ScheduledTaskManager.schedule(level, open ? OPEN_PROXY_DELAY_TICKS : CLOSE_PROXY_DELAY_TICKS, () -> {
            if (!level.m_46805_(pos)) return;
            BlockState currentState = level.m_8055_(pos);
            // All three checks must hold: same block, same entity instance and still in this
            // transition. Otherwise a broken, replaced or already re-triggered door would be
            // overwritten.
            if (currentState.m_60734_() != this || level.m_7702_(pos) != expectedEntity
                    || currentState.m_61143_(ANIMATION) != transitionState) {
                return;
            }
            level.m_7731_(pos, currentState.m_61124_(PROXIES_OPEN, open), 3);
            SecurityDoor2Manager.syncProxiesForState(level, pos, open);
        });

        ScheduledTaskManager.schedule(level, duration, () -> {
            if (!level.m_46805_(pos)) return;
            BlockState currentState = level.m_8055_(pos);
            if (currentState.m_60734_() != this || level.m_7702_(pos) != expectedEntity
                    || currentState.m_61143_(ANIMATION) != transitionState) {
                return;
            }
            // Animation and proxies are written together, so the settled state always has matching
            // proxy geometry, even if the first task was skipped.
            level.m_7731_(pos, currentState.m_61124_(ANIMATION, settledState).m_61124_(PROXIES_OPEN, open), 3);
            SecurityDoor2Manager.syncProxiesForState(level, pos, open);
            BlockEntity currentEntity = level.m_7702_(pos);
            if (currentEntity instanceof SecurityDoor2BlockEntity currentAnimated) {
                currentAnimated.setPersistedStableAnimation(settledState);
                // The entity is notified again with the settled value so that its animation ends
                // in the stable pose.
                currentAnimated.onAnimationTriggered(settledState);
            }
        });
    }

    // While transitioning, the proxies' shape follows PROXIES_OPEN
    public static int getProxyAnimation(BlockState state) {
        int animation = state.m_61143_(ANIMATION);
        // For example, ANIMATION 1 with PROXIES_OPEN false gives 0, and after the flip it gives 2;
        // the settled values 0 and 2 are returned unchanged.
        return animation != 0 && animation != 2 ? (state.m_61143_(PROXIES_OPEN) ? 2 : 0) : animation;
    }

    private boolean isOpen(BlockState state) {
        return state.m_61143_(ANIMATION) == 2;
    }

    private boolean isClosed(BlockState state) {
        return state.m_61143_(ANIMATION) == 0;
    }

    private boolean isRedstoneControlled(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        // A missing or different entity reads as not redstone controlled.
        return blockEntity instanceof SecurityDoor2BlockEntity animated && animated.isRedstoneControlled();
    }

    private boolean isInteractionLocked(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof SecurityDoor2BlockEntity animated && animated.isInteractionLocked();
    }

    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SecurityDoor2BlockEntity animated) {
            animated.lockInteractionForTicks(ticks);
        }
    }

    private void setRedstoneControlled(Level level, BlockPos pos, boolean redstoneControlled) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SecurityDoor2BlockEntity animated) {
            animated.setRedstoneControlled(redstoneControlled);
        }
    }

    /**
     * With no matching entity the door reads as unpowered, so any powered update is treated as a
     * rising edge, and setLastPowered cannot record it.
     */
    private boolean wasLastPowered(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof SecurityDoor2BlockEntity animated && animated.wasLastPowered();
    }

    private void setLastPowered(Level level, BlockPos pos, boolean powered) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SecurityDoor2BlockEntity animated) {
            animated.setLastPowered(powered);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Proxies are removed only when the block changes to a different block, because every
        // ANIMATION or PROXIES_OPEN update also passes through here.
        if (!state.m_60713_(newState.m_60734_())) {
            SecurityDoor2Manager.removeProxies(level, pos, state.m_61143_(FACING));
        }
        super.m_6810_(state, level, pos, newState, moving);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Proxies are placed after the base placement so that the controller already exists; the
        // entity then starts from the placed animation value.
        SecurityDoor2Manager.placeProxyBlocks(level, pos, state.m_61143_(FACING));
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SecurityDoor2BlockEntity animated) {
            animated.onAnimationTriggered(state.m_61143_(ANIMATION));
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            // The whole door is broken only on the server; the base call still runs on both sides.
            SecurityDoor2Manager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            // An explosion removes every part of the door through the manager before the base
            // handling.
            SecurityDoor2Manager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be registered here, or the constructor's default state could
        // not set them.
        builder.m_61104_(FACING, ANIMATION, PROXIES_OPEN);
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation changes only the facing; the animation and proxy flags carry over.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    public PushReaction getPistonPushReaction(BlockState state) {
        // BLOCK stops pistons from moving the controller apart from its proxies.
        return PushReaction.BLOCK;
    }

    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker exists only on the server and only for this door's entity type; each tick
        // updates obstruction warnings for the current state.
        if (!level.m_5776_() && type == ModBlockEntities.SECURITY_DOOR2.get()) {
            return (world, pos, currentState, entity) -> {
                if (world instanceof ServerLevel server) {
                    SecurityDoor2ObstructionWarnings.tick(server, pos, currentState);
                }
            };
        }
        return null;
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The block entity comes from the registered type for this door.
        return ((BlockEntityType<?>) ModBlockEntities.SECURITY_DOOR2.get()).m_155264_(pos, state);
    }
}
