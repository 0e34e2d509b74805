/*
 * A block that fills the cells of a multi-cell arch door and hands its shape, use, redstone,
 * pathing, pick and break handling to ArchDoorManager, keyed by this cell's position. Only the
 * collision shape reads this cell's MultiblockProxyBlockEntity, which points to the controller
 * block and holds per-state shape profiles. Use and redstone handling reach the manager only on a
 * ServerLevel.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.util.ArchDoorManager;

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

public class ArchDoorProxyBlock extends MultiblockProxyBlock {
    public ArchDoorProxyBlock(BlockBehaviour.Properties properties) {
        super(properties.m_60988_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return ArchDoorManager.getDoorShapeAt(level, pos);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // With no state at this position, a fixed shape is returned before any manager or
        // block-entity lookup.
        if (level.m_8055_(pos) == null) return Shapes.m_83144_();
        VoxelShape fallback = ArchDoorManager.getDoorCollisionShapeAt(level, pos);
        if (fallback.m_83281_()) return Shapes.m_83040_();
        // Without a proxy block entity, the manager's door collision shape is used unchanged.
        if (!(level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy)) return fallback;

        BlockState main = level.m_8055_(proxy.getControllerPos());
        // The door counts as open only when the controller cell holds an ArchDoorBlock whose proxy
        // animation value is 2; any other value, a missing state or another block selects the
        // closed profile.
        boolean open = main != null && main.m_60734_() instanceof ArchDoorBlock
                && ArchDoorBlock.getProxyAnimation(main) == 2;
        // The profile shape, with the manager's shape as its fallback, is used only if that
        // state's profile is enabled and not marked passable; otherwise the other fixed shape is
        // returned.
        return proxy.isProfileEnabled(open) && !proxy.isProfilePassable(open)
                ? proxy.getProfileShape(open, fallback) : Shapes.m_83040_();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // A debug tool in either hand makes this block pass, so interaction is left to the tool.
        if (ProxyDebugToolItem.isDebugTool(player.m_21205_()) || ProxyDebugToolItem.isDebugTool(player.m_21206_())) {
            return InteractionResult.PASS;
        }
        if (player.m_6144_()) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel server) ArchDoorManager.forwardUse(server, pos);
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos from, boolean moving) {
        // Every neighbour change is forwarded on the server.
        if (level instanceof ServerLevel server) ArchDoorManager.forwardRedstone(server, pos);
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return ArchDoorManager.isOpenAt(level, pos);
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return ArchDoorManager.getCloneStack();
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // The whole door is removed first, and then the superclass handles this cell as usual.
        ArchDoorManager.breakWholeDoor(level, pos, player);
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        // Explosions remove the whole door; the super call then clears this cell as the game does.
        ArchDoorManager.explodeWholeDoor(level, pos);
        super.onBlockExploded(state, level, pos, explosion);
    }
}
