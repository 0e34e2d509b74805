/*
 * Implements the invisible filler cells of the three-by-three door that the controller has the
 * manager place around itself. A proxy keeps no state of its own: use, redstone changes, shapes,
 * the open check and the picked item are all forwarded to or looked up through G3Door3x3Manager by
 * position. The controller's state therefore decides how the whole door behaves. Breaking or
 * exploding any proxy removes the entire door, and its hardness, piston and rotation rules match
 * the controller's.
 */
package hu.zennerel.block;

import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.util.G3Door3x3Manager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class G3Door3x3ProxyBlock extends NonReplaceableDoorBlock {
    public G3Door3x3ProxyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Proxies draw nothing; only the controller renders, as an animated entity block.
        return RenderShape.INVISIBLE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The debug tool passes through, so the tool can act on this proxy itself.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel serverLevel) {
            // On the server, the click goes to the manager with this proxy's position.
            G3Door3x3Manager.forwardUse(serverLevel, pos);
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moving) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            // Every neighbour change on the server is handed to the manager's redstone forwarding,
            // so power at any cell can reach the door logic.
            G3Door3x3Manager.forwardRedstone(serverLevel, pos);
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Uses the door shape for this cell, unlike the controller, which uses a separate
        // controller selection shape.
        return G3Door3x3Manager.getDoorShapeAt(level, pos);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Asks the manager whether the door is open at this position; when open it uses
        // Shapes.m_83040_, otherwise the same door shape.
        return G3Door3x3Manager.isOpenAt(level, pos) ? Shapes.m_83040_() : G3Door3x3Manager.getDoorShapeAt(level, pos);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Same break speeds as the controller: 0.025 with a pickaxe, 0.01 otherwise.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025f : 0.01f;
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Picking this block yields the manager's clone stack rather than a proxy item.
        return G3Door3x3Manager.getCloneStack();
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            // On the server, breaking a proxy removes the whole door, just as breaking the
            // controller does.
            G3Door3x3Manager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            // An explosion reaching any proxy removes the whole door too.
            G3Door3x3Manager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation and mirroring leave the state unchanged.
        return state;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    public PushReaction getPistonPushReaction(BlockState state) {
        // Pistons cannot push a proxy.
        return PushReaction.BLOCK;
    }
}
