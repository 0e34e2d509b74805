/*
 * Runs the controller of a second hatch door kind, with FACING, a 0–3 ANIMATION, POWERED and WALL
 * but no HALF. Placement is checked by HatchDoor2Manager.canPlace before a state exists. After
 * placement, placeParts adds the extra parts, and removeParts clears them when the block is
 * replaced by another block. Clicks, neighbour updates and the one-tick check after first
 * placement go to HatchDoor2Manager on a ServerLevel, and a click is passed on when the player
 * holds the debug tool. Shapes come from HatchDoor2Geometry, and a HatchDoor2BlockEntity is ticked
 * only on the server.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.HatchDoor2BlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.HatchDoor2Geometry;
import hu.zennerel.util.HatchDoor2Manager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class HatchDoor2Block extends NonReplaceableDoorEntityBlock {
	public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
	public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);
	public static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");
	public static final BooleanProperty WALL = BooleanProperty.m_61465_("wall");

	public HatchDoor2Block(BlockBehaviour.Properties properties) {
		super(properties);
		m_49959_(m_49966_()
				.m_61124_(FACING, Direction.NORTH)
				.m_61124_(ANIMATION, 0)
				.m_61124_(POWERED, false)
				.m_61124_(WALL, false));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(FACING, ANIMATION, POWERED, WALL);
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext context) {
		// WALL is true when the clicked face lies on the Y axis, using the same rule as
		// HatchDoor1Block.
		boolean wall = context.m_43719_().m_122434_() == Direction.Axis.Y;
		// FACING is the m_122424_ of the context's m_8125_ direction, not a value taken from a
		// vanilla block's placement.
		Direction facing = context.m_8125_().m_122424_();
		// The space check needs both WALL and FACING, so it runs after both are worked out. A null
		// result refuses placement.
		if (!HatchDoor2Manager.canPlace(context.m_43725_(), context.m_8083_(), wall, facing)) return null;
		return m_49966_()
				.m_61124_(FACING, facing)
				.m_61124_(WALL, wall);
	}

	@Override
	public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
		super.m_6402_(level, pos, state, placer, stack);
		// Parts are placed only off the client and after super, once the controller state exists
		// in the level.
		if (!level.m_5776_()) HatchDoor2Manager.placeParts(level, pos, state);
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.ENTITYBLOCK_ANIMATED;
	}

	@Override
	public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
		// Same rule as HatchDoor1Block: 15 only when WALL is false and ANIMATION is 0, otherwise
		// 0.
		return !state.m_61143_(WALL) && state.m_61143_(ANIMATION) == 0 ? 15 : 0;
	}

	@Override
	public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
		// Complement of the method above: true exactly when that one returns 0.
		return state.m_61143_(WALL) || state.m_61143_(ANIMATION) != 0;
	}

	@Override
	public boolean m_7923_(BlockState state) {
		return false;
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// Unlike HatchDoor1Block, the selection shape depends on ANIMATION. The controller always
		// passes 0, 0, 0 for the last three arguments.
		return HatchDoor2Geometry.selectionShape(state.m_61143_(FACING), state.m_61143_(WALL), state.m_61143_(ANIMATION), 0, 0, 0);
	}

	@Override
	public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// Collision is worked out separately from selection, so the clickable box and the solid
		// box can differ for the same step.
		return HatchDoor2Geometry.collisionShape(state.m_61143_(FACING), state.m_61143_(WALL), state.m_61143_(ANIMATION), 0, 0, 0);
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		// Holding the debug tool in either hand leaves the click to the tool
		if (ProxyDebugToolItem.isDebugTool(player.m_21205_()) || ProxyDebugToolItem.isDebugTool(player.m_21206_())) {
			// PASS leaves the click for other handling, in this case the tool.
			return InteractionResult.PASS;
		}
		// The ServerLevel check alone limits the toggle to the server. The client still returns
		// the same kind of result below.
		if (level instanceof ServerLevel serverLevel) HatchDoor2Manager.toggle(serverLevel, pos);
		return InteractionResult.m_19078_(level.m_5776_());
	}

	@Override
	public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
		if (level instanceof ServerLevel serverLevel) {
			// As in HatchDoor1Block, any neighbour change on the server re-runs the redstone
			// check.
			HatchDoor2Manager.redstone(serverLevel, pos);
		}
	}

	@Override
	public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		super.m_6807_(state, level, pos, oldState, movedByPiston);
		// Schedules one tick only on first placement. m_213897_ then runs the redstone check, so
		// power present at placement takes effect.
		if (!oldState.m_60713_(this) && level instanceof ServerLevel) {
			level.m_186460_(pos, this, 1);
		}
	}

	@Override
	public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		HatchDoor2Manager.redstone(level, pos);
	}

	@Override
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// A state change that keeps this block, such as a new ANIMATION step, does not remove the
		// parts or the links.
		if (!newState.m_60713_(this) && !level.m_5776_()) {
			// removeParts runs off the client with any Level, while the controller link is removed
			// only for a ServerLevel.
			HatchDoor2Manager.removeParts(level, pos);
			if (level instanceof ServerLevel serverLevel) DoorControllerLinks.removeDoor(serverLevel, pos);
		}
		super.m_6810_(state, level, pos, newState, movedByPiston);
	}

	@Override
	public PushReaction getPistonPushReaction(BlockState state) {
		// Pistons cannot move the controller away from its parts.
		return PushReaction.BLOCK;
	}

	@Override
	public BlockState m_6843_(BlockState state, Rotation rotation) {
		// Rotation and mirroring leave the state as it is, so FACING is never changed by them.
		return state;
	}

	@Override
	public BlockState m_6943_(BlockState state, Mirror mirror) {
		return state;
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new HatchDoor2BlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
		// On the client there is no ticker. On the server the ticker is attached only for the
		// HATCH_DOOR2 block entity type.
		return level.m_5776_() ? null : m_152132_(type, ModBlockEntities.HATCH_DOOR2.get(),
				(blockLevel, blockPos, blockState, blockEntity) -> HatchDoor2BlockEntity.serverTick(blockLevel, blockPos, blockState, blockEntity));
	}
}
