// Stand-in for Minecraft's net.minecraft.world.level.block.TrapDoorBlock: a one-block hatch on the top or bottom half, opened by hand (if its set allows) or by redstone.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class TrapDoorBlock extends HorizontalDirectionalBlock implements SimpleWaterloggedBlock {
    /** Open. */
    public static final BooleanProperty f_57514_ = BlockStateProperties.f_61446_;
    public static final EnumProperty<Half> f_57515_ = BlockStateProperties.f_61402_;
    public static final BooleanProperty f_57516_ = BlockStateProperties.f_61448_;
    public static final BooleanProperty f_57517_ = BlockStateProperties.f_61362_;

    private final BlockSetType type;

    public TrapDoorBlock(Properties properties, BlockSetType type) {
        super(properties);
        this.type = type;
        m_49959_(m_49966_().m_61124_(f_54117_, Direction.NORTH).m_61124_(f_57514_, false)
                .m_61124_(f_57515_, Half.BOTTOM).m_61124_(f_57516_, false).m_61124_(f_57517_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, f_57514_, f_57515_, f_57516_, f_57517_);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        double t = 3.0 / 16.0;
        if (!state.m_61143_(f_57514_)) {
            return state.m_61143_(f_57515_) == Half.TOP ? Shapes.m_83048_(0, 1 - t, 0, 1, 1, 1) : Shapes.m_83048_(0, 0, 0, 1, t, 1);
        }
        return DoorBlock.panel(state.m_61143_(f_54117_));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockState state = m_49966_();
        Direction face = context.m_43719_();
        if (!context.m_7058_() && face.m_122434_().m_122479_()) {
            double hitY = context.m_43720_().f_82480_ - context.m_8083_().m_123342_();
            state = state.m_61124_(f_54117_, face).m_61124_(f_57515_, hitY > 0.5 ? Half.TOP : Half.BOTTOM);
        } else {
            state = state.m_61124_(f_54117_, context.m_8125_().m_122424_())
                    .m_61124_(f_57515_, face == Direction.UP ? Half.BOTTOM : Half.TOP);
        }
        if (context.m_43725_().m_276867_(context.m_8083_())) {
            state = state.m_61124_(f_57514_, true).m_61124_(f_57516_, true);
        }
        return state.m_61124_(f_57517_, context.m_43725_().m_6425_(context.m_8083_()).m_76152_() == Fluids.f_76193_);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        return state.m_61143_(f_57517_) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!type.canOpenByHand()) {
            return InteractionResult.PASS;
        }
        state = state.m_61122_(f_57514_);
        // A waterlogged trapdoor schedules no water tick when toggled here, and no game event is
        // sent; Minecraft does both.
        level.m_7731_(pos, state, 2);
        playSound(level, pos, state.m_61143_(f_57514_));
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (level.m_5776_()) return;
        boolean powered = level.m_276867_(pos);
        if (powered != state.m_61143_(f_57516_)) {
            if (state.m_61143_(f_57514_) != powered) {
                state = state.m_61124_(f_57514_, powered);
                playSound(level, pos, powered);
            }
            // As with the hand toggle, no water tick or game event follows a redstone change here,
            // unlike Minecraft.
            level.m_7731_(pos, state.m_61124_(f_57516_, powered), 2);
        }
    }

    private void playSound(Level level, BlockPos pos, boolean open) {
        // Pitch is fixed at 1 here; Minecraft varies it slightly on each play.
        level.m_5594_(null, pos, open ? type.f_271258_() : type.f_271425_(), SoundSource.BLOCKS, 1.0F, 1.0F);
    }
}
