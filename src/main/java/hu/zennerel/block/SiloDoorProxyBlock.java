/*
 * Invisible part block that SiloDoorManager places for a silo door controller; it carries a
 * MultiblockProxyBlockEntity. Neighbour changes go to SiloDoorManager.forwardRedstone for a
 * ServerLevel, and breaking and explosions call the same manager methods as the controller. The
 * selection shape comes from the manager, and the collision shape starts from the manager and is
 * then refined by the profile stored on the proxy's block entity. The LIGHT_BLOCKING property
 * defined here is also registered by SiloDoorBlock, and both blocks react to it the same way.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.SiloDoorManager;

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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class SiloDoorProxyBlock extends NonReplaceableDoorEntityBlock implements EntityBlock {
    /**
     * True makes both blocks return false, 15 and a full shape from their three LIGHT_BLOCKING
     * overrides; false gives true, 0 and an empty shape.
     */
    public static final BooleanProperty LIGHT_BLOCKING = BooleanProperty.m_61465_("light_blocking");

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(LIGHT_BLOCKING);
    }

    public SiloDoorProxyBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.m_49966_().m_61124_(LIGHT_BLOCKING, false));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Proxies draw nothing; the controller's ENTITYBLOCK_ANIMATED render is the only one in
        // the door.
        return RenderShape.INVISIBLE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean moving) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, moving);
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            // Redstone reaching a proxy is handed on rather than handled here, because the proxy
            // keeps no signal state of its own.
            SiloDoorManager.forwardRedstone(serverLevel, pos);
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        // Selection uses the door shape that SiloDoorManager reports for this exact position, not
        // anything from the proxy's state.
        return SiloDoorManager.getDoorShapeAt(level, pos);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        // The baseline is empty when the door is passable here, for every collision context, and
        // otherwise the manager's collision shape. getProfileCollision may then override it.
        VoxelShape fallback = SiloDoorManager.isPassableAt(level, pos)
                ? Shapes.m_83040_()
                : SiloDoorManager.getDoorCollisionShapeAt(level, pos);
        return getProfileCollision(level, pos, fallback, SiloDoorManager.getDoorShapeAt(level, pos));
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return !state.m_61143_(LIGHT_BLOCKING);
    }

    @Override
    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_61143_(LIGHT_BLOCKING) ? 15 : 0;
    }

    @Override
    public boolean m_7923_(BlockState state) {
        return false;
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_61143_(LIGHT_BLOCKING) ? Shapes.m_83144_() : Shapes.m_83040_();
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return super.m_7749_(state, level, pos);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // The values match the controller: 0.2/6 with a PickaxeItem, 0.2/18 otherwise.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.2F / 6.0F : 0.2F / 18.0F;
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // The stack comes from SiloDoorManager.getCloneStack, so the proxy never reports a stack
        // of its own.
        return SiloDoorManager.getCloneStack();
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_()) {
            // Breaking any proxy hands the door to SiloDoorManager, the same call the controller
            // makes.
            SiloDoorManager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if (!level.m_5776_()) {
            SiloDoorManager.explodeWholeDoor(level, pos);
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
        // Pistons cannot move proxies either, so they cannot split the footprint.
        return PushReaction.BLOCK;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return ModBlockEntities.MULTIBLOCK_PROXY.get().m_155264_(pos, state);
    }

    /**
     * Resolves collision in order. Without a MultiblockProxyBlockEntity the result is
     * defaultShape. A profile passable for the controller's current open state gives an empty
     * shape. A stored profile shape for that state comes next, with fallbackShape handed to it.
     * Otherwise the result is the entity's default shape, or defaultShape if it has none. Example:
     * with the controller open and a passable open profile, the result is empty even when the
     * manager reported a solid shape.
     */
    private static VoxelShape getProfileCollision(
            BlockGetter level,
            BlockPos pos,
            VoxelShape defaultShape,
            VoxelShape fallbackShape
    ) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (!(blockEntity instanceof MultiblockProxyBlockEntity proxy)) {
            return defaultShape;
        }

        boolean open = proxy.isControllerOpen();
        if (proxy.isProfilePassable(open)) {
            return Shapes.m_83040_();
        }
        if (proxy.hasProfileShape(open)) {
            return proxy.getProfileShape(open, fallbackShape);
        }
        return proxy.hasDefaultShape() ? proxy.getDefaultShape() : defaultShape;
    }
}
