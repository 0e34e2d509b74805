/*
 * Abstract base matching NonReplaceableDoorBlock but built on BaseEntityBlock, so subclasses carry
 * a block entity; both overrides answer false, one for a BlockPlaceContext check and one for a
 * Fluid check, whatever the state.
 */
package hu.zennerel.block;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public abstract class NonReplaceableDoorEntityBlock extends BaseEntityBlock {
    protected NonReplaceableDoorEntityBlock(BlockBehaviour.Properties properties) {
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
