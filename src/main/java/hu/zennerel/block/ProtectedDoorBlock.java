/*
 * Door block that answers false to entity destruction and to fluid replacement, passing its
 * properties and block set type unchanged to DoorBlock.
 */
package hu.zennerel.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.Fluid;

/**
 * A door that entities cannot destroy and fluids cannot replace.
 */
public class ProtectedDoorBlock extends DoorBlock {
    public ProtectedDoorBlock(BlockBehaviour.Properties properties, BlockSetType blockSetType) {
        super(properties, blockSetType);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // Returns false for every entity, state and position, with no checks.
        return false;
    }

    /**
     * Prevents fluids from replacing this door.
     */
    @Override
    public boolean m_5946_(BlockState state, Fluid fluid) {
        // Answers false for every fluid and every state, so the door keeps its place.
        return false;
    }
}
