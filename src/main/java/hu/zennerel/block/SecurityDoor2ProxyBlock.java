/*
 * Acts as one filler cell of a multiblock security door and hands most decisions to
 * SecurityDoor2Manager, which finds the door from the cell's position. The outline, pathfinding,
 * clone item and redstone all come from the manager. Use is forwarded to the manager on the server
 * unless a debug tool is held. Breaking or exploding any one cell tears down the whole door before
 * the superclass runs. Collision is the one case that also reads the proxy block entity, picking
 * its open or closed profile from the controller's animation state.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.util.SecurityDoor2Manager;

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

public class SecurityDoor2ProxyBlock extends MultiblockProxyBlock {
    public SecurityDoor2ProxyBlock(BlockBehaviour.Properties properties) {
        super(properties.m_60988_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline comes straight from the manager, so it follows the door's state rather than
        // this block's own state argument.
        return SecurityDoor2Manager.getDoorShapeAt(level, pos);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // With no state at the position, a Shapes constant is returned without asking the manager.
        if (level.m_8055_(pos) == null) {
            return Shapes.m_83144_();
        }
        // The manager's collision shape is the fallback used when no profile applies; if it passes
        // the check below, the cell gets the other Shapes constant and no profile is read.
        VoxelShape fallback = SecurityDoor2Manager.getDoorCollisionShapeAt(level, pos);
        if (fallback.m_83281_()) {
            return Shapes.m_83040_();
        }
        // Without a proxy block entity, the manager's shape is used unchanged.
        if (!(level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy)) {
            return fallback;
        }

        // The proxy's collision profile depends on whether the controlling door is currently open
        boolean doorOpen = false;
        BlockState main = level.m_8055_(proxy.getControllerPos());
        if (main != null && main.m_60734_() instanceof SecurityDoor2Block) {
            // Only animation value 2 counts as open: a controller at 2 selects the open profile,
            // while any other value or a non-door controller selects the closed one.
            doorOpen = SecurityDoor2Block.getProxyAnimation(main) == 2;
        }
        // A profile gives its shape only when it is enabled and not passable; otherwise the cell
        // gets the same constant as an empty fallback.
        return (proxy.isProfileEnabled(doorOpen) && !proxy.isProfilePassable(doorOpen))
                ? proxy.getProfileShape(doorOpen, fallback)
                : Shapes.m_83040_();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // A debug tool in either hand passes, leaving the click to the tool so it never reaches
        // the door.
        if (ProxyDebugToolItem.isDebugTool(player.m_21205_()) || ProxyDebugToolItem.isDebugTool(player.m_21206_())) {
            return InteractionResult.PASS;
        }
        if (player.m_6144_()) {
            return InteractionResult.PASS;
        }
        // Forwarding happens only on the server; the client still gets a result derived from the
        // level's side flag.
        if (level instanceof ServerLevel serverLevel) {
            SecurityDoor2Manager.forwardUse(serverLevel, pos);
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moving) {
        if (level instanceof ServerLevel serverLevel) {
            // Every neighbour update is forwarded, and the manager decides whether the door
            // reacts.
            SecurityDoor2Manager.forwardRedstone(serverLevel, pos);
        }
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Pathfinding treats the cell as passable exactly when the manager reports the door open
        // here.
        return SecurityDoor2Manager.isOpenAt(level, pos);
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return SecurityDoor2Manager.getCloneStack();
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // The whole door is torn down before the superclass handles this single cell.
        SecurityDoor2Manager.breakWholeDoor(level, pos, player);
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        // As with breaking, the whole door goes first and the superclass then handles this cell.
        SecurityDoor2Manager.explodeWholeDoor(level, pos);
        super.onBlockExploded(state, level, pos, explosion);
    }
}
