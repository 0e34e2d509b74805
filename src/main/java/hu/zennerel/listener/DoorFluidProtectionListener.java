/*
 * Listens on the Forge event bus for fluid placing a new block state. When the block being
 * replaced is one of four door or trapdoor types, it puts the old state back so the door stays.
 */
package hu.zennerel.listener;

import hu.zennerel.block.NonReplaceableDoorBlock;
import hu.zennerel.block.NonReplaceableDoorEntityBlock;

import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Prevents fluids from flowing into doors.
 */
@Mod.EventBusSubscriber(modid = "g3project_doors_reborn")
public final class DoorFluidProtectionListener {

    /**
     * The handler is static and registered through the annotation, so no instance is needed.
     */
    private DoorFluidProtectionListener() {}

    @SubscribeEvent
    public static void onFluidPlace(BlockEvent.FluidPlaceBlockEvent event) {
        // This is the state before the fluid acted. Writing it back as the new state leaves the
        // block unchanged.
        BlockState originalState = event.getOriginalState();

        // Only handle doors and trapdoors.
        if (originalState.m_60734_() instanceof NonReplaceableDoorBlock
            || originalState.m_60734_() instanceof NonReplaceableDoorEntityBlock
            || originalState.m_60734_() instanceof DoorBlock
            || originalState.m_60734_() instanceof TrapDoorBlock) {

            // Put the original state back so the fluid does not replace it.
            event.setNewState(originalState);
        }
    }

}
