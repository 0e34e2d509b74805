/*
 * Runs an invisible companion block for HatchDoor1Block that stores only a FACING. Each query
 * looks up its controller again through HatchDoor1Manager.findController, so the proxy itself
 * keeps no link. It takes the controller's ANIMATION for its shape and passes clicks, neighbour
 * updates and breaking on to the controller. When no controller is found, the shape is empty and
 * clicks and neighbour updates do nothing, though breaking still runs super.
 */
package hu.zennerel.block;

import hu.zennerel.util.HatchDoor1Geometry;
import hu.zennerel.util.HatchDoor1Manager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class HatchDoor1ProxyBlock extends Block {
	public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

	public HatchDoor1ProxyBlock(BlockBehaviour.Properties properties) {
		super(properties);
		m_49959_(m_49966_().m_61124_(FACING, Direction.NORTH));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(FACING);
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.INVISIBLE;
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// The proxy takes its shape from the animation state of its controller
		BlockPos controller = HatchDoor1Manager.findController(level, pos);
		if (controller == null) return Shapes.m_83040_();
		// The true argument selects the proxy variant of the shape. FACING comes from the proxy's
		// own state and the animation step from the controller's, so both parts move in step.
		return HatchDoor1Geometry.shape(state.m_61143_(FACING), level.m_8055_(controller).m_61143_(HatchDoor1Block.ANIMATION), true);
	}

	@Override
	public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// Collision uses the same shape as the outline, including the empty shape when the
		// controller is gone.
		return m_5940_(state, level, pos, context);
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		BlockPos controller = HatchDoor1Manager.findController(level, pos);
		if (controller != null && level instanceof ServerLevel serverLevel) {
			// The toggle targets the controller's position, so clicking either part has the same
			// effect.
			HatchDoor1Manager.toggle(serverLevel, controller);
		}
		return InteractionResult.m_19078_(level.m_5776_());
	}

	@Override
	public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
		BlockPos controller = HatchDoor1Manager.findController(level, pos);
		if (controller != null && level instanceof ServerLevel serverLevel) {
			// The redstone check is run for the controller, so power next to the proxy also counts
			// for the door.
			HatchDoor1Manager.redstone(serverLevel, controller);
		}
	}

	@Override
	public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
		BlockPos controller = HatchDoor1Manager.findController(level, pos);
		// Breaking the proxy destroys the controller. The second argument is the negation of the
		// player's m_7500_().
		if (!level.m_5776_() && controller != null) {
			// Removing the controller then goes through HatchDoor1Block's removal hook, which
			// calls removeProxy.
			level.m_46961_(controller, !player.m_7500_());
		}
		super.m_5707_(level, pos, state, player);
	}

	@Override
	public PushReaction getPistonPushReaction(BlockState state) {
		// Pistons cannot move the proxy, which keeps it next to its controller.
		return PushReaction.BLOCK;
	}
}
