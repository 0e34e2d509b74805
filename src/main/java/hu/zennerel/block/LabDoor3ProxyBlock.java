/*
 * Acts as an invisible proxy piece of a larger door, deferring almost everything to
 * LabDoor3Manager by position. Server-side use and neighbor updates are forwarded to the manager.
 * Outline and collision shapes are looked up from the manager for the given position. Breaking or
 * exploding any proxy hands the whole door to the manager before the normal block handling runs.
 */
package hu.zennerel.block;

import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.util.LabDoor3Manager;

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

public class LabDoor3ProxyBlock extends NonReplaceableDoorBlock {
    public LabDoor3ProxyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public RenderShape m_7514_(BlockState state) {
        // With INVISIBLE this block draws no model of its own.
        return RenderShape.INVISIBLE;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // A stack accepted by ProxyDebugToolItem.isDebugTool returns PASS before any forwarding,
        // so the held item handles the use instead.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }

        // Forwarding happens only when m_5776_ is false and the level is a ServerLevel; the
        // returned result is built from that same m_5776_ value.
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            LabDoor3Manager.forwardUse(serverLevel, pos);
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moving) {
        // The inherited neighbor handling runs first; only then is the manager told about this
        // position.
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            LabDoor3Manager.forwardRedstone(serverLevel, pos);
        }
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline shape is whatever the manager reports for this position, not a fixed box.
        return LabDoor3Manager.getDoorShapeAt(level, pos);
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // When the manager reports the spot as passable, collision uses Shapes.m_83040_();
        // otherwise collision matches the outline shape.
        return LabDoor3Manager.isPassableAt(level, pos) ? Shapes.m_83040_() : LabDoor3Manager.getDoorShapeAt(level, pos);
    }

    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // The held PickaxeItem case gives 0.025 against 0.01 otherwise, so mining is 2.5 times
        // faster with a pickaxe.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025F : 0.01F;
    }

    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // The same manager-supplied stack is returned for every position and state.
        return LabDoor3Manager.getCloneStack();
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            // The manager removes the whole door, with the breaking player passed along, before
            // the inherited handling for this block runs.
            LabDoor3Manager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            // As with breaking, the whole door is handed to the manager before the inherited
            // explosion handling.
            LabDoor3Manager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation and mirroring both return the state unchanged.
        return state;
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    public PushReaction getPistonPushReaction(BlockState state) {
        // BLOCK keeps pistons from moving the proxy.
        return PushReaction.BLOCK;
    }
}
