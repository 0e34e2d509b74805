/*
 * Fills the other cells of the large door with invisible blocks that hand their behaviour to the
 * manager. Clicks and neighbor changes are forwarded so the controller can act on them. The
 * outline, collision, open state and pick-block come from the manager's view of the door. Breaking
 * or exploding any proxy removes the whole door, just as happens for the controller.
 */
package hu.zennerel.block;

import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.util.G3Door3x3V2Manager;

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

public class G3Door3x3V2ProxyBlock extends NonReplaceableDoorBlock {

    public G3Door3x3V2ProxyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Nothing is drawn here; the controller's block entity renders the whole door.
     */
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The debug tool passes so that its own use runs. Any other click goes to the manager on
        // the server.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel serverLevel) {
            G3Door3x3V2Manager.forwardUse(serverLevel, pos);
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moving) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            // Every neighbor change is forwarded, and the manager judges whether the door's power
            // has changed.
            G3Door3x3V2Manager.forwardRedstone(serverLevel, pos);
        }
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Unlike the controller, the outline here is the door shape at this cell.
        return G3Door3x3V2Manager.getDoorShapeAt(level, pos);
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision disappears only when the manager reports the door open at this cell.
        return G3Door3x3V2Manager.isOpenAt(level, pos) ? Shapes.m_83040_() : G3Door3x3V2Manager.getDoorShapeAt(level, pos);
    }

    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // The break times match the controller: 40 ticks with a pickaxe, 100 ticks without.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025f : 0.01f;
    }

    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Pick-block returns the stack the manager supplies, not the default stack for this block.
        return G3Door3x3V2Manager.getCloneStack();
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Breaking any proxy removes the whole door on the server before the normal break handling
        // runs.
        if (!level.m_5776_()) {
            G3Door3x3V2Manager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            G3Door3x3V2Manager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    /**
     * Rotation, mirroring and pistons leave the proxy where it is and as it is.
     */
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state;
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }
}
