/*
 * Runs the controller block of a hatch door whose state holds FACING, a 0–3 ANIMATION step,
 * POWERED, WALL and HALF. Placement copies FACING, HALF, power and an open flag from the placement
 * result of the vanilla block f_50376_, while the clicked face alone decides WALL. Clicks,
 * neighbour updates, a one-tick check scheduled on first placement, and removal are all passed to
 * HatchDoor1Manager or DoorControllerLinks, and only when the level is a ServerLevel. Shapes come
 * from HatchDoor1Geometry, and each block gets a HatchDoor1BlockEntity whose serverTick is its
 * only ticker.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.HatchDoor1BlockEntity;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.HatchDoor1Geometry;
import hu.zennerel.util.HatchDoor1Manager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class HatchDoor1Block extends NonReplaceableDoorEntityBlock {
	public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
	/**
	 * Placement only ever writes 0 or 2 here. Value 0 is the only step that the two light-related
	 * overrides below treat as closed.
	 */
	public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);
	public static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");
	/**
	 * Set when the clicked face lies on the Y axis. Clicking the top or bottom of a block gives
	 * true, and clicking a side gives false.
	 */
	public static final BooleanProperty WALL = BooleanProperty.m_61465_("wall");
	public static final EnumProperty<Half> HALF = BlockStateProperties.f_61402_;

	public HatchDoor1Block(BlockBehaviour.Properties properties) {
		super(properties);
		// Defaults for every property, so a state never built by the placement method still has
		// all five values.
		m_49959_(m_49966_()
				.m_61124_(FACING, Direction.NORTH)
				.m_61124_(ANIMATION, 0)
				.m_61124_(POWERED, false)
				.m_61124_(WALL, false)
				.m_61124_(HALF, Half.TOP));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		// All five properties must be registered here, because m_61124_ throws for a property
		// missing from the state definition.
		builder.m_61104_(FACING, ANIMATION, POWERED, WALL, HALF);
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext context) {
		// Orientation, half and power are taken over from the vanilla trapdoor placement logic
		BlockState vanilla = Blocks.f_50376_.m_5573_(context);
		// If the vanilla block rejects the placement context, this block is not placed either.
		if (vanilla == null) return null;
		boolean wall = context.m_43719_().m_122434_() == Direction.Axis.Y;
		// The vanilla state's FACING is read through this class's FACING, which is the same
		// HorizontalDirectionalBlock property object.
		return m_49966_()
				.m_61124_(WALL, wall)
				.m_61124_(FACING, vanilla.m_61143_(FACING))
				.m_61124_(HALF, vanilla.m_61143_(BlockStateProperties.f_61402_))
				.m_61124_(POWERED, vanilla.m_61143_(BlockStateProperties.f_61448_))
				.m_61124_(ANIMATION, vanilla.m_61143_(BlockStateProperties.f_61446_) ? 2 : 0);
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.ENTITYBLOCK_ANIMATED;
	}

	@Override
	public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
		// Returns 15 only for a non-WALL hatch at step 0. For example, WALL false with ANIMATION 2
		// gives 0, and WALL true with ANIMATION 0 also gives 0.
		return !state.m_61143_(WALL) && state.m_61143_(ANIMATION) == 0 ? 15 : 0;
	}

	@Override
	public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
		// Exact complement of the method above: it returns true in every case where that one
		// returns 0, and false only when it returns 15.
		return state.m_61143_(WALL) || state.m_61143_(ANIMATION) != 0;
	}

	@Override
	public boolean m_7923_(BlockState state) {
		return false;
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// This shape ignores ANIMATION, so it stays the same while the door moves. The collision
		// shape below does depend on the step.
		return HatchDoor1Geometry.selectionShape(state.m_61143_(FACING), state.m_61143_(WALL), state.m_61143_(HALF));
	}

	@Override
	public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// The false argument marks the controller. HatchDoor1ProxyBlock calls the three-argument
		// form with true and borrows this block's ANIMATION.
		return HatchDoor1Geometry.shape(state.m_61143_(FACING), state.m_61143_(ANIMATION), false, state.m_61143_(WALL), state.m_61143_(HALF));
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		// The toggle runs only once, on the ServerLevel. The client only returns the result below.
		if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
			HatchDoor1Manager.toggle(serverLevel, pos);
		}
		return InteractionResult.m_19078_(level.m_5776_());
	}

	@Override
	public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
		if (level instanceof ServerLevel serverLevel) {
			// Every neighbour change on the server re-runs the manager's redstone check. Which
			// neighbour changed and the piston flag are ignored.
			HatchDoor1Manager.redstone(serverLevel, pos);
		}
	}

	@Override
	public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		super.m_6807_(state, level, pos, oldState, movedByPiston);
		// Runs only when the block is newly placed, not when its own properties change. One tick
		// later m_213897_ runs the same redstone check, so power that is already present at
		// placement is picked up.
		if (!oldState.m_60713_(this) && level instanceof ServerLevel) {
			level.m_186460_(pos, this, 1);
		}
	}

	@Override
	public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		HatchDoor1Manager.redstone(level, pos);
	}

	@Override
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// A new state that is still this block, such as an ANIMATION step, skips the cleanup, so
		// the proxy and controller links survive the door's own state updates.
		if (!newState.m_60713_(this) && !level.m_5776_()) {
			// The outgoing state's FACING is passed, because the new state may belong to another
			// block and carry no FACING.
			HatchDoor1Manager.removeProxy(level, pos, state.m_61143_(FACING));
			if (level instanceof ServerLevel serverLevel) {
				DoorControllerLinks.removeDoor(serverLevel, pos);
			}
		}
		// super is called after the cleanup on every path, including the skipped case.
		super.m_6810_(state, level, pos, newState, movedByPiston);
	}

	@Override
	public PushReaction getPistonPushReaction(BlockState state) {
		// Pistons cannot move the controller. HatchDoor1ProxyBlock does the same, so the pair
		// cannot be split.
		return PushReaction.BLOCK;
	}

	@Override
	public BlockState m_6843_(BlockState state, Rotation rotation) {
		// Rotation and mirroring return the state unchanged, so FACING keeps its stored value.
		return state;
	}

	@Override
	public BlockState m_6943_(BlockState state, Mirror mirror) {
		return state;
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new HatchDoor1BlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
		// No ticker on the client. On the server m_152132_ attaches the ticker only when the type
		// matches the HATCH_DOOR1 registration.
		return level.m_5776_() ? null : m_152132_(type, ModBlockEntities.HATCH_DOOR1.get(),
				(blockLevel, blockPos, blockState, blockEntity) -> HatchDoor1BlockEntity.serverTick(blockLevel, blockPos, blockState, blockEntity));
	}
}
