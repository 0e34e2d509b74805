// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the few vanilla blocks the mod names (air, water, the iron trapdoor) and the host uses (stone floor, redstone block, a slab).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Blocks {
    /** Air. */
    public static final Block f_50016_ = register("air", new Block(BlockBehaviour.Properties.m_284310_().noCollission().replaceable()) {
        @Override
        public boolean isAir() {
            return true;
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return Shapes.m_83040_();
        }

        @Override
        public RenderShape m_7514_(BlockState state) {
            return RenderShape.INVISIBLE;
        }
    });
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F).m_60999_()));
    /** Water. */
    public static final Block f_49990_ = register("water", new Block(BlockBehaviour.Properties.m_284310_().noCollission().replaceable().m_60913_(100.0F, 100.0F).m_222994_()) {
        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return Shapes.m_83040_();
        }

        @Override
        public FluidState m_5888_(BlockState state) {
            return Fluids.f_76193_.m_76145_();
        }

        @Override
        public RenderShape m_7514_(BlockState state) {
            return RenderShape.INVISIBLE;
        }
    });
    /** Iron trapdoor. */
    public static final Block f_50376_ = register("iron_trapdoor", new TrapDoorBlock(
            BlockBehaviour.Properties.m_284310_().m_60913_(5.0F, 5.0F).m_60999_().m_60955_(), BlockSetType.f_271132_));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(BlockBehaviour.Properties.m_284310_().m_60913_(5.0F, 6.0F).m_60999_().m_60960_((s, g, p) -> false)) {
        @Override
        public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return 15;
        }
    });
    /**
     * One bottom-half shape for every state, unlike Minecraft's SlabBlock, whose TYPE property
     * picks a bottom, top or double slab.
     */
    public static final Block OAK_SLAB = register("oak_slab", new Block(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 3.0F)) {
        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return Shapes.m_83048_(0, 0, 0, 1, 0.5, 1);
        }
    });

    private static Block register(String name, Block block) {
        return BuiltInRegistries.f_256975_.register(new ResourceLocation("minecraft", name), block);
    }

    /** Loads this class, registering the vanilla blocks, before any mod registers its own. */
    public static void bootstrap() {
    }
}
