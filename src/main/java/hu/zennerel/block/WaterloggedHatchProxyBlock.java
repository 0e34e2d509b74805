/*
 * Base for door proxy blocks that can hold water through WATERLOGGED. Subclasses may refuse water
 * for some states by overriding canWaterlog. Where it returns false, the fluid state, liquid
 * placement and the stored flag all act dry. Static helpers carry water over from a replaced state
 * and test whether a cell is free.
 */
package hu.zennerel.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public abstract class WaterloggedHatchProxyBlock extends NonReplaceableDoorBlock implements SimpleWaterloggedBlock {

    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

    protected WaterloggedHatchProxyBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.m_49966_()
                .m_61124_(WATERLOGGED, Boolean.FALSE));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(WATERLOGGED);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        // Reports water only when canWaterlog and the flag both agree, so a set flag on a state
        // that cannot waterlog is ignored.
        return canWaterlog(state) && state.m_61143_(WATERLOGGED)
                ? Fluids.f_76193_.m_76068_(false)
                : super.m_5888_(state);
    }

    protected boolean canWaterlog(BlockState state) {
        return true;
    }

    @Override
    public boolean m_6044_(BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) {
        // Only Fluids.f_76193_ may be placed, and only on states where canWaterlog allows it.
        return canWaterlog(state) && fluid == Fluids.f_76193_;
    }

    @Override
    public boolean m_7361_(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluid) {
        return canWaterlog(state) && SimpleWaterloggedBlock.super.m_7361_(level, pos, state, fluid);
    }

    public static BlockState withRetainedWater(BlockState proxy, BlockState previous) {
        WaterloggedHatchProxyBlock block = (WaterloggedHatchProxyBlock) proxy.m_60734_();
        // proxy must be a state of a WaterloggedHatchProxyBlock or the cast throws. The flag
        // becomes true only if that block can waterlog the state and previous held water, so a
        // proxy placed into a water cell keeps it.
        return proxy.m_61124_(WATERLOGGED, block.canWaterlog(proxy) && containsWater(previous));
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // A leftover flag is cleared first, so states that cannot waterlog never schedule a water
        // tick.
        if (!canWaterlog(state)) {
            state = state.m_61124_(WATERLOGGED, false);
        }
        if (state.m_61143_(WATERLOGGED)) {
            // A waterlogged proxy schedules a Fluids.f_76193_ tick after that fluid's m_6718_
            // delay before the normal update runs.
            level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        }
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    public static boolean canOccupyRaisedCell(BlockState state) {
        return state.m_60795_() || state.m_60713_(Blocks.f_49990_);
    }

    public static boolean containsWater(BlockState state) {
        FluidState fluid = state.m_60819_();
        // Both Fluids.f_76193_ and Fluids.f_76192_ count, so withRetainedWater keeps water from
        // either fluid type.
        return fluid.m_76152_() == Fluids.f_76193_ || fluid.m_76152_() == Fluids.f_76192_;
    }
}
