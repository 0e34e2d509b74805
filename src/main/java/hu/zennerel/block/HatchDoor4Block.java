/*
 * The controller block of a hatch door that can lie flat or be wall-mounted. It is drawn by its
 * block entity and keeps FACING, ANIMATION (0 to 3), POWERED, WALL and HALF in its state.
 * Placement borrows a vanilla block's placement result and copies its facing, half and two of its
 * flags. Clicks and neighbour changes go to HatchDoor4Manager on the server, and a tick scheduled
 * right after first placement syncs the proxy parts and reads redstone again. When another block
 * replaces the controller, the manager removes its parts and DoorControllerLinks drops the door,
 * while a server-only ticker drives HatchDoor4BlockEntity.serverTick.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.HatchDoor4BlockEntity;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.HatchDoor4Geometry;
import hu.zennerel.util.HatchDoor4Manager;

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

public class HatchDoor4Block extends NonReplaceableDoorEntityBlock {
  public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
  /**
   * Placement sets ANIMATION to 0 or 2, and HatchDoor4ProxyBlock gives its cells a shape only
   * while the controller is at 2.
   */
  public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);
  public static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");
  public static final BooleanProperty WALL = BooleanProperty.m_61465_("wall");
  public static final EnumProperty<Half> HALF = BlockStateProperties.f_61402_;

  public HatchDoor4Block(BlockBehaviour.Properties properties) {
    super(properties);
    this.m_49959_(this.m_49966_()
        .m_61124_(FACING, Direction.NORTH)
        .m_61124_(ANIMATION, 0)
        .m_61124_(POWERED, false)
        .m_61124_(WALL, false)
        .m_61124_(HALF, Half.TOP));
  }

  @Override
  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    builder.m_61104_(FACING, ANIMATION, POWERED, WALL, HALF);
  }

  // Placement follows the vanilla block's rules; clicking a horizontal face mounts the hatch on a wall.
  @Override
  public BlockState m_5573_(BlockPlaceContext context) {
    // The vanilla block's own rules decide whether placement is valid; a null result refuses the
    // placement here as well.
    BlockState vanilla = Blocks.f_50376_.m_5573_(context);
    if (vanilla == null) {
      return null;
    }
    // WALL is true when the clicked face lies on the Y axis, that is, the top or bottom face of
    // the target block.
    boolean wall = context.m_43719_().m_122434_() == Direction.Axis.Y;
    // FACING and HALF are copied straight from the vanilla result. Of its two boolean flags read
    // here, f_61448_ becomes POWERED, and f_61446_ picks ANIMATION 2 when true or 0 when false.
    return this.m_49966_()
        .m_61124_(WALL, wall)
        .m_61124_(FACING, vanilla.m_61143_(FACING))
        .m_61124_(HALF, vanilla.m_61143_(HALF))
        .m_61124_(POWERED, vanilla.m_61143_(BlockStateProperties.f_61448_))
        .m_61124_(ANIMATION, vanilla.m_61143_(BlockStateProperties.f_61446_) ? 2 : 0);
  }

  @Override
  public RenderShape m_7514_(BlockState state) {
    // The door is drawn by the block entity's animated renderer rather than as a plain model.
    return RenderShape.ENTITYBLOCK_ANIMATED;
  }

  @Override
  public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
    // The result is 15 only for a flat door at ANIMATION 0. A wall-mounted door, or any other
    // animation step, gives 0.
    return !state.m_61143_(WALL) && state.m_61143_(ANIMATION) == 0 ? 15 : 0;
  }

  @Override
  public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
    // This is the exact negation of the condition above, so it is true precisely when the previous
    // method returns 0.
    return state.m_61143_(WALL) || state.m_61143_(ANIMATION) != 0;
  }

  @Override
  public boolean m_7923_(BlockState state) {
    return false;
  }

  @Override
  public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
      CollisionContext context) {
    // Selection and collision come from different HatchDoor4Geometry calls. The collision call
    // passes a fixed false flag and takes ANIMATION before WALL and HALF.
    return HatchDoor4Geometry.selectionShape(state.m_61143_(FACING), state.m_61143_(WALL),
        state.m_61143_(HALF), state.m_61143_(ANIMATION));
  }

  @Override
  public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos,
      CollisionContext context) {
    return HatchDoor4Geometry.shape(state.m_61143_(FACING), state.m_61143_(ANIMATION), false,
        state.m_61143_(WALL), state.m_61143_(HALF));
  }

  @Override
  public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
      InteractionHand hand, BlockHitResult hit) {
    // The client-side check and the ServerLevel cast keep the toggle on the server, while the
    // client still gets the sided result.
    if (!level.m_5776_() && level instanceof ServerLevel server) {
      HatchDoor4Manager.toggle(server, pos);
    }
    return InteractionResult.m_19078_(level.m_5776_());
  }

  @Override
  public void m_6861_(BlockState state, Level level, BlockPos pos, Block block,
      BlockPos from, boolean moving) {
    // Any neighbour change makes the manager read redstone again for this controller position.
    if (level instanceof ServerLevel server) {
      HatchDoor4Manager.redstone(server, pos);
    }
  }

  @Override
  public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState previous,
      boolean moving) {
    super.m_6807_(state, level, pos, previous, moving);
    // Only a fresh placement, where the previous state was another block, schedules the follow-up
    // tick one tick later. State changes of this same block, such as ANIMATION steps, do not.
    if (!previous.m_60713_(this) && level instanceof ServerLevel) {
      level.m_186460_(pos, this, 1);
    }
  }

  @Override
  public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    // The parts are synced before redstone is read.
    HatchDoor4Manager.syncParts(level, pos);
    HatchDoor4Manager.redstone(level, pos);
  }

  @Override
  public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next,
      boolean moving) {
    // Cleanup runs only when a different block replaces the controller on the server, so its own
    // state changes keep the parts. removeParts runs first, and then the door's link entry is
    // removed.
    if (!next.m_60713_(this) && !level.m_5776_()) {
      HatchDoor4Manager.removeParts(level, pos);
      if (level instanceof ServerLevel server) {
        DoorControllerLinks.removeDoor(server, pos);
      }
    }
    super.m_6810_(state, level, pos, next, moving);
  }

  @Override
  public PushReaction getPistonPushReaction(BlockState state) {
    return PushReaction.BLOCK;
  }

  @Override
  public BlockState m_6843_(BlockState state, Rotation rotation) {
    // Both methods return the state unchanged, so FACING keeps its value under any Rotation or
    // Mirror.
    return state;
  }

  @Override
  public BlockState m_6943_(BlockState state, Mirror mirror) {
    return state;
  }

  @Override
  public BlockEntity m_142194_(BlockPos pos, BlockState state) {
    return new HatchDoor4BlockEntity(pos, state);
  }

  @Override
  public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
      BlockEntityType<T> type) {
    // The client gets null. On the server, the ticker from m_152132_, given HATCH_DOOR4, runs
    // serverTick with the entity cast to HatchDoor4BlockEntity.
    return level.m_5776_() ? null : m_152132_(type, ModBlockEntities.HATCH_DOOR4.get(),
        (level2, pos, state2, blockEntity) -> HatchDoor4BlockEntity.serverTick(level2, pos, state2,
            (HatchDoor4BlockEntity) blockEntity));
  }
}
