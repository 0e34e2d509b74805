/*
 * Defines the invisible helper blocks that fill the rest of the door's area. They send player use
 * and neighbour updates to the door through ShipDoorManager, and also the break and explosion
 * events, which take the whole door down. Selection and collision shapes come from
 * ShipDoorManager, and collision can be overridden per position by a profile stored in the
 * MultiblockProxyBlockEntity.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.ShipDoorManager;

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
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ShipDoorProxyBlock extends NonReplaceableDoorEntityBlock implements EntityBlock {
    public ShipDoorProxyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /**
     * Open pocket proxies show their collision shape for selection. When m_83281_ reports true for
     * it, they use the door shape instead; all other proxies use the door shape.
     */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (ShipDoorManager.isOpenPocketProxyAt(level, pos)) {
            VoxelShape collisionShape = ShipDoorManager.getDoorCollisionShapeAt(level, pos);
            return collisionShape.m_83281_() ? ShipDoorManager.getDoorShapeAt(level, pos) : collisionShape;
        }
        return ShipDoorManager.getDoorShapeAt(level, pos);
    }

    /**
     * Collision is picked by getProfileCollision, with the manager's collision shape as the last
     * default and the door shape passed in for a profile to fall back on.
     */
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape defaultShape = ShipDoorManager.getDoorCollisionShapeAt(level, pos);
        return getProfileCollision(level, pos, defaultShape, ShipDoorManager.getDoorShapeAt(level, pos));
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025f : 0.01f;
    }

    /**
     * Debug tool use passes to the tool. Otherwise the server forwards the use to the door through
     * ShipDoorManager.forwardUse, in both the open pocket case and the normal case, and each side
     * returns the same sided result.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }

        if (ShipDoorManager.isOpenPocketProxyAt(level, pos)) {
            if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
                ShipDoorManager.forwardUse(serverLevel, pos);
            }
            return InteractionResult.m_19078_(level.m_5776_());
        }

        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            ShipDoorManager.forwardUse(serverLevel, pos);
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moving) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            ShipDoorManager.forwardRedstone(serverLevel, pos);
        }
    }

    /**
     * Returns the manager's clone stack in place of this invisible block's own stack.
     */
    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return ShipDoorManager.getCloneStack();
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            ShipDoorManager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            ShipDoorManager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    /**
     * Unchanged because the proxy has no facing of its own.
     */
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

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return ModBlockEntities.MULTIBLOCK_PROXY.get().m_155264_(pos, state);
    }

    /**
     * Order of precedence, read with the controller's current open state: a passable profile gives
     * the shape used for passing through, then a profile shape for that state (with
     * fallbackShape), then a default shape stored on the proxy, and last defaultShape. Example:
     * the door is open and the profile is passable for open, so entities walk through this block.
     * With no MultiblockProxyBlockEntity the result is defaultShape.
     */
    private static VoxelShape getProfileCollision(BlockGetter level, BlockPos pos, VoxelShape defaultShape, VoxelShape fallbackShape) {
        if (level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy) {
            boolean open = proxy.isControllerOpen();
            if (proxy.isProfilePassable(open)) {
                return Shapes.m_83040_();
            }
            if (proxy.hasProfileShape(open)) {
                return proxy.getProfileShape(open, fallbackShape);
            }
            if (proxy.hasDefaultShape()) {
                return proxy.getDefaultShape();
            }
        }
        return defaultShape;
    }

}
