/*
 * Runs a multi-block iris door controller whose ANIMATION property goes 0 (closed), 1 (opening), 2
 * (open) and 3 (closing), with PROXIES_OPEN recording whether the surrounding proxy blocks
 * currently act open. Neighbor updates, controller toggles and manual triggers all reach trigger,
 * which sets the transition state, locks interaction and schedules two ServerLevel tasks: one
 * flips the proxies and one settles the stable state. Per-door flags for last power, redstone
 * control, the interaction lock and the persisted stable animation live in the IrisDoorBlockEntity
 * at the same position, so each helper does nothing when that entity is absent. Placement,
 * removal, breaking and explosions go through IrisDoorManager, so the proxy blocks appear and
 * disappear together with this block.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.IrisDoorBlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.DoorNavigation;
import hu.zennerel.util.IrisDoorGeometry;
import hu.zennerel.util.IrisDoorManager;
import hu.zennerel.util.IrisObstructionWarnings;
import hu.zennerel.util.ScheduledTaskManager;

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

public class IrisDoorBlock extends NonReplaceableDoorEntityBlock implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * Values 0 and 2 are the stable closed and open states, and 1 and 3 are the opening and
     * closing transitions, as trigger assigns them.
     */
    public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);
    /**
     * Lags ANIMATION during a transition: it keeps the previous side's value until the proxy-delay
     * task flips it, and getProxyAnimation reads it only while ANIMATION is 1 or 3.
     */
    public static final BooleanProperty PROXIES_OPEN = BooleanProperty.m_61465_("proxies_open");
    /**
     * Opening keeps the proxies closed for 25 ticks, as long as OPEN_TRANSITION_TICKS, while
     * closing flips them after 1 tick, so the doorway turns solid almost at once when closing but
     * opens only at the end of the opening.
     */
    private static final int OPEN_PROXY_DELAY_TICKS = 25;
    private static final int CLOSE_PROXY_DELAY_TICKS = 1;
    /**
     * Shorter than both transitions; trigger also refuses while ANIMATION is 1 or 3, so the
     * animation still blocks retriggers after the lock ends.
     */
    private static final int INTERACTION_LOCK_TICKS = 20;
    private static final int OPEN_TRANSITION_TICKS = 25;
    private static final int CLOSE_TRANSITION_TICKS = 25;

    public IrisDoorBlock(BlockBehaviour.Properties properties) {
        super(properties.m_60988_());
        // Every new door starts facing NORTH and closed, with proxies not open.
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
        // The door's facing is derived from the context direction through m_122424_, and
        // IrisDoorManager checks that the whole door fits there before any state is returned.
        Direction doorFacing = context.m_8125_().m_122424_();
        BlockPos pos = context.m_8083_();
        // When placement is not valid, null is returned, so no state is produced for this
        // position.
        return IrisDoorManager.hasValidPlacement(context.m_43725_(), pos, doorFacing)
                ? this.m_49966_().m_61124_(FACING, doorFacing).m_61124_(ANIMATION, 0)
                : null;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return IrisDoorManager.getControllerSelectionShape(state);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Looks up this block's own cell, keyed by BlockPos.f_121853_, in the per-facing geometry
        // map using the proxy-side animation rather than ANIMATION, so an opening door keeps its
        // closed shape until the proxies flip; a missing entry falls back to Shapes.m_83040_().
        return IrisDoorGeometry.shapes(state.m_61143_(FACING), getProxyAnimation(state))
                .getOrDefault(BlockPos.f_121853_, Shapes.m_83040_());
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Passability depends on whether the proxy-side animation is fully open (2) and on the
        // shape computed just above.
        return DoorNavigation.isPassable(getProxyAnimation(state) == 2, m_5939_(state, level, pos, CollisionContext.m_82749_()));
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // No entity can destroy the door through this check, whatever the state or entity.
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Holding a PickaxeItem gives 0.025 instead of 0.01, two and a half times as much
        // progress.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025F : 0.01F;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The debug tool must not consume right clicks on doors.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }

        // Sneaking players get PASS, leaving the click for other handling.
        if (player.m_6144_()) {
            return InteractionResult.PASS;
        }

        // Only a ServerLevel forwards the use to IrisDoorManager; this method never calls trigger
        // itself.
        if (level instanceof ServerLevel serverLevel) {
            IrisDoorManager.forwardUse(serverLevel, pos);
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, block, fromPos, isMoving);
        // super runs first on every side, and the redstone logic runs only on a ServerLevel.
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            this.handleRedstoneUpdate(serverLevel, pos, state);
        }
    }

    public void handleRedstoneUpdate(ServerLevel level, BlockPos pos, BlockState state) {
        // A controller link can suppress neighbor redstone entirely, and then neither the stored
        // power flag nor the door state changes.
        if (DoorControllerLinks.shouldBlockExternalRedstone(level, pos)) {
            return;
        }
        boolean powered = IrisDoorManager.isAnyPartPowered(level, pos);
        boolean wasPowered = this.wasLastPowered(level, pos);
        // The stored flag follows the current power before any trigger, though triggerRedstone
        // then overwrites it with the requested open value.
        if (powered != wasPowered) {
            this.setLastPowered(level, pos, powered);
        }

        // Edge detection: a rising edge toggles an idle door (closed opens, open closes), and a
        // falling edge only closes an open door. Example: a closed door gets power with wasPowered
        // false, so it opens; power then drops with wasPowered true and the door open, so it
        // closes.
        if (powered && !wasPowered) {
            if (isClosed(state)) {
                this.triggerRedstone(level, pos, state, true);
            } else if (isOpen(state)) {
                this.triggerRedstone(level, pos, state, false);
            }
        } else if (!powered && wasPowered && isOpen(state)) {
            this.triggerRedstone(level, pos, state, false);
        }
    }

    public void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        // Manual use clears the redstone-controlled flag before trigger runs, even if trigger then
        // declines.
        this.setRedstoneControlled(level, pos, false);
        this.trigger(level, pos, state, open);
    }

    public void triggerRedstone(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        // Both flags take the requested open value before trigger runs, so they change even when
        // trigger returns early.
        this.setLastPowered(level, pos, open);
        this.setRedstoneControlled(level, pos, open);
        this.trigger(level, pos, state, open);
    }

    /**
     * Only idle closed/open doors accept a controller toggle.
     * Animating (1/3) and interaction-locked doors ignore it, so controller inputs cannot
     * override an active animation cycle.
     */
    public void triggerControllerToggle(ServerLevel level, BlockPos pos, BlockState state) {
        // Routes through triggerRedstone, so the stored power and redstone-control flags follow
        // the toggle.
        if (isClosed(state)) {
            this.triggerRedstone(level, pos, state, true);
        } else if (isOpen(state)) {
            this.triggerRedstone(level, pos, state, false);
        }
    }

    private void trigger(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int currentAnimation = state.m_61143_(ANIMATION);
        // Transitions and the interaction lock both reject new triggers, so a door cannot reverse
        // mid-animation.
        if (currentAnimation == 1 || currentAnimation == 3 || isInteractionLocked(level, pos)) {
            return;
        }
        // An obstructed doorway raises a warning and leaves the state, the flags and the lock
        // untouched.
        if (!IrisDoorManager.canTransition(level, pos, state.m_61143_(FACING))) {
            IrisObstructionWarnings.blockedTransition(level, pos, state, open);
            return;
        }
        // Captured before the state write so the scheduled tasks can tell whether the same block
        // entity instance still sits here.
        BlockEntity originalEntity = level.m_7702_(pos);
        this.lockInteraction(level, pos, INTERACTION_LOCK_TICKS);

        int animatingState = open ? 1 : 3;
        int stableState = open ? 2 : 0;
        int openingTime = open ? OPEN_TRANSITION_TICKS : CLOSE_TRANSITION_TICKS;

        // PROXIES_OPEN gets the old side (!open), so getProxyAnimation keeps reporting the
        // previous stable value. Example: opening gives ANIMATION 1 with PROXIES_OPEN false, hence
        // proxy animation 0; closing gives ANIMATION 3 with PROXIES_OPEN true, hence 2.
        level.m_7731_(pos, state.m_61124_(ANIMATION, animatingState).m_61124_(PROXIES_OPEN, !open), 3);
        IrisDoorManager.syncProxiesForState(level, pos, false);
        BlockEntity entity = level.m_7702_(pos);
        // The stable target is persisted at once, then the block entity is told the transition
        // value.
        if (entity instanceof IrisDoorBlockEntity irisDoor) {
            irisDoor.setPersistedStableAnimation(stableState);
            irisDoor.onAnimationTriggered(animatingState);
        }

        // First task: after 25 ticks when opening or 1 tick when closing, flip PROXIES_OPEN and
        // the proxy blocks to the new side.
        ScheduledTaskManager.schedule(level, open ? OPEN_PROXY_DELAY_TICKS : CLOSE_PROXY_DELAY_TICKS, () -> {
            if (!level.m_46805_(pos)) {
                return;
            }
            BlockState current = level.m_8055_(pos);
            // A stale task does nothing: if the block was replaced, the block entity is a
            // different instance, or ANIMATION no longer holds this transition's value, it exits.
            if (current.m_60734_() != this
                    || level.m_7702_(pos) != originalEntity
                    || current.m_61143_(ANIMATION) != animatingState) {
                return;
            }
            level.m_7731_(pos, current.m_61124_(PROXIES_OPEN, open), 3);
            IrisDoorManager.syncProxiesForState(level, pos, open);
        });

        // Second task: after 25 ticks, it settles ANIMATION to 0 or 2, sets PROXIES_OPEN to match,
        // syncs the proxies and tells the block entity the stable value, with the same stale
        // checks as the first task.
        ScheduledTaskManager.schedule(level, openingTime, () -> {
            if (!level.m_46805_(pos)) {
                return;
            }
            BlockState current = level.m_8055_(pos);
            if (current.m_60734_() != this
                    || level.m_7702_(pos) != originalEntity
                    || current.m_61143_(ANIMATION) != animatingState) {
                return;
            }
            level.m_7731_(pos, current.m_61124_(ANIMATION, stableState).m_61124_(PROXIES_OPEN, open), 3);
            IrisDoorManager.syncProxiesForState(level, pos, open);
            BlockEntity stableEntity = level.m_7702_(pos);
            if (stableEntity instanceof IrisDoorBlockEntity irisDoor) {
                irisDoor.setPersistedStableAnimation(stableState);
                irisDoor.onAnimationTriggered(stableState);
            }
        });
    }

    /**
     * Proxy-side view of the door: stable states pass through unchanged, and transitions report 2
     * or 0 from PROXIES_OPEN, so collision and pathing follow the proxies rather than the
     * animation.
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
        BlockEntity entity = level.m_7702_(pos);
        // A missing or different block entity reads as false for each flag getter here.
        return entity instanceof IrisDoorBlockEntity irisDoor && irisDoor.isRedstoneControlled();
    }

    private boolean isInteractionLocked(Level level, BlockPos pos) {
        BlockEntity entity = level.m_7702_(pos);
        return entity instanceof IrisDoorBlockEntity irisDoor && irisDoor.isInteractionLocked();
    }

    private void lockInteraction(Level level, BlockPos pos, int ticks) {
        BlockEntity entity = level.m_7702_(pos);
        // Setters skip silently when no IrisDoorBlockEntity is present.
        if (entity instanceof IrisDoorBlockEntity irisDoor) {
            irisDoor.lockInteractionForTicks(ticks);
        }
    }

    private void setRedstoneControlled(Level level, BlockPos pos, boolean redstoneControlled) {
        BlockEntity entity = level.m_7702_(pos);
        if (entity instanceof IrisDoorBlockEntity irisDoor) {
            irisDoor.setRedstoneControlled(redstoneControlled);
        }
    }

    private boolean wasLastPowered(Level level, BlockPos pos) {
        BlockEntity entity = level.m_7702_(pos);
        return entity instanceof IrisDoorBlockEntity irisDoor && irisDoor.wasLastPowered();
    }

    private void setLastPowered(Level level, BlockPos pos, boolean lastPowered) {
        BlockEntity entity = level.m_7702_(pos);
        if (entity instanceof IrisDoorBlockEntity irisDoor) {
            irisDoor.setLastPowered(lastPowered);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Proxies are removed only when the block itself changes, not for updates to this block's
        // own properties such as ANIMATION; the old state's FACING locates them.
        if (!state.m_60713_(newState.m_60734_())) {
            IrisDoorManager.removeProxies(level, pos, state.m_61143_(FACING));
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Proxy blocks are placed after super, and the block entity then gets the initial
        // ANIMATION value.
        IrisDoorManager.placeProxyBlocks(level, pos, state.m_61143_(FACING));
        BlockEntity entity = level.m_7702_(pos);
        if (entity instanceof IrisDoorBlockEntity irisDoor) {
            irisDoor.onAnimationTriggered(state.m_61143_(ANIMATION));
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // The whole door, proxies included, is broken for this player before super runs, unless
        // level.m_5776_() is true.
        if (!level.m_5776_()) {
            IrisDoorManager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            // Explosions likewise remove the whole door through IrisDoorManager before super runs.
            IrisDoorManager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, ANIMATION, PROXIES_OPEN);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation only turns FACING; ANIMATION and PROXIES_OPEN are kept.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // Pistons cannot move the controller.
        return PushReaction.BLOCK;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker exists only when level.m_5776_() is false and the type is the IRIS type; on
        // each tick it runs obstruction warnings for this door on a ServerLevel.
        if (!level.m_5776_() && type == ModBlockEntities.IRIS.get()) {
            return (tickLevel, pos, tickState, blockEntity) -> {
                if (tickLevel instanceof ServerLevel serverLevel) {
                    IrisObstructionWarnings.tick(serverLevel, pos, tickState);
                }
            };
        }
        return null;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The block entity comes from the registered IRIS type for this position and state.
        return ModBlockEntities.IRIS.get().m_155264_(pos, state);
    }
}
