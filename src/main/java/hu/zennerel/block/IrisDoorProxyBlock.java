/*
 * The block forms one cell of a multiblock iris door and hands nearly every behaviour to
 * IrisDoorManager by its position: the outline shape, the fallback collision shape, pathfinding
 * openness, the clone stack, use, redstone, breaking and explosions. Collision also reads the
 * proxy block entity's per-state profile, picking the open or closed profile from the controller
 * block's proxy animation value. Use and neighbour updates are forwarded only on a ServerLevel.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.util.IrisDoorManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class IrisDoorProxyBlock extends MultiblockProxyBlock {
  public IrisDoorProxyBlock(BlockBehaviour.Properties properties) {
    super(properties.m_60988_());
  }

  @Override
  public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
    return IrisDoorManager.getDoorShapeAt(level, pos);
  }

  @Override
  public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
    if (level.m_8055_(pos) == null) {
      return Shapes.m_83144_();
    }
    VoxelShape fallback = IrisDoorManager.getDoorCollisionShapeAt(level, pos);
    if (fallback.m_83281_()) return Shapes.m_83040_();
    // If the block entity here is not a MultiblockProxyBlockEntity, the manager's shape is
    // returned unchanged.
    if (!(level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy)) return fallback;
    BlockState controllerState = level.m_8055_(proxy.getControllerPos());
    // The door counts as open only when the controller position stored in the proxy holds an
    // IrisDoorBlock whose proxy animation is 2; a different block or any other value selects the
    // closed profile.
    boolean open = controllerState != null
        && controllerState.m_60734_() instanceof IrisDoorBlock
        && IrisDoorBlock.getProxyAnimation(controllerState) == 2;
    // A disabled or passable profile gives this cell the same result as the empty-fallback case;
    // otherwise the profile decides the shape, with the manager's shape passed in as fallback.
    if (!proxy.isProfileEnabled(open) || proxy.isProfilePassable(open)) return Shapes.m_83040_();
    return proxy.getProfileShape(open, fallback);
  }

  @Override
  public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                   BlockHitResult hit) {
    // A debug tool in either hand returns PASS, so the tool's own handling runs and the door does
    // not react.
    if (ProxyDebugToolItem.isDebugTool(player.m_21205_()) || ProxyDebugToolItem.isDebugTool(player.m_21206_())) {
      return InteractionResult.PASS;
    }
    if (player.m_6144_()) return InteractionResult.PASS;
    // The use is forwarded only on the server, but both sides go through the same return line.
    if (level instanceof ServerLevel sl) IrisDoorManager.forwardUse(sl, pos);
    return InteractionResult.m_19078_(level.m_5776_());
  }

  @Override
  public void m_6861_(BlockState state, Level level, BlockPos pos,
                      Block neighborBlock, BlockPos fromPos, boolean movedByPiston) {
    // Every neighbour update on a server level is forwarded, whichever neighbour changed and
    // whether or not a piston moved it.
    if (level instanceof ServerLevel sl) IrisDoorManager.forwardRedstone(sl, pos);
  }

  @Override
  public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
    // Pathfinding treats this cell as passable exactly when the manager reports the door open at
    // this position.
    return IrisDoorManager.isOpenAt(level, pos);
  }

  @Override
  public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
    return IrisDoorManager.getCloneStack();
  }

  @Override
  public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
    // The manager breaks the whole door first, and then the superclass handles this cell.
    IrisDoorManager.breakWholeDoor(level, pos, player);
    super.m_5707_(level, pos, state, player);
  }

  @Override
  public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
    // The whole-door explosion handling removes the door; the superclass then clears this cell.
    IrisDoorManager.explodeWholeDoor(level, pos);
    super.onBlockExploded(state, level, pos, explosion);
  }
}
