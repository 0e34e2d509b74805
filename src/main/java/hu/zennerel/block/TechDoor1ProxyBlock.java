/*
 * Door part block that draws no model and lets interactions pass through. Its shapes, redstone
 * updates, breaking, explosions and clone item are all handed to static TechDoor1Manager calls
 * keyed by level and position. The class keeps no state of its own, so each answer comes from the
 * manager at the time of the call. Rotation and mirroring leave the state unchanged, and pistons,
 * entities and the usual destroy rules cannot move or remove it on their own.
 */
package hu.zennerel.block;

import hu.zennerel.util.TechDoor1Manager;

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
 * Invisible proxy part for Tech Door 1. Forwards redstone, breaking and explosions to the whole door.
 */
public class TechDoor1ProxyBlock extends NonReplaceableDoorBlock {

    public TechDoor1ProxyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // PASS leaves the click unhandled by this part, so the game may offer it to other
        // handlers.
        return InteractionResult.PASS;
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos,
            Block neighborBlock, BlockPos fromPos, boolean isMoving) {
        // The inherited neighbour handling runs first, and then the position is forwarded.
        super.m_6861_(state, level, pos, neighborBlock, fromPos, isMoving);
        // The pattern match both checks the level type and binds serverLevel, which
        // forwardRedstone needs.
        if(!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            TechDoor1Manager.forwardRedstone(serverLevel, pos);
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape is looked up by position rather than taken from the state, so each part
        // reflects the door's current shape.
        return TechDoor1Manager.getDoorShapeAt(level, pos);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // When the manager reports this position as passable, Shapes.m_83040_() is returned in
        // place of the door shape.
        return TechDoor1Manager.isPassableAt(level, pos)
                ? Shapes.m_83040_()
                : TechDoor1Manager.getDoorShapeAt(level, pos);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // Returns false for every entity and state.
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // With a PickaxeItem held the result is 1/30, about 0.033; otherwise it is 1/90, about
        // 0.011, so a bare hand gets a third of the pickaxe value.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 1.0f / 30.0f : 1.0f / 90.0f;
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // The same manager stack is returned whatever the position or state.
        return TechDoor1Manager.getCloneStack();
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // The manager runs only when m_5776_ is false, while the inherited handling below runs in
        // both cases.
        if(!level.m_5776_()) {
            TechDoor1Manager.breakWholeDoor(level, pos, player);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        if(!level.m_5776_()) {
            // Same split as breaking: the whole-door explosion runs only when m_5776_ is false.
            TechDoor1Manager.explodeWholeDoor(level, pos);
        }
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // The rotation argument is ignored.
        return state;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // BLOCK means pistons cannot push this part.
        return PushReaction.BLOCK;
    }
}
