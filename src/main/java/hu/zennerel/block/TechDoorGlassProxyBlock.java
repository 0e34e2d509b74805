/*
 * Proxy part of the glass door that renders nothing and hands player use and update calls to
 * TechDoorGlassManager with its own position, so the door reacts from any part. Outline and
 * collision come from the manager's door shapes. A MultiblockProxyBlockEntity at the position can
 * override collision separately for the open and closed door. Breaking or exploding a proxy
 * removes the whole door, and its clone stack comes from the manager.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.TechDoorGlassManager;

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
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class TechDoorGlassProxyBlock extends NonReplaceableDoorEntityBlock implements EntityBlock {

    public TechDoorGlassProxyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        // The debug tool passes, so using it never forwards anything to the door.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            // The manager gets only this proxy's position and the player; the proxy keeps no door
            // state itself.
            TechDoorGlassManager.forwardUse(serverLevel, pos, player);
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                        BlockPos fromPos, boolean moving) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            // Forwarded from every update at this position where m_5776_ is false, so the manager
            // can react to redstone next to any part.
            TechDoorGlassManager.forwardRedstone(serverLevel, pos);
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return TechDoorGlassManager.getDoorShapeAt(level, pos);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Non-player entities get the same open-door exception as on the controller. Otherwise the
        // proxy's profile decides the collision.
        if (TechDoorGlassManager.isOpenAt(level, pos) && isNonPlayerEntityContext(context)) {
            return Shapes.m_83040_();
        }
        VoxelShape defaultShape = TechDoorGlassManager.getDoorCollisionShapeAt(level, pos);
        // The manager's collision shape is the last resort, and its outline shape is the fallback
        // handed to the profile lookup.
        return getProfileCollision(level, pos, defaultShape, TechDoorGlassManager.getDoorShapeAt(level, pos));
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return TechDoorGlassManager.isOpenAt(level, pos);
    }

    private static boolean isNonPlayerEntityContext(CollisionContext context) {
        if (context instanceof EntityCollisionContext entityContext) {
            Entity entity = entityContext.m_193113_();
            return entity != null && !(entity instanceof Player);
        }
        return false;
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Same rates as the controller: 1/30 with a PickaxeItem, otherwise 1/90.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 1.0f / 30.0f : 1.0f / 90.0f;
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // The stack comes from TechDoorGlassManager.getCloneStack, not from this block.
        return TechDoorGlassManager.getCloneStack();
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            TechDoorGlassManager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            TechDoorGlassManager.explodeWholeDoor(level, pos);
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

    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // getProfileCollision reads this MultiblockProxyBlockEntity for its overrides.
        return ModBlockEntities.MULTIBLOCK_PROXY.get().m_155264_(pos, state);
    }

    /**
     * Order of precedence for the controller's current open value: a passable profile gives
     * Shapes.m_83040_; a profile shape comes next, with fallbackShape passed in; then the entity's
     * default shape; and defaultShape when none apply or no proxy entity exists.
     */
    private static VoxelShape getProfileCollision(BlockGetter level, BlockPos pos,
                                                  VoxelShape defaultShape, VoxelShape fallbackShape) {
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
