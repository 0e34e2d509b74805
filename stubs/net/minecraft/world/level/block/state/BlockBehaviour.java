// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour: block settings, the overridable block hooks with plain defaults, and the state base class.
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
    }

    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    /** The default drops the block entity once the block at pos becomes another block. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !newState.m_60713_(state.m_60734_())) {
            level.removeBlockEntity(pos);
        }
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? state.m_60651_(level, pos, context) : Shapes.m_83040_();
    }

    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return m_5939_(state, level, pos, context);
    }

    /** Occlusion shape. */
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_60808_(level, pos);
    }

    /** Interaction shape. */
    public VoxelShape m_7947_(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.m_83040_();
    }

    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return switch (type) {
            // WATER counts any non-empty fluid here, lava included; Minecraft's check asks for
            // water only.
            case LAND -> !state.m_60838_(level, pos);
            case WATER -> level.m_6425_(pos).m_76178_() == false;
            case AIR -> !state.m_60838_(level, pos);
        };
    }

    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
        return properties.replaceable && (context.m_43722_().m_41619_()
                || context.m_43722_().m_41720_() != state.m_60734_().m_5456_());
    }

    /**
     * Fluid may replace only replaceable or collision-less blocks here; Minecraft also lets it
     * replace blocks whose shape is too small to count as solid.
     */
    public boolean m_5946_(BlockState state, Fluid fluid) {
        return properties.replaceable || !properties.hasCollision;
    }

    /** Break progress per tick: a fraction of the hardness, faster with the right tool. */
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float hardness = properties.destroyTime;
        if (hardness < 0.0F) return 0.0F;
        if (hardness == 0.0F) return 1.0F;
        int divider = player.m_36298_(state) ? 30 : 100;
        // Only the held item's own speed is used, so Efficiency, Haste, Mining Fatigue, being
        // underwater or being off the ground change nothing here, unlike Minecraft's player
        // destroy speed.
        return player.m_21205_().getDestroySpeed(state) / hardness / divider;
    }

    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        return 0;
    }

    public boolean m_7278_(BlockState state) {
        return false;
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state;
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return !state.m_60838_(level, pos) && state.m_60819_().m_76178_();
    }

    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_60838_(level, pos) ? 0.2F : 1.0F;
    }

    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
        // A full collision cube blocks all light here even when its settings say it does not
        // occlude; Minecraft asks whether the state renders solid, which also needs occlusion.
        if (state.m_60838_(level, pos)) return 15;
        return m_7420_(state, level, pos) ? 0 : 1;
    }

    public boolean m_7923_(BlockState state) {
        return false;
    }

    public FluidState m_5888_(BlockState state) {
        return Fluids.f_76191_.m_76145_();
    }

    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    /** Signal this block gives to the neighbour on the side opposite direction. */
    public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    public float m_7325_() {
        return properties.explosionResistance;
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean replaceable;
        boolean requiresCorrectToolForDrops;
        boolean noLootTable;
        boolean dynamicShape;
        SoundType soundType = SoundType.f_56742_;
        MapColor mapColor = MapColor.f_283906_;
        StatePredicate isRedstoneConductor = (state, level, pos) -> state.m_60838_(level, pos);
        StatePredicate isSuffocating = (state, level, pos) -> state.m_60838_(level, pos);

        public static Properties m_284310_() {
            return new Properties();
        }

        public Properties m_284180_(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties m_60918_(SoundType sound) {
            this.soundType = sound;
            return this;
        }

        /** Not opaque: light and faces pass. */
        public Properties m_60955_() {
            this.canOcclude = false;
            return this;
        }

        public Properties m_60960_(StatePredicate predicate) {
            this.isRedstoneConductor = predicate;
            return this;
        }

        public Properties m_60971_(StatePredicate predicate) {
            this.isSuffocating = predicate;
            return this;
        }

        public Properties m_60999_() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties m_222994_() {
            this.noLootTable = true;
            return this;
        }

        /** The shape may change with the block entity, so nothing about it is cached. */
        public Properties m_60988_() {
            this.dynamicShape = true;
            return this;
        }

        public Properties noCollission() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public boolean noLootTable() {
            return noLootTable;
        }

        public SoundType soundType() {
            return soundType;
        }

        public float destroyTime() {
            return destroyTime;
        }
    }

    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, StateDefinition<Block, BlockState> definition, List<Comparable<?>> values) {
            super(owner, definition, values);
        }

        protected abstract BlockState asState();

        public Block m_60734_() {
            return f_61112_;
        }

        public boolean m_60713_(Block block) {
            return f_61112_ == block;
        }

        public boolean m_60795_() {
            return f_61112_.isAir();
        }

        public boolean hasBlockEntity() {
            return f_61112_ instanceof EntityBlock;
        }

        public RenderShape m_60799_() {
            return f_61112_.m_7514_(asState());
        }

        public FluidState m_60819_() {
            return f_61112_.m_5888_(asState());
        }

        public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) {
            return f_61112_.m_5940_(asState(), level, pos, context);
        }

        public VoxelShape m_60808_(BlockGetter level, BlockPos pos) {
            return m_60651_(level, pos, CollisionContext.m_82749_());
        }

        public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) {
            return f_61112_.m_5939_(asState(), level, pos, context);
        }

        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
            return m_60742_(level, pos, CollisionContext.m_82749_());
        }

        /** Whether the collision shape fills the whole cell. */
        public boolean m_60838_(BlockGetter level, BlockPos pos) {
            VoxelShape shape = m_60812_(level, pos);
            return !shape.m_83281_() && Shapes.m_83157_(Shapes.m_83144_(), shape, net.minecraft.world.phys.shapes.BooleanOp.f_82685_) == false;
        }

        /** Whether the block stops falling rain and moving entities, judged from its collision shape alone. */
        public boolean blocksMotion() {
            if (m_60795_()) return false;
            VoxelShape shape = m_60812_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_);
            if (shape.m_83281_()) return false;
            net.minecraft.world.phys.AABB bounds = shape.m_83215_();
            double meanSize = (bounds.f_82291_ - bounds.f_82288_ + bounds.f_82292_ - bounds.f_82289_
                    + bounds.f_82293_ - bounds.f_82290_) / 3.0;
            // No block is excepted here, whereas Minecraft treats cobweb and bamboo sapling as not
            // blocking motion, and its settings can force the answer.
            return meanSize >= 0.7291666666666666 || bounds.f_82292_ - bounds.f_82289_ >= 1.0;
        }

        public boolean m_60629_(BlockPlaceContext context) {
            return f_61112_.m_6864_(asState(), context);
        }

        public boolean m_247087_() {
            return f_61112_.properties().replaceable;
        }

        public boolean m_60710_(LevelReader level, BlockPos pos) {
            return f_61112_.m_7898_(asState(), level, pos);
        }

        public BlockState m_60717_(Rotation rotation) {
            return f_61112_.m_6843_(asState(), rotation);
        }

        public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
            return f_61112_.properties().isRedstoneConductor.test(asState(), level, pos);
        }

        public boolean requiresCorrectToolForDrops() {
            return f_61112_.properties().requiresCorrectToolForDrops;
        }

        public float getDestroySpeed() {
            return f_61112_.properties().destroyTime;
        }

        public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
            return f_61112_.getSignal(asState(), level, pos, direction);
        }

        public float getExplosionResistance(BlockGetter level, BlockPos pos, Explosion explosion) {
            return f_61112_.getExplosionResistance(asState(), level, pos, explosion);
        }

        public boolean canEntityDestroy(BlockGetter level, BlockPos pos, Entity entity) {
            return f_61112_.canEntityDestroy(asState(), level, pos, entity);
        }

        public BlockEntity newBlockEntity(BlockPos pos) {
            return f_61112_ instanceof EntityBlock entityBlock ? entityBlock.m_142194_(pos, asState()) : null;
        }
    }
}
