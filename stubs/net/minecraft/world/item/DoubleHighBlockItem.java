// Stand-in for Minecraft's net.minecraft.world.item.DoubleHighBlockItem: places a two-high block, clearing the cell above first.
package net.minecraft.world.item;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class DoubleHighBlockItem extends BlockItem {
    public DoubleHighBlockItem(net.minecraft.world.level.block.Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    protected boolean m_7429_(BlockPlaceContext context, BlockState state) {
        Level level = context.m_43725_();
        net.minecraft.core.BlockPos above = context.m_8083_().m_7494_();
        // Minecraft places water or air above; this stub places the fluid's own block.
        level.m_7731_(above, level.m_6425_(above).m_76188_(), 27);
        return super.m_7429_(context, state);
    }
}
