/*
 * A door block that draws nothing and keeps no door logic of its own. On the server it hands
 * clicks, neighbour updates, breaking and explosions to LabDoor4Manager by position, and it asks
 * the same manager for its shapes and clone stack, so the door's state lives in the manager rather
 * than in this block. Rotation and mirroring return the state unchanged, and pistons cannot push
 * the block, so it stays at the position the manager looks up.
 */
package hu.zennerel.block;

import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.util.LabDoor4Manager;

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

/**
 * Invisible proxy part of Lab Door 4 that forwards use and redstone to the controller.
 */
public class LabDoor4ProxyBlock extends NonReplaceableDoorBlock {


    public LabDoor4ProxyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Returning PASS for the debug tool leaves the click to the item's own handling instead of
        // forwarding it to the door.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }
        // The pattern-matching cast gives the manager a ServerLevel; nothing is forwarded while
        // m_5776_ is true.
        if (!level.m_5776_() && level instanceof ServerLevel sl) {
            LabDoor4Manager.forwardUse(sl, pos);
        }
        // The result is chosen from the same m_5776_ flag that gates forwarding above.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        // The parent's neighbour handling runs first, and only then is this position forwarded to
        // the manager.
        super.m_6861_(state, level, pos, block, fromPos, isMoving);
        if (!level.m_5776_() && level instanceof ServerLevel sl) {
            LabDoor4Manager.forwardRedstone(sl, pos);
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return LabDoor4Manager.getDoorShapeAt(level, pos);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // When isOpenAt reports the door open, this shape becomes Shapes.m_83040_; otherwise it is
        // the same door shape that m_5940_ returns.
        return LabDoor4Manager.isOpenAt(level, pos) ? Shapes.m_83040_()
                : LabDoor4Manager.getDoorShapeAt(level, pos);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // Returning false for every entity stops any entity from destroying the block this way.
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // A main-hand item whose m_41720_ is a PickaxeItem gives 0.025, two and a half times the
        // 0.01 returned for any other item.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025f : 0.01f;
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return LabDoor4Manager.getCloneStack();
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            // The manager handles the whole door before the parent's handling runs for this single
            // block.
            LabDoor4Manager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            // As with breaking, the whole door is handed to the manager before the parent's
            // handling runs for this block.
            LabDoor4Manager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }
}
