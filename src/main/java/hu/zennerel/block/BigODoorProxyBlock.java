/*
 * Handles the non-controller cells of the door and resolves almost everything through
 * BigODoorManager, using this cell's position. The selection shape, pathfinding, clone item and
 * redstone all come from the manager. Collision has a layered rule that depends on any
 * MultiblockProxyBlockEntity at the cell. Breaking or exploding any cell breaks or explodes the
 * whole door before the superclass runs.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.util.BigODoorManager;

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

public class BigODoorProxyBlock extends MultiblockProxyBlock {
    public BigODoorProxyBlock(BlockBehaviour.Properties properties) {
        super(properties.m_60988_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return BigODoorManager.getDoorShapeAt(level, pos);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (level.m_8055_(pos) == null) return Shapes.m_83144_();
        // A proxy entity whose type is "bigo" gets its collision from the manager, which is given
        // that entity. Other proxy entities fall through to their profile check below, and cells
        // with no proxy entity use the door collision shape.
        if (level.m_7702_(pos) instanceof MultiblockProxyBlockEntity known && known.isType("bigo")) {
            return BigODoorManager.getProxyCollisionShape(level, pos, known);
        }
        VoxelShape doorShape = BigODoorManager.getDoorCollisionShapeAt(level, pos);
        // A proxy block entity's profile decides the shape; without one the default door shape is used
        if (level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy) {
            boolean open = proxy.isControllerOpen();
            // For other proxy entities, the profile is read for the controller's current open
            // state. Only an enabled, non-passable profile returns a shape, built by
            // getProfileShape from doorShape; a disabled or passable profile gets the shape that
            // follows instead.
            if (proxy.isProfileEnabled(open) && !proxy.isProfilePassable(open)) {
                return proxy.getProfileShape(open, doorShape);
            }
            return Shapes.m_83040_();
        }
        return doorShape;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        ItemStack mainHand = player.m_21205_();
        ItemStack offHand = player.m_21206_();
        if (!ProxyDebugToolItem.isDebugTool(mainHand) && !ProxyDebugToolItem.isDebugTool(offHand)) {
            return InteractionResult.PASS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos fromPos, boolean moving) {
        // Neighbour changes go to BigODoorManager.forwardRedstone on any server level; nothing
        // runs on the client, and the superclass is not called.
        if (level instanceof ServerLevel serverLevel) {
            BigODoorManager.forwardRedstone(serverLevel, pos);
        }
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Pathfinding passability is whatever the manager reports as the door's open state at this
        // cell.
        return BigODoorManager.isOpenAt(level, pos);
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return BigODoorManager.getCloneStack();
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Unlike the controller, this cell does not check for the client, so breakWholeDoor is
        // called on both sides.
        BigODoorManager.breakWholeDoor(level, pos, player);
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        BigODoorManager.explodeWholeDoor(level, pos);
        super.onBlockExploded(state, level, pos, explosion);
    }
}
