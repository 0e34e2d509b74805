/*
 * Filler block for the space a security door occupies around its controller. Outline, collision
 * and pathfinding come from SecurityDoor3Manager or the controller's pose. Use, redstone, breaking
 * and explosions are passed on through the manager to the whole door. It adds a RAIN_BLOCKING
 * flag, false by default, on top of the base proxy properties.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.util.SecurityDoor3Manager;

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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SecurityDoor3ProxyBlock extends MultiblockProxyBlock {
    public static final BooleanProperty RAIN_BLOCKING = BooleanProperty.m_61465_("rain_blocking");

    public SecurityDoor3ProxyBlock(BlockBehaviour.Properties properties) {
        super(properties.m_60988_());
        this.m_49959_(this.m_49966_().m_61124_(RAIN_BLOCKING, false));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        // The base proxy properties must be registered before RAIN_BLOCKING is added.
        builder.m_61104_(RAIN_BLOCKING);
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SecurityDoor3Manager.getDoorShapeAt(level, pos);
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // With no state at this position, the m_83144_ shape is returned before any manager
        // lookup.
        if (level.m_8055_(pos) == null) {
            return Shapes.m_83144_();
        }
        VoxelShape fallback = SecurityDoor3Manager.getDoorCollisionShapeAt(level, pos);
        // If the manager's shape reports m_83281_, the m_83040_ shape is returned without
        // consulting any profile.
        if (fallback.m_83281_()) {
            return Shapes.m_83040_();
        }
        // For a proxy entity, the shape depends on its per-state profile. The door counts as open
        // only when the controller is a SecurityDoor3Block at pose 60.
        if (level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy) {
            BlockState main = level.m_8055_(proxy.getControllerPos());
            boolean open = main != null
                    && main.m_60734_() instanceof SecurityDoor3Block
                    && SecurityDoor3Block.getProxyAnimation(main) == 60;
            // Only an enabled profile that is not passable gives a custom shape, built with the
            // manager shape as fallback. For example, pose 60 with a passable open profile yields
            // the m_83040_ shape.
            if (proxy.isProfileEnabled(open) && !proxy.isProfilePassable(open)) {
                return proxy.getProfileShape(open, fallback);
            }
            return Shapes.m_83040_();
        }
        return fallback;
    }

    public InteractionResult m_6227_(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit) {
        // Both held stacks are checked rather than just the interacting hand. A debug tool in
        // either hand passes the click through.
        if (ProxyDebugToolItem.isDebugTool(player.m_21205_()) || ProxyDebugToolItem.isDebugTool(player.m_21206_())) {
            return InteractionResult.PASS;
        }
        if (player.m_6144_()) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel server) {
            SecurityDoor3Manager.forwardUse(server, pos);
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    public void m_6861_(
            BlockState state,
            Level level,
            BlockPos pos,
            Block neighbor,
            BlockPos from,
            boolean moving) {
        if (level instanceof ServerLevel server) {
            // Any neighbour change is forwarded on the server only. The inherited neighbour
            // handling is not run.
            SecurityDoor3Manager.forwardRedstone(server, pos);
        }
    }

    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Pathfinding goes through the manager's open check for this position instead of using
        // this block's own shape.
        return SecurityDoor3Manager.isOpenAt(level, pos);
    }

    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Picking a proxy gives the manager's clone stack, not a proxy item.
        return SecurityDoor3Manager.getCloneStack();
    }

    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Calls the whole-door break with no side check, unlike the controller.
        SecurityDoor3Manager.breakWholeDoor(level, pos, player);
        super.m_5707_(level, pos, state, player);
    }

    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        SecurityDoor3Manager.explodeWholeDoor(level, pos);
        super.onBlockExploded(state, level, pos, explosion);
    }
}
