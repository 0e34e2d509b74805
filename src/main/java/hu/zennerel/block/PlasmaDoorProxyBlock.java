/*
 * Invisible door part that forwards use, neighbor updates, breaking and explosions at its position
 * to PlasmaDoorManager. Both shapes are looked up from the manager by position rather than from
 * this block's state, so every part reports the door's shape. The second shape switches to
 * Shapes.m_83040_() while the manager reports the door open at that position. World changes are
 * requested only when level.m_5776_() is false, and rotation, mirroring and piston pushing are
 * refused.
 */
package hu.zennerel.block;

import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.util.PlasmaDoorManager;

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

public class PlasmaDoorProxyBlock extends NonReplaceableDoorBlock {

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    public PlasmaDoorProxyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // A debug tool in the used hand gets PASS before anything is forwarded, so using that tool
        // on a part never operates the door.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }

        // The pattern check both tests and casts, so nothing is forwarded when m_5776_ is true or
        // the level is not a ServerLevel.
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            PlasmaDoorManager.forwardUse(serverLevel, pos);
        }
        // The returned result depends only on m_5776_, whether or not a forward happened.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moving) {
        // The parent's handling runs first; only afterwards is the change passed to the manager
        // for this position.
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);

        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            PlasmaDoorManager.forwardRedstone(serverLevel, pos);
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return PlasmaDoorManager.getDoorShapeAt(level, pos);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // When isOpenAt is true the shape becomes Shapes.m_83040_(); otherwise it matches the
        // shape returned by the method above.
        return PlasmaDoorManager.isOpenAt(level, pos) ? Shapes.m_83040_() : PlasmaDoorManager.getDoorShapeAt(level, pos);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // A pickaxe in the player's m_21205_ stack gives 0.025, any other item gives 0.01, a value
        // 2.5 times higher.
        return (player.m_21205_().m_41720_() instanceof PickaxeItem) ? 0.025F : 0.01F;
    }

    /**
     * Returns the whole-door item instead of this proxy part.
     */
    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return PlasmaDoorManager.getCloneStack();
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // The manager removes the whole door only when m_5776_ is false, but the parent's handling
        // still runs in both cases.
        if (!level.m_5776_()) {
            PlasmaDoorManager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        // Same order as breaking: the whole door is handled by the manager first, then the parent
        // processes this part.
        if (!level.m_5776_()) {
            PlasmaDoorManager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Any rotation returns the given state unchanged.
        return state;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // BLOCK makes pistons unable to push or pull this part.
        return PushReaction.BLOCK;
    }
}
