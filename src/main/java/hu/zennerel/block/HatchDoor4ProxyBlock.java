/*
 * An invisible, piston-resistant proxy for the cells around a HatchDoor4Block controller. Each
 * cell stores its offset in three 0..2 properties and copies FACING, WALL and HALF from the door.
 * It keeps no ANIMATION of its own, so its shape is looked up through the controller that
 * HatchDoor4Manager.findController returns, and stays empty unless that door is at ANIMATION 2.
 * Clicks, neighbour changes and player breaking are forwarded to the controller, and any proxy
 * cell accepts building with ordinary block items.
 */
package hu.zennerel.block;

import hu.zennerel.item.DoorControllerItem;
import hu.zennerel.registry.ModBlocks;
import hu.zennerel.util.HatchDoor4Geometry;
import hu.zennerel.util.HatchDoor4Manager;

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
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class HatchDoor4ProxyBlock extends WaterloggedHatchProxyBlock {
  /**
   * Each axis stores 0 to 2, which is read back as an offset by x, y and z below.
   */
  public static final IntegerProperty OFFSET_X = IntegerProperty.m_61631_("offset_x", 0, 2);
  public static final IntegerProperty OFFSET_Y = IntegerProperty.m_61631_("offset_y", 0, 2);
  public static final IntegerProperty OFFSET_Z = IntegerProperty.m_61631_("offset_z", 0, 2);

  // Offsets are stored shifted by one so that -1..1 fits the 0..2 property range.
  public static int x(BlockState state) {
    // For example, a stored 0 reads as -1, a stored 1 as 0, and a stored 2 as +1.
    return state.m_61143_(OFFSET_X) - 1;
  }

  public static int y(BlockState state) {
    return state.m_61143_(OFFSET_Y) - 1;
  }

  public static int z(BlockState state) {
    return state.m_61143_(OFFSET_Z) - 1;
  }

  public HatchDoor4ProxyBlock(BlockBehaviour.Properties properties) {
    super(properties);
    // The default stores 1 on every axis, which reads back as offset (0, 0, 0).
    this.m_49959_(this.m_49966_()
        .m_61124_(OFFSET_X, 1)
        .m_61124_(OFFSET_Y, 1)
        .m_61124_(OFFSET_Z, 1)
        .m_61124_(HatchDoor4Block.FACING, Direction.NORTH)
        .m_61124_(HatchDoor4Block.WALL, false)
        .m_61124_(HatchDoor4Block.HALF, Half.TOP));
  }

  @Override
  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    super.m_7926_(builder);
    builder.m_61104_(OFFSET_X, OFFSET_Y, OFFSET_Z, HatchDoor4Block.FACING, HatchDoor4Block.WALL,
        HatchDoor4Block.HALF);
  }

  @Override
  public RenderShape m_7514_(BlockState state) {
    return RenderShape.INVISIBLE;
  }

  public static boolean allowsBuilding(BlockState state, ItemStack stack) {
    // Any HatchDoor4ProxyBlock cell qualifies, with no check for a raised cell. The item must be a
    // BlockItem that is not a DoorControllerItem.
    return state.m_60734_() instanceof HatchDoor4ProxyBlock
        && stack.m_41720_() instanceof BlockItem && !(stack.m_41720_() instanceof DoorControllerItem);
  }

  @Override
  public boolean m_6864_(BlockState state, BlockPlaceContext context) {
    return allowsBuilding(state, context.m_43722_());
  }

  @Override
  public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
      CollisionContext context) {
    // Selection reuses the collision path, so the outline also vanishes whenever the controller is
    // missing or not at ANIMATION 2.
    return m_5939_(state, level, pos, context);
  }

  // Proxy cells only take a shape while the controlling door is fully open.
  @Override
  public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos,
      CollisionContext context) {
    BlockPos main = HatchDoor4Manager.findController(level, pos);
    // This one empty result covers both a controller that was not found and any ANIMATION value
    // other than 2.
    if (main == null || level.m_8055_(main).m_61143_(HatchDoor4Block.ANIMATION) != 2) {
      return Shapes.m_83040_();
    }
    // The animation argument is fixed at 2 because only that step reaches this point. The decoded
    // offsets, each -1, 0 or 1, are passed along with the cell's copied door properties.
    return HatchDoor4Geometry.collisionShape(state.m_61143_(HatchDoor4Block.FACING),
        state.m_61143_(HatchDoor4Block.WALL), state.m_61143_(HatchDoor4Block.HALF),
        2, x(state), y(state), z(state));
  }

  @Override
  public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
    // Every proxy cell returns 0 here, and true from the next method, whatever its state or the
    // door's.
    return 0;
  }

  @Override
  public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
    return true;
  }

  @Override
  public boolean m_7923_(BlockState state) {
    return false;
  }

  @Override
  public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
      InteractionHand hand, BlockHitResult hit) {
    // A qualifying block item in either hand passes, so placement can go ahead instead of toggling
    // the door.
    if (allowsBuilding(state, player.m_21205_()) || allowsBuilding(state,
        player.m_21206_())) {
      return InteractionResult.PASS;
    }
    // Only a ServerLevel toggles the door, and the returned result is the same whether or not a
    // controller was found.
    BlockPos main = HatchDoor4Manager.findController(level, pos);
    if (main != null && level instanceof ServerLevel server) {
      HatchDoor4Manager.toggle(server, main);
    }
    return InteractionResult.m_19078_(level.m_5776_());
  }

  @Override
  public void m_6861_(BlockState state, Level level, BlockPos pos, Block block,
      BlockPos from, boolean moving) {
    // Any neighbour change is passed to the controller's redstone handling; with no controller
    // found, nothing happens.
    BlockPos main = HatchDoor4Manager.findController(level, pos);
    if (main != null && level instanceof ServerLevel server) {
      HatchDoor4Manager.redstone(server, main);
    }
  }

  @Override
  public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
    // Breaking a proxy destroys the controller on the server, with the drop flag set to the
    // negation of player.m_7500_(), before the parent's own handling runs.
    BlockPos main = HatchDoor4Manager.findController(level, pos);
    if (main != null && !level.m_5776_()) {
      level.m_46961_(main, !player.m_7500_());
    }
    super.m_5707_(level, pos, state, player);
  }

  @Override
  public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
    // Every proxy cell yields the door's item.
    return new ItemStack(ModBlocks.HATCH_DOOR4_ITEM.get());
  }

  @Override
  public PushReaction getPistonPushReaction(BlockState state) {
    // Pistons cannot move a proxy, so its stored offset stays valid relative to the controller.
    return PushReaction.BLOCK;
  }
}
