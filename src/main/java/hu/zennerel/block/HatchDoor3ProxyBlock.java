/*
 * An invisible block that fills the non-controller cells of a hatch door and resists being pushed
 * by pistons. Each cell stores its offset from the controller in OFFSET_X/Y/Z, along with copies
 * of the door's FACING, ANIMATION and WALL. Shapes and the 15-or-0 value are worked out per cell
 * from those properties through HatchDoor3Geometry, so they never read the controller. Clicks,
 * neighbour updates and player breaking go to the position HatchDoor3Manager.findController
 * returns, while removing a base cell walks back along the cell's own offsets instead. Raised
 * cells, those off the base layer, can be waterlogged and accept building with ordinary block
 * items.
 */
package hu.zennerel.block;

import hu.zennerel.item.DoorControllerItem;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlocks;
import hu.zennerel.util.HatchDoor3Geometry;
import hu.zennerel.util.HatchDoor3Manager;
import hu.zennerel.util.HatchDoor3Offsets;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class HatchDoor3ProxyBlock extends WaterloggedHatchProxyBlock {
  /**
   * OFFSET_X and OFFSET_Z are read through HatchDoor3Offsets.x and z. Everywhere in this class,
   * OFFSET_Y is passed through HatchDoor3Offsets.decode before it is used as an offset.
   */
  public static final IntegerProperty OFFSET_X = HatchDoor3Offsets.X;
  public static final IntegerProperty OFFSET_Y = HatchDoor3Offsets.Y;
  public static final IntegerProperty OFFSET_Z = HatchDoor3Offsets.Z;

  public HatchDoor3ProxyBlock(BlockBehaviour.Properties properties) {
    super(properties);
    // The default state has a stored 0 on every offset property, faces north, and has ANIMATION 0
    // and WALL false.
    this.m_49959_(this.m_49966_()
        .m_61124_(OFFSET_X, 0)
        .m_61124_(OFFSET_Y, 0)
        .m_61124_(OFFSET_Z, 0)
        .m_61124_(HatchDoor3Block.FACING, Direction.NORTH)
        .m_61124_(HatchDoor3Block.ANIMATION, 0)
        .m_61124_(HatchDoor3Block.WALL, false));
  }

  @Override
  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    // The parent's properties are added first; leaving out the super call would drop them from
    // this block's state definition.
    super.m_7926_(builder);
    builder.m_61104_(OFFSET_X, OFFSET_Y, OFFSET_Z, HatchDoor3Block.FACING, HatchDoor3Block.ANIMATION,
        HatchDoor3Block.WALL);
  }

  @Override
  public RenderShape m_7514_(BlockState state) {
    return RenderShape.INVISIBLE;
  }

  @Override
  protected boolean canWaterlog(BlockState state) {
    // Only raised cells answer true, so a base-layer cell answers false here.
    return isRaisedPart(state);
  }

  // A raised part is any proxy cell that is not part of the door's base layer.
  public static boolean isRaisedPart(BlockState state) {
    return state.m_60734_() instanceof HatchDoor3ProxyBlock && !HatchDoor3Geometry
        .isBaseCell(HatchDoor3Offsets.x(state), HatchDoor3Offsets.decode(state.m_61143_(OFFSET_Y)),
            HatchDoor3Offsets.z(state), state.m_61143_(HatchDoor3Block.WALL),
            state.m_61143_(HatchDoor3Block.FACING));
  }

  /**
   * True only when the cell is raised and the stack holds a BlockItem that is not a
   * DoorControllerItem. For example, a plain block item on a raised cell passes, but a controller
   * item, or any item on a base cell, fails.
   */
  public static boolean allowsBuilding(BlockState state, ItemStack stack) {
    return isRaisedPart(state) && stack.m_41720_() instanceof BlockItem
        && !(stack.m_41720_() instanceof DoorControllerItem);
  }

  @Override
  public boolean m_6864_(BlockState state, BlockPlaceContext context) {
    // The answer uses the stack from the placement context, so it follows what is actually being
    // placed.
    return allowsBuilding(state, context.m_43722_());
  }

  @Override
  public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
      CollisionContext context) {
    // The outline is built only from this cell's own copied properties, so the ANIMATION copy has
    // to be kept in step with the door for the shape to follow it.
    return HatchDoor3Geometry.selectionShape(state.m_61143_(HatchDoor3Block.FACING),
        state.m_61143_(HatchDoor3Block.WALL), state.m_61143_(HatchDoor3Block.ANIMATION),
        HatchDoor3Offsets.x(state), HatchDoor3Offsets.decode(state.m_61143_(OFFSET_Y)),
        HatchDoor3Offsets.z(state));
  }

  @Override
  public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos,
      CollisionContext context) {
    return HatchDoor3Geometry.collisionShape(state.m_61143_(HatchDoor3Block.FACING),
        state.m_61143_(HatchDoor3Block.WALL), state.m_61143_(HatchDoor3Block.ANIMATION),
        HatchDoor3Offsets.x(state), HatchDoor3Offsets.decode(state.m_61143_(OFFSET_Y)),
        HatchDoor3Offsets.z(state));
  }

  @Override
  public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
    // The result is 15 only for a flat door (WALL false) at ANIMATION 0 on a base cell. Any
    // wall-mounted, animating or raised cell gives 0. WALL is checked first and then passed on to
    // isBaseCell, where it is always false by that point.
    return !state.m_61143_(HatchDoor3Block.WALL)
        && state.m_61143_(HatchDoor3Block.ANIMATION) == 0
        && HatchDoor3Geometry.isBaseCell(HatchDoor3Offsets.x(state),
        HatchDoor3Offsets.decode(state.m_61143_(OFFSET_Y)), HatchDoor3Offsets.z(state),
        state.m_61143_(HatchDoor3Block.WALL), state.m_61143_(HatchDoor3Block.FACING))
        ? 15 : 0;
  }

  @Override
  public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
    // This is defined as the previous method returning 0, so the two can never disagree for a
    // cell.
    return m_7753_(state, level, pos) == 0;
  }

  @Override
  public boolean m_7923_(BlockState state) {
    return false;
  }

  @Override
  public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
      InteractionHand hand, BlockHitResult hit) {
    // A debug tool in either hand passes before anything else, ahead even of the building check.
    if (ProxyDebugToolItem.isDebugTool(player.m_21205_()) || ProxyDebugToolItem.isDebugTool(
        player.m_21206_())) {
      return InteractionResult.PASS;
    }
    // A qualifying block item held against a raised cell passes, so the item's placement can go
    // ahead instead of toggling the door.
    if (allowsBuilding(state, player.m_21205_()) || allowsBuilding(state,
        player.m_21206_())) {
      return InteractionResult.PASS;
    }
    // Both sides look up the controller, but only a ServerLevel toggles it. The returned result
    // depends only on m_5776_, so it is the same whether or not a controller was found.
    BlockPos main = HatchDoor3Manager.findController(level, pos);
    if (main != null && level instanceof ServerLevel server) {
      HatchDoor3Manager.toggle(server, main);
    }
    return InteractionResult.m_19078_(level.m_5776_());
  }

  @Override
  public void m_6861_(BlockState state, Level level, BlockPos pos, Block block,
      BlockPos from, boolean moving) {
    // Every neighbour change is handed to the controller's redstone handling on the server. If no
    // controller is found, nothing happens.
    BlockPos main = HatchDoor3Manager.findController(level, pos);
    if (main != null && level instanceof ServerLevel server) {
      HatchDoor3Manager.redstone(server, main);
    }
  }

  @Override
  public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
    // Breaking any proxy cell destroys the controller first, with the drop flag set to the
    // negation of player.m_7500_(). The parent's handling for this cell runs after that.
    BlockPos main = HatchDoor3Manager.findController(level, pos);
    if (main != null && !level.m_5776_()) {
      level.m_46961_(main, !player.m_7500_());
    }
    super.m_5707_(level, pos, state, player);
  }

  @Override
  public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next,
      boolean moving) {
    // Cleanup runs only when a different block replaces this one, on the server, outside
    // HatchDoor3Manager's own part removal, and only for base cells. Raised cells, which may hold
    // built blocks, skip it.
    if (!next.m_60713_(this) && !level.m_5776_() && !HatchDoor3Manager.isRemovingPart(pos)
        && !isRaisedPart(state)) {
      // The controller is this cell minus its offsets. For example, x 1, decoded y 0 and z -1 lead
      // back to pos + (-1, 0, 1).
      BlockPos main = pos.m_7918_(-HatchDoor3Offsets.x(state),
          -HatchDoor3Offsets.decode(state.m_61143_(OFFSET_Y)), -HatchDoor3Offsets.z(state));
      // The controller is destroyed, with drops, only if that position holds a HatchDoor3Block;
      // any other block there is left alone.
      if (level.m_8055_(main).m_60734_() instanceof HatchDoor3Block) {
        level.m_46961_(main, true);
      }
    }
    super.m_6810_(state, level, pos, next, moving);
  }

  @Override
  public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
    // Every proxy cell yields the door's item rather than a proxy item.
    return new ItemStack(ModBlocks.HATCH_DOOR3_ITEM.get());
  }

  @Override
  public PushReaction getPistonPushReaction(BlockState state) {
    // Pistons cannot move a proxy, so each cell stays at its stored offset from the controller.
    return PushReaction.BLOCK;
  }
}
