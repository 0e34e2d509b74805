/*
 * Controller block for a multi-cell ramp. On placement it checks a footprint of RampGeometry cells
 * for the chosen facing and has RampManager install them; on removal it trims them and drops any
 * controller link. Light blocking follows the ANIMATION step, while shapes come from RampManager
 * per position. Redstone is re-read through RampManager on neighbour changes and once, one tick
 * after the block first appears. The block entity ticks on both sides, with separate client and
 * server tick methods.
 */
package hu.zennerel.block;

import hu.zennerel.blockentity.RampBlockEntity;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.RampGeometry;
import hu.zennerel.util.RampManager;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;

public class RampBlock extends NonReplaceableDoorEntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * Animation step in the range 0 to 3; only step 0 makes the block fully opaque to light.
     */
    public static final IntegerProperty ANIMATION = IntegerProperty.m_61631_("animation", 0, 3);
    /**
     * Progress value in the range 0 to 40, starting at 0 in the default state.
     */
    public static final IntegerProperty PROGRESS = IntegerProperty.m_61631_("progress", 0, 40);
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

    public RampBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces north, is unpowered and has animation and progress at 0.
        this.m_49959_(this.m_49966_().m_61124_(FACING, Direction.NORTH).m_61124_(ANIMATION, 0).m_61124_(PROGRESS, 0).m_61124_(POWERED, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(FACING, ANIMATION, PROGRESS, POWERED); }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving) {
        // Redstone is evaluated only on the server, always keyed by this controller position.
        if (level instanceof ServerLevel server) RampManager.redstone(server, pos);
    }
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState previous, boolean moving) {
        super.m_6807_(state, level, pos, previous, moving);
        // The one-tick delayed check is scheduled only when a different block stood here before,
        // so property changes on this block do not reschedule it; the tick lands in the handler
        // below.
        if (!previous.m_60713_(this) && level instanceof ServerLevel server) server.m_186460_(pos, this, 1);
    }
    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Delayed first redstone check, so a ramp placed next to an already powered source reacts
        // without needing a neighbour update.
        RampManager.redstone(level, pos);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The ramp faces the opposite of the player's horizontal look direction, so it points back
        // toward the placer.
        Direction facing = context.m_8125_().m_122424_();
        Map<BlockPos, net.minecraft.world.phys.shapes.VoxelShape> cells = RampGeometry.cells(facing, 0);
        // Returning null cancels placement when any footprint cell is not clear; the same cell set
        // with argument 0 is used by install below.
        if (!RampManager.clear(context.m_43725_(), context.m_8083_(), facing, cells.keySet())) return null;
        return this.m_49966_().m_61124_(FACING, facing);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Cells are installed on the server only.
        if (!level.m_5776_()) RampManager.install(level, pos, RampGeometry.cells(state.m_61143_(FACING), 0).keySet());
    }

    @Override public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
        // Fully blocks light (15) only at animation 0; every other step lets light through.
        return state.m_61143_(ANIMATION) == 0 ? 15 : 0;
    }
    @Override public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_61143_(ANIMATION) != 0;
    }
    /**
     * The occlusion shape is not used for lighting, so light follows the two overrides above.
     */
    @Override public boolean m_7923_(BlockState state) { return false; }
    @Override public net.minecraft.world.level.block.RenderShape m_7514_(BlockState state) {
        return net.minecraft.world.level.block.RenderShape.ENTITYBLOCK_ANIMATED;
    }
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new RampBlockEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The helper yields a ticker only when the type matches the registered ramp type; the side
        // picks the client or server tick.
        return m_152132_(type, ModBlockEntities.RAMP.get(), level.m_5776_()
                ? (lvl, pos, st, be) -> RampBlockEntity.clientTick(lvl, pos, st, (RampBlockEntity) be)
                : (lvl, pos, st, be) -> RampBlockEntity.tick(lvl, pos, st, (RampBlockEntity) be));
    }

    @Override
    public net.minecraft.world.phys.shapes.VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The controller passes its own position as both the cell and the controller, the same
        // helper proxy cells call with their stored controller.
        return RampManager.shape(level, pos, pos);
    }
    @Override
    public net.minecraft.world.phys.shapes.VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return RampManager.collisionShape(level, pos, pos, context);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Holding that item passes, so the item's own use runs instead of toggling the ramp.
        if (player.m_21120_(hand).m_150930_(Items.f_271356_)) return InteractionResult.PASS;
        if (!level.m_5776_() && level.m_7702_(pos) instanceof RampBlockEntity ramp) ramp.toggle(player);
        // Toggling happens on the server only; the sided result reports success on both sides.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        // Cleanup runs only when the block is replaced by a different block, not when just its
        // properties change, and only on the server.
        if (!state.m_60713_(next.m_60734_()) && !level.m_5776_()) {
            RampManager.trim(level, pos, state.m_61143_(FACING), Set.of());
            if (level instanceof ServerLevel server) DoorControllerLinks.removeDoor(server, pos);
        }
        // The parent removal runs after the ramp cells are trimmed and the link is removed.
        super.m_6810_(state, level, pos, next, moving);
    }

    /**
     * Pistons cannot push the controller.
     */
    @Override public PushReaction getPistonPushReaction(BlockState state) { return PushReaction.BLOCK; }
}
