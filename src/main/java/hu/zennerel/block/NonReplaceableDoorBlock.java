/*
 * Abstract base block whose two overrides both answer false: one is asked with a
 * BlockPlaceContext, the other with a Fluid, so neither placement nor fluid check is ever granted
 * for its position.
 */
package hu.zennerel.block;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public abstract class NonReplaceableDoorBlock extends Block {
    protected NonReplaceableDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
        return false;
    }

    @Override
    public boolean m_5946_(BlockState state, Fluid fluid) {
        return false;
    }
}
