/*
 * Invisible proxy block that keeps no door logic of its own. Use, neighbour updates, shape
 * queries, breaking, explosions and the clone stack are all handed to LabDoor6Manager's static
 * calls by position, so the door state lives behind the manager rather than in the block state.
 * Server-only work is gated on a ServerLevel or a side check. Rotation, mirroring, pistons and
 * entities leave the block as it is.
 */
package hu.zennerel.block;

import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.util.LabDoor6Manager;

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

public class LabDoor6ProxyBlock extends NonReplaceableDoorBlock {
    public LabDoor6ProxyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The debug tool gets PASS before any forwarding, so the tool's own handling runs and the
        // door is not triggered.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) return InteractionResult.PASS;
        // Only a ServerLevel forwards the use; the client still returns a result built from the
        // same side flag below.
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            LabDoor6Manager.forwardUse(serverLevel, pos);
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moving) {
        // Parent handling runs first, then a server level passes the position on for redstone
        // forwarding.
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            LabDoor6Manager.forwardRedstone(serverLevel, pos);
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape comes from the manager for each position, so it does not depend on the block
        // state passed in.
        return LabDoor6Manager.getDoorShapeAt(level, pos);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // When the manager reports the door open here, this query returns the fixed Shapes value
        // instead, while the other shape query keeps the door shape either way.
        return LabDoor6Manager.isOpenAt(level, pos) ? Shapes.m_83040_() : LabDoor6Manager.getDoorShapeAt(level, pos);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // No entity may destroy a proxy, whatever its type.
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // A pickaxe in the stack from m_21205_ yields 0.025F, two and a half times the 0.01F used
        // for anything else.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025F : 0.01F;
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // The stack is the manager's, not one built from this block.
        return LabDoor6Manager.getCloneStack();
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // On the server the manager breaks the whole door, given the player, before the parent's
        // handling runs for this position.
        if (!level.m_5776_()) {
            LabDoor6Manager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        // As with breaking, the server removes the whole door through the manager before the
        // parent handles this position.
        if (!level.m_5776_()) {
            LabDoor6Manager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation and mirroring both return the state unchanged.
        return state;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    /**
     * Pistons are blocked, so they cannot move a proxy.
     */
    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }
}
