/*
 * Makes an invisible block that stands in for one part of a sliding security door and hands its
 * work to SlidingSecurityDoorManager, keyed by the block's position. Use clicks and neighbour
 * updates are forwarded to the manager only on a ServerLevel. Both shapes come from the manager,
 * so they follow the door's current state. Breaking or exploding any one proxy is passed on as a
 * whole-door break or explosion. Entities, pistons, rotation and mirroring cannot change the
 * proxy.
 */
package hu.zennerel.block;

import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.util.SlidingSecurityDoorManager;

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

public class SlidingSecurityDoorProxyBlock extends NonReplaceableDoorBlock {
    public SlidingSecurityDoorProxyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The debug tool gets PASS, so it is never forwarded as a door use and the tool's own
        // handling can run.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }
        // Forwarding needs a ServerLevel, so it runs only when m_5776_() is false and the level
        // really is one.
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            SlidingSecurityDoorManager.forwardUse(serverLevel, pos);
        }
        // The result depends only on m_5776_(), so it is the same whether or not anything was
        // forwarded.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean movedByPiston) {
        // The inherited handling runs first, then the manager can react to redstone changes at
        // this position.
        super.m_6861_(state, level, pos, neighborBlock, fromPos, movedByPiston);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            SlidingSecurityDoorManager.forwardRedstone(serverLevel, pos);
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This shape always comes from the manager, even when the door is open.
        return SlidingSecurityDoorManager.getDoorShapeAt(level, pos);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // When the manager reports the door open here, Shapes.m_83040_() is used, so this query
        // changes with the door while the other shape does not.
        return SlidingSecurityDoorManager.isOpenAt(level, pos)
                ? Shapes.m_83040_()
                : SlidingSecurityDoorManager.getDoorShapeAt(level, pos);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // Returning false for every entity stops any of them from destroying the proxy.
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Holding a PickaxeItem breaks it 2.5 times faster: 0.025F against 0.01F per tick.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025F : 0.01F;
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return SlidingSecurityDoorManager.getCloneStack();
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            // Breaking any single proxy takes down the whole door through the manager, then the
            // inherited logic runs on every side.
            SlidingSecurityDoorManager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            // An explosion at any proxy is passed on to the whole door, not just this block.
            SlidingSecurityDoorManager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // The state is returned unchanged, so rotation never alters a proxy.
        return state;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring likewise leaves the state as it is.
        return state;
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // BLOCK stops pistons from moving the proxy out of its door.
        return PushReaction.BLOCK;
    }
}
