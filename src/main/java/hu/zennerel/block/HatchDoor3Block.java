/*
 * Controller block of the third hatch variant. Placement first asks HatchDoor3Manager.canPlace,
 * and then on the server the manager places the part blocks around it. The state holds facing, a
 * four-step animation (0–3), a powered flag and a floor/wall flag; shapes come from
 * HatchDoor3Geometry at offset (0, 0, 0). Clicks, neighbour changes and a one-tick check after
 * placement all go to the manager's toggle or redstone handling. Removal clears the parts and the
 * door controller links. A HatchDoor3BlockEntity is attached and is ticked on the server only.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.HatchDoor3BlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.HatchDoor3Geometry;
import hu.zennerel.util.HatchDoor3Manager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class HatchDoor3Block extends NonReplaceableDoorEntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * Frame 0 is the only frame in which a floor hatch returns 15 in the method below.
     */
    public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);
    public static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");
    public static final BooleanProperty WALL = BooleanProperty.m_61465_("wall");

    public HatchDoor3Block(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(ANIMATION, 0)
                .m_61124_(POWERED, false)
                .m_61124_(WALL, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Exactly these four properties are registered; there is no parent call here.
        builder.m_61104_(FACING, ANIMATION, POWERED, WALL);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Clicking a top or bottom face (Y axis) gives wall true; clicking a side face gives floor
        // mode.
        boolean wall = context.m_43719_().m_122434_() == Direction.Axis.Y;
        // Facing is the opposite of the player's horizontal direction; for example, a player
        // looking north gives SOUTH.
        Direction facing = context.m_8125_().m_122424_();
        // Returning null when the manager refuses the spot cancels the placement.
        return HatchDoor3Manager.canPlace(context.m_43725_(), context.m_8083_(), wall, facing)
                ? m_49966_().m_61124_(FACING, facing).m_61124_(WALL, wall)
                : null;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Parts are placed only on the server, after the parent's placement handling has run.
        if (!level.m_5776_()) {
            HatchDoor3Manager.placeParts(level, pos, state);
        }
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // The block is drawn through its block entity rather than a static model.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
        // This is the same rule the proxy applies to its base cells: 15 only for a closed floor
        // hatch.
        return !state.m_61143_(WALL) && state.m_61143_(ANIMATION) == 0 ? 15 : 0;
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        // This is the exact complement of the method above: true whenever that returns 0.
        return state.m_61143_(WALL) || state.m_61143_(ANIMATION) != 0;
    }

    @Override
    public boolean m_7923_(BlockState state) {
        return false;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The controller is its own origin cell, so its offset is (0, 0, 0).
        return HatchDoor3Geometry.selectionShape(state.m_61143_(FACING), state.m_61143_(WALL), state.m_61143_(ANIMATION), 0, 0, 0);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return HatchDoor3Geometry.collisionShape(state.m_61143_(FACING), state.m_61143_(WALL), state.m_61143_(ANIMATION), 0, 0, 0);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (ProxyDebugToolItem.isDebugTool(player.m_21205_())
                || ProxyDebugToolItem.isDebugTool(player.m_21206_())) {
            return InteractionResult.PASS;
        }
        // The debug tool check comes first; toggling runs only on the server, and the sided result
        // is returned on both sides.
        if (level instanceof ServerLevel server) HatchDoor3Manager.toggle(server, pos);
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moved) {
        if (level instanceof ServerLevel server) HatchDoor3Manager.redstone(server, pos);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        super.m_6807_(state, level, pos, oldState, moved);
        // Property-only changes of this same block, such as animation steps, do not schedule the
        // check; only a fresh placement on the server does.
        if (!oldState.m_60713_(this) && level instanceof ServerLevel server) {
            // Re-check the redstone input one tick after placement.
            level.m_186460_(pos, this, 1);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The scheduled tick simply re-runs the manager's redstone check for this position.
        HatchDoor3Manager.redstone(level, pos);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Parts and controller links are cleared only when the block really becomes a different
        // block, and only on the server.
        if (!newState.m_60713_(this) && !level.m_5776_()) {
            HatchDoor3Manager.removeParts(level, pos);
            if (level instanceof ServerLevel server) {
                DoorControllerLinks.removeDoor(server, pos);
            }
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation and mirroring leave the state unchanged, so the stored facing is never
        // transformed.
        return state;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new HatchDoor3BlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // The client gets no ticker. On the server, m_152132_ builds a ticker only when the given
        // type matches the registered HATCH_DOOR3 type, which is why the cast to
        // HatchDoor3BlockEntity inside the lambda works.
        return level.m_5776_()
                ? null
                : m_152132_(blockEntityType, ModBlockEntities.HATCH_DOOR3.get(),
                (tickLevel, pos, tickState, blockEntity) -> HatchDoor3BlockEntity.serverTick(tickLevel, pos, tickState, (HatchDoor3BlockEntity) blockEntity));
    }
}
