// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState.
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.world.level.block.Block;

public class BlockState extends BlockBehaviour.BlockStateBase {
    /**
     * Minecraft's takes a property-value map and codec.
     */
    public BlockState(Block owner, StateDefinition<Block, BlockState> definition, List<Comparable<?>> values) {
        super(owner, definition, values);
    }

    @Override
    protected BlockState asState() {
        return this;
    }
}
