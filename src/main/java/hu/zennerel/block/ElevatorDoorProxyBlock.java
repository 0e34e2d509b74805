/*
 * Every decision is handed to ElevatorDoorManager, keyed by this block's position. Use and
 * neighbour changes are forwarded only on a ServerLevel. Both shapes are read from the manager's
 * view of the door at the position. Breaking or an explosion makes the manager take down the whole
 * door before the superclass handling runs. The block ignores rotation and mirroring, refuses
 * pistons and cannot be destroyed by entities, so it stays where it was placed.
 */
package hu.zennerel.block;

import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.util.ElevatorDoorManager;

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

// Invisible filler block that forwards use, redstone and breaking to the elevator door it belongs to.
public class ElevatorDoorProxyBlock extends NonReplaceableDoorBlock {

    public ElevatorDoorProxyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // A held debug tool returns PASS before anything is forwarded, so the door is not
        // operated.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }
        // Forwarding needs both m_5776_ to be false and a ServerLevel. The returned result is
        // built from the same m_5776_ value on either side.
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            ElevatorDoorManager.forwardUse(serverLevel, pos);
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moving) {
        // The superclass handles the change first, and only then is the position passed on to the
        // door.
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            ElevatorDoorManager.forwardRedstone(serverLevel, pos);
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return ElevatorDoorManager.getDoorShapeAt(level, pos);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // While the manager reports the door open here, the result is Shapes.m_83040_(). Otherwise
        // it is the same door shape used above, so this shape follows the door's open state.
        return ElevatorDoorManager.isOpenAt(level, pos) ? Shapes.m_83040_() : ElevatorDoorManager.getDoorShapeAt(level, pos);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // The result is 0.025 when the m_21205_ item is a PickaxeItem and 0.01 otherwise, which
        // makes a pickaxe two and a half times as fast.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025F : 0.01F;
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // The stack does not depend on the position or state asked about, so every proxy yields
        // whatever the manager returns.
        return ElevatorDoorManager.getCloneStack();
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // The whole door is removed before the superclass call, and only when m_5776_ is false.
        if (!level.m_5776_()) {
            ElevatorDoorManager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            ElevatorDoorManager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // The state comes back unchanged for any Rotation, and the same holds for any Mirror
        // below.
        return state;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // BLOCK stops pistons from moving a proxy out of its place in the door.
        return PushReaction.BLOCK;
    }
}
