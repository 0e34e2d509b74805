/*
 * Implements the main block of a multi-block arch door whose state carries a facing, a four-step
 * animation value and a PROXIES_OPEN flag, while ArchDoorManager places, syncs and removes the
 * surrounding proxy blocks. Player use is forwarded to ArchDoorManager, and redstone edges and
 * controller toggles reach the private trigger method. That method moves the door into a
 * transitional state and schedules two delayed tasks: one switches the proxy geometry and one
 * settles the animation. Per-door flags for redstone control, last power and interaction lock live
 * on ArchDoorBlockEntity, and a server-only ticker reports obstructions through
 * ArchObstructionWarnings.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.ArchDoorBlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.ArchDoorGeometry;
import hu.zennerel.util.ArchDoorManager;
import hu.zennerel.util.ArchObstructionWarnings;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.DoorNavigation;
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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ArchDoorBlock extends NonReplaceableDoorEntityBlock implements EntityBlock {

	public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
	/** 0 = closed, 1 = opening, 2 = open, 3 = closing. */
	public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);
	/**
	 * While the door moves, this flag tells getProxyAnimation, and through it the collision and
	 * path checks, whether to use open or closed geometry; settled states ignore it.
	 */
	public static final BooleanProperty PROXIES_OPEN = BooleanProperty.m_61465_("proxies_open");

	/**
	 * Opening swaps the proxies to open geometry only when the 25-tick motion ends, while closing
	 * swaps them to closed after 1 tick, so the doorway turns solid almost at once.
	 */
	private static final int OPEN_PROXY_DELAY_TICKS = 25;
	private static final int CLOSE_PROXY_DELAY_TICKS = 1;
	/**
	 * The 20-tick lock is shorter than either transition, and trigger also refuses commands while
	 * the animation is 1 or 3.
	 */
	private static final int INTERACTION_LOCK_TICKS = 20;
	private static final int OPEN_TRANSITION_TICKS = 25;
	private static final int CLOSE_TRANSITION_TICKS = 25;

	public ArchDoorBlock(BlockBehaviour.Properties properties) {
		super(properties.m_60988_());
		// Default state is facing north, closed, with proxies closed.
		m_49959_(m_49966_().m_61124_(FACING, Direction.NORTH).m_61124_(ANIMATION, 0).m_61124_(PROXIES_OPEN, false));
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.ENTITYBLOCK_ANIMATED;
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext context) {
        Direction facing = context.m_8125_().m_122424_();
        BlockPos pos = context.m_8083_();
		// Returns null when ArchDoorManager.hasValidPlacement rejects the spot; otherwise returns
		// the default state with the computed facing and animation 0.
		return ArchDoorManager.hasValidPlacement(context.m_43725_(), pos, facing) ? m_49966_().m_61124_(FACING, facing).m_61124_(ANIMATION, 0) : null;
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return ArchDoorManager.getControllerSelectionShape(state);
	}

	@Override
	public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Takes the entry at offset BlockPos.f_121853_ from the ArchDoorGeometry shape map,
        // falling back to Shapes.m_83040_(); because getProxyAnimation is used, a moving door
        // collides as its PROXIES_OPEN flag says.
        return ArchDoorGeometry.shapes(state.m_61143_(FACING), getProxyAnimation(state)).getOrDefault(BlockPos.f_121853_, Shapes.m_83040_());
	}

	@Override
	public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
		// Counts as open only when the proxy animation is 2, so an opening door stays closed for
		// pathing until its proxies switch.
		return DoorNavigation.isPassable(getProxyAnimation(state) == 2, m_5939_(state, level, pos, CollisionContext.m_82749_()));
	}

	@Override
	public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
		return false;
	}

	@Override
	public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
		// A pickaxe in the slot read by m_21205_ gives 0.025 progress instead of 0.01, so mining
		// with it is 2.5 times faster.
		return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025f : 0.01f;
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
			InteractionHand hand, BlockHitResult hit) {
		// Uses with the debug tool or while sneaking return PASS so other handlers can act.
		if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand)))
			return InteractionResult.PASS;
		if (player.m_6144_())
			return InteractionResult.PASS;
		// Only the server forwards the use to ArchDoorManager.forwardUse.
		if (level instanceof ServerLevel server)
			ArchDoorManager.forwardUse(server, pos);
		return InteractionResult.m_19078_(level.m_5776_());
	}

	@Override
	public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos,
			boolean moving) {
		super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
		// Redstone is evaluated only on the server.
		if (!level.m_5776_() && level instanceof ServerLevel serverLevel)
			handleRedstoneUpdate(serverLevel, pos, state);
	}

	/**
	 * Edge-triggered: a rising edge opens a closed door or closes an open one, and a falling edge
	 * closes an open door, while edges during motion change only the stored power flag. For
	 * example, on a closed door power on opens it, and power off closes it once it has finished
	 * opening.
	 */
	public void handleRedstoneUpdate(ServerLevel level, BlockPos pos, BlockState state) {
		// Controller-linked doors ignore external redstone and leave the stored power flag
		// untouched.
		if (DoorControllerLinks.shouldBlockExternalRedstone(level, pos))
			return;
		boolean powered = ArchDoorManager.isAnyPartPowered(level, pos);
		boolean wasPowered = wasLastPowered(level, pos);
		// Storing the new level first means a repeated update at the same level finds no edge.
		if (powered != wasPowered)
			setLastPowered(level, pos, powered);
		if (powered && !wasPowered) {
			if (isClosed(state)) triggerRedstone(level, pos, state, true);
			else if (isOpen(state)) triggerRedstone(level, pos, state, false);
		} else if (!powered && wasPowered && isOpen(state)) {
			triggerRedstone(level, pos, state, false);
		}
	}

	public void triggerManual(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
		// A manual use marks the door as no longer redstone-controlled.
		setRedstoneControlled(level, pos, false);
		trigger(level, pos, state, open);
	}

    public void triggerRedstone(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        // Records the target as the last power level and as the control flag, so a later redstone
        // update compares against it; a controller opening counts as powered.
        setLastPowered(level, pos, open);
        setRedstoneControlled(level, pos, open);
        trigger(level, pos, state, open);
    }

	public void triggerControllerToggle(ServerLevel level, BlockPos pos, BlockState state) {
		// Toggles only from a settled state; a moving door is left alone.
		if (isClosed(state))
			triggerRedstone(level, pos, state, true);
		else if (isOpen(state))
			triggerRedstone(level, pos, state, false);
	}

    private void trigger(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
        int animationState = state.m_61143_(ANIMATION);
        // Moving or interaction-locked doors ignore the command.
        if (animationState == 1 || animationState == 3 || isInteractionLocked(level, pos)) return;
        // An obstructed door stays in its state and only produces an obstruction warning.
        if (!ArchDoorManager.canTransition(level, pos, state.m_61143_(FACING))) {
            ArchObstructionWarnings.blockedTransition(level, pos, state, open);
            return;
        }

        // The block entity captured here lets both scheduled tasks detect that the door was broken
        // or replaced in the meantime.
        BlockEntity expectedEntity = level.m_7702_(pos);
        lockInteraction(level, pos, INTERACTION_LOCK_TICKS);
        int transitionState = open ? 1 : 3;
        int settledState = open ? 2 : 0;
        int duration = open ? OPEN_TRANSITION_TICKS : CLOSE_TRANSITION_TICKS;
        // PROXIES_OPEN is set opposite to the target, so collision keeps the starting geometry
        // until the first scheduled task flips it.
        level.m_7731_(pos, state.m_61124_(ANIMATION, transitionState).m_61124_(PROXIES_OPEN, !open), 3);
        ArchDoorManager.syncProxiesForState(level, pos, false);

        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof ArchDoorBlockEntity animated) {
            // The block entity stores the settled state now, before the motion ends, and is told
            // which transitional animation to play.
            animated.setPersistedStableAnimation(settledState);
            animated.onAnimationTriggered(transitionState);
        }
        // First task: after 25 ticks when opening or 1 tick when closing, it flips PROXIES_OPEN to
        // the target. It does so only if the chunk is loaded and the same block, block entity and
        // transitional state are still there.
        ScheduledTaskManager.schedule(level, open ? OPEN_PROXY_DELAY_TICKS : CLOSE_PROXY_DELAY_TICKS, () -> {
            if (!level.m_46805_(pos)) return;
            BlockState currentState = level.m_8055_(pos);
            if (currentState.m_60734_() == this && level.m_7702_(pos) == expectedEntity
                    && currentState.m_61143_(ANIMATION) == transitionState) {
                level.m_7731_(pos, currentState.m_61124_(PROXIES_OPEN, open), 3);
                ArchDoorManager.syncProxiesForState(level, pos, open);
            }
        });
        // Second task: after the full transition it settles the animation and proxies under the
        // same guards, so a replaced door, or one no longer in this transitional state, is left
        // untouched. For example, an open started at tick T settles to animation 2 at T+25.
        ScheduledTaskManager.schedule(level, duration, () -> {
            if (!level.m_46805_(pos)) return;
            BlockState currentState = level.m_8055_(pos);
            if (currentState.m_60734_() != this || level.m_7702_(pos) != expectedEntity
                    || currentState.m_61143_(ANIMATION) != transitionState) return;
            level.m_7731_(pos, currentState.m_61124_(ANIMATION, settledState).m_61124_(PROXIES_OPEN, open), 3);
            ArchDoorManager.syncProxiesForState(level, pos, open);
            BlockEntity currentEntity = level.m_7702_(pos);
            if (currentEntity instanceof ArchDoorBlockEntity currentAnimated) {
                currentAnimated.setPersistedStableAnimation(settledState);
                currentAnimated.onAnimationTriggered(settledState);
            }
        });
    }

	/**
	 * Settled values 0 and 2 pass through unchanged; while moving, returns 2 if PROXIES_OPEN is
	 * set and 0 otherwise, so animation 1 with PROXIES_OPEN false gives 0.
	 */
	public static int getProxyAnimation(BlockState state) {
		int animation = state.m_61143_(ANIMATION);
        return animation == 0 || animation == 2 ? animation : state.m_61143_(PROXIES_OPEN) ? 2 : 0;
	}

	private boolean isOpen(BlockState state) {
		return state.m_61143_(ANIMATION) == 2;
	}

	private boolean isClosed(BlockState state) {
		return state.m_61143_(ANIMATION) == 0;
	}

	/**
	 * This and the following block-entity helpers return false, or do nothing, when the entity at
	 * pos is missing or is not an ArchDoorBlockEntity.
	 */
	private boolean isRedstoneControlled(Level level, BlockPos pos) {
		BlockEntity blockEntity = level.m_7702_(pos);
		return blockEntity instanceof ArchDoorBlockEntity animated && animated.isRedstoneControlled();
	}

	private boolean isInteractionLocked(Level level, BlockPos pos) {
		BlockEntity blockEntity = level.m_7702_(pos);
		return blockEntity instanceof ArchDoorBlockEntity animated && animated.isInteractionLocked();
	}

	private void lockInteraction(Level level, BlockPos pos, int ticks) {
		BlockEntity blockEntity = level.m_7702_(pos);
		if (blockEntity instanceof ArchDoorBlockEntity animated)
			animated.lockInteractionForTicks(ticks);
	}

	private void setRedstoneControlled(Level level, BlockPos pos, boolean redstoneControlled) {
		BlockEntity blockEntity = level.m_7702_(pos);
		if (blockEntity instanceof ArchDoorBlockEntity animated)
			animated.setRedstoneControlled(redstoneControlled);
	}

	private boolean wasLastPowered(Level level, BlockPos pos) {
		BlockEntity blockEntity = level.m_7702_(pos);
		return blockEntity instanceof ArchDoorBlockEntity animated && animated.wasLastPowered();
	}

	private void setLastPowered(Level level, BlockPos pos, boolean powered) {
		BlockEntity blockEntity = level.m_7702_(pos);
		if (blockEntity instanceof ArchDoorBlockEntity animated)
			animated.setLastPowered(powered);
	}

	@Override
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
		// Proxies are removed only when a different block replaces this one, not when the door
		// changes its own animation state.
		if (!state.m_60713_(newState.m_60734_()))
			ArchDoorManager.removeProxies(level, pos, state.m_61143_(FACING));
		super.m_6810_(state, level, pos, newState, moving);
	}

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // After placement the proxies are built around the door and the block entity learns the
        // starting animation.
        ArchDoorManager.placeProxyBlocks(level, pos, state.m_61143_(FACING));
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof ArchDoorBlockEntity animated)
            animated.onAnimationTriggered(state.m_61143_(ANIMATION));
    }

	@Override
	public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
		// On the server, breaking this block breaks the whole door through ArchDoorManager.
		if (!level.m_5776_()) ArchDoorManager.breakWholeDoor(level, pos, player);
		super.m_5707_(level, pos, state, player);
	}

	@Override
	public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
		// On the server, explosions likewise remove the whole door.
		if (!level.m_5776_())
			ArchDoorManager.explodeWholeDoor(level, pos);
		super.onBlockExploded(state, level, pos, explosion);
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(new Property[]{FACING, ANIMATION, PROXIES_OPEN});
	}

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
		// BLOCK makes pistons unable to move the door.
		return PushReaction.BLOCK;
	}

		@Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
				// There is no ticker on the client or for other block entity types; on the server
				// the ticker only checks obstructions each tick.
				if (level.m_5776_() || type != ModBlockEntities.ARCH_DOOR.get()) return null;
				return (world, pos, currentState, entity) -> {
						if (world instanceof ServerLevel server) ArchObstructionWarnings.tick(server, pos, currentState);
				};
	}

	@Override
	@Nullable
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return ModBlockEntities.ARCH_DOOR.get().m_155264_(pos, state);
	}

}
