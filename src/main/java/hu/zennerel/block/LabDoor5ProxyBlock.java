/*
 * Defines an invisible block that keeps no door logic of its own and hands its work to
 * LabDoor5Manager, keyed by the block's position. Use and neighbour updates are forwarded only
 * when m_5776_ is false and the level is a ServerLevel. The manager also supplies both shapes, the
 * clone stack, and the whole-door break and explosion handling. Entities cannot destroy the block,
 * it resists pistons, and rotation and mirroring leave its state unchanged.
 */
package hu.zennerel.block;

import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.util.LabDoor5Manager;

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

public class LabDoor5ProxyBlock extends NonReplaceableDoorBlock {
    public LabDoor5ProxyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Returns INVISIBLE for every state, so the block draws nothing itself.
     */
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /**
     * A stack in the used hand that passes ProxyDebugToolItem.isDebugTool gets PASS, so the tool's
     * own handling runs and nothing is forwarded. The returned result is built from the same
     * m_5776_ flag that gates forwarding.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result) {
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            LabDoor5Manager.forwardUse(serverLevel, pos);
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    /**
     * The inherited handling runs first, and only then is forwardRedstone called with this
     * position.
     */
    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, isMoving);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            LabDoor5Manager.forwardRedstone(serverLevel, pos);
        }
    }

    /**
     * The shape depends only on the position, because state and ctx are never read.
     */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return LabDoor5Manager.getDoorShapeAt(level, pos);
    }

    /**
     * While isOpenAt is true, this returns Shapes.m_83040_(). Otherwise it returns the same
     * manager shape as m_5940_.
     */
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return LabDoor5Manager.isOpenAt(level, pos) ? Shapes.m_83040_() : LabDoor5Manager.getDoorShapeAt(level, pos);
    }

    /**
     * Returns false for every entity and state.
     */
    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    /**
     * The result is fixed and never depends on state or position: 0.025F with a PickaxeItem from
     * m_21205_, else 0.01F, a ratio of 2.5 to 1.
     */
    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        if (player.m_21205_().m_41720_() instanceof PickaxeItem) {
            return 0.025F;
        }
        return 0.01F;
    }

    /**
     * Every position and state yields the manager's getCloneStack.
     */
    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return LabDoor5Manager.getCloneStack();
    }

    /**
     * The manager call comes before super and is skipped when m_5776_ is true, while super runs in
     * both cases.
     */
    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            LabDoor5Manager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    /**
     * As with m_5707_, the manager runs before super, and only when m_5776_ is false.
     */
    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            LabDoor5Manager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    /**
     * The given state is returned as is, so no rotation changes it.
     */
    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    /**
     * Returns BLOCK for every state.
     */
    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }
}
