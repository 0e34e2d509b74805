// Stand-in for Minecraft's net.minecraft.world.level.block.DoorBlock: a two-high door whose halves keep each other, opened by hand (if its set allows) or by redstone.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Rotation and mirroring return the state unchanged in this stub, since the inherited defaults are
 * kept; Minecraft's door turns its facing and swaps its hinge.
 */
public class DoorBlock extends Block {
    public static final DirectionProperty f_52726_ = HorizontalDirectionalBlock.f_54117_;
    /** Open. */
    public static final BooleanProperty f_52727_ = BlockStateProperties.f_61446_;
    public static final EnumProperty<DoorHingeSide> f_52728_ = BlockStateProperties.DOOR_HINGE;
    public static final BooleanProperty f_52729_ = BlockStateProperties.f_61448_;
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = BlockStateProperties.f_61401_;

    private final BlockSetType type;

    public DoorBlock(Properties properties, BlockSetType type) {
        super(properties);
        this.type = type;
        m_49959_(m_49966_().m_61124_(f_52726_, Direction.NORTH).m_61124_(f_52727_, false)
                .m_61124_(f_52728_, DoorHingeSide.LEFT).m_61124_(f_52729_, false).m_61124_(f_52730_, DoubleBlockHalf.LOWER));
    }

    public BlockSetType type() {
        return type;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52730_, f_52726_, f_52727_, f_52728_, f_52729_);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.m_61143_(f_52726_);
        if (state.m_61143_(f_52727_)) {
            facing = state.m_61143_(f_52728_) == DoorHingeSide.RIGHT ? facing.m_122428_() : facing.m_122427_();
        }
        return panel(facing);
    }

    /** A 3-pixel panel on the side of the cell opposite facing (the door's leaf, or an open trapdoor). */
    static VoxelShape panel(Direction facing) {
        double t = 3.0 / 16.0;
        return switch (facing) {
            case NORTH -> Shapes.m_83048_(0, 0, 1 - t, 1, 1, 1);
            case SOUTH -> Shapes.m_83048_(0, 0, 0, 1, 1, t);
            case WEST -> Shapes.m_83048_(1 - t, 0, 0, 1, 1, 1);
            default -> Shapes.m_83048_(0, 0, 0, t, 1, 1);
        };
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos pos = context.m_8083_();
        Level level = context.m_43725_();
        if (pos.m_123342_() >= level.m_151558_() - 1 || !level.m_8055_(pos.m_7494_()).m_60629_(context)) {
            return null;
        }
        boolean powered = level.m_276867_(pos) || level.m_276867_(pos.m_7494_());
        // The hinge is always LEFT here; Minecraft chooses it from the neighbouring blocks and
        // from where on the face the click landed.
        return m_49966_().m_61124_(f_52726_, context.m_8125_()).m_61124_(f_52728_, DoorHingeSide.LEFT)
                .m_61124_(f_52729_, powered).m_61124_(f_52727_, powered).m_61124_(f_52730_, DoubleBlockHalf.LOWER);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        level.m_7731_(pos.m_7494_(), state.m_61124_(f_52730_, DoubleBlockHalf.UPPER), 3);
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        // Any non-air block below holds the lower half here, where Minecraft needs the top face of
        // the block below to be sturdy.
        return state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? !below.m_60795_() : below.m_60713_(this);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
                              BlockPos pos, BlockPos neighborPos) {
        DoubleBlockHalf half = state.m_61143_(f_52730_);
        if (direction.m_122434_() == Direction.Axis.Y && (half == DoubleBlockHalf.LOWER) == (direction == Direction.UP)) {
            if (neighborState.m_60713_(this) && neighborState.m_61143_(f_52730_) != half) {
                return state.m_61124_(f_52726_, neighborState.m_61143_(f_52726_))
                        .m_61124_(f_52727_, neighborState.m_61143_(f_52727_))
                        .m_61124_(f_52728_, neighborState.m_61143_(f_52728_))
                        .m_61124_(f_52729_, neighborState.m_61143_(f_52729_));
            }
            return Blocks.f_50016_.m_49966_();
        }
        if (half == DoubleBlockHalf.LOWER && direction == Direction.DOWN && !state.m_60710_(level, pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        return state;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // In creative, breaking the upper half removes the lower one without drops.
        if (!level.m_5776_() && player.m_7500_() && state.m_61143_(f_52730_) == DoubleBlockHalf.UPPER) {
            BlockPos below = pos.m_7495_();
            if (level.m_8055_(below).m_60713_(this)) {
                level.m_7731_(below, Blocks.f_50016_.m_49966_(), 35);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!type.canOpenByHand()) {
            return InteractionResult.PASS;
        }
        state = state.m_61122_(f_52727_);
        // No game event is sent when the door opens or closes here, unlike Minecraft, where sculk
        // sensors can hear it.
        level.m_7731_(pos, state, 10);
        playSound(level, pos, state.m_61143_(f_52727_));
        return InteractionResult.m_19078_(level.m_5776_());
    }

    public void m_153165_(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (state.m_60713_(this) && state.m_61143_(f_52727_) != open) {
            level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
            playSound(level, pos, open);
        }
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        BlockPos other = state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
        boolean powered = level.m_276867_(pos) || level.m_276867_(other);
        if (neighborBlock != this && powered != state.m_61143_(f_52729_)) {
            if (powered != state.m_61143_(f_52727_)) {
                playSound(level, pos, powered);
            }
            level.m_7731_(pos, state.m_61124_(f_52729_, powered).m_61124_(f_52727_, powered), 2);
        }
    }

    private void playSound(Level level, BlockPos pos, boolean open) {
        // Pitch is fixed at 1 here; Minecraft varies it slightly on each play.
        level.m_5594_(null, pos, open ? type.f_271141_() : type.f_271502_(), SoundSource.BLOCKS, 1.0F, 1.0F);
    }
}
