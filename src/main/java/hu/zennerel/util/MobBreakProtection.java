/*
 * Keeps a fixed set of door blocks, their proxies and a shared multiblock proxy, and answers
 * whether a block state belongs to that set. isProtected looks up the state's block by identity in
 * a static HashSet. The set starts empty, so isProtected returns false for everything until init
 * has filled it. Calling init again adds nothing new, because set insertion ignores duplicates.
 */
package hu.zennerel.util;

import hu.zennerel.registry.ModBlocks;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class MobBreakProtection {
    /**
     * Filled only by init and never cleared. Membership is by the block object, so every state of
     * a listed block matches.
     */
    private static final Set<Block> PROTECTED_BLOCKS = new HashSet<>();

    private MobBreakProtection() {}

    public static boolean isProtected(BlockState state) {
        // Example: any state of LAB_DOOR5_PROXY returns true after init and false before it.
        return PROTECTED_BLOCKS.contains(state.m_60734_());
    }

    /**
     * Each get() resolves a ModBlocks entry, so the blocks must already be available when this
     * runs. Some doors list only their base block, with no proxy entry next to it.
     */
    public static void init() {
        PROTECTED_BLOCKS.add(ModBlocks.RAMP.get());
        PROTECTED_BLOCKS.add(ModBlocks.RAMP_PROXY.get());
        PROTECTED_BLOCKS.add(ModBlocks.SLIDING_SECURITY_DOOR.get());
        PROTECTED_BLOCKS.add(ModBlocks.SLIDING_SECURITY_DOOR_PROXY.get());
        PROTECTED_BLOCKS.add(ModBlocks.G3_DOOR_3X3.get());
        PROTECTED_BLOCKS.add(ModBlocks.G3_DOOR_3X3_PROXY.get());
        PROTECTED_BLOCKS.add(ModBlocks.G3_DOOR_3X3_V2.get());
        PROTECTED_BLOCKS.add(ModBlocks.G3_DOOR_3X3_V2_PROXY.get());
        PROTECTED_BLOCKS.add(ModBlocks.FACTORY_DOOR1.get());
        PROTECTED_BLOCKS.add(ModBlocks.SECURITY_DOOR1.get());
        // One shared proxy block, so every door that uses it is covered by this single entry.
        PROTECTED_BLOCKS.add(ModBlocks.MULTIBLOCK_PROXY.get());
        PROTECTED_BLOCKS.add(ModBlocks.TECH_DOOR1.get());
        PROTECTED_BLOCKS.add(ModBlocks.TECH_DOOR1_PROXY.get());
        PROTECTED_BLOCKS.add(ModBlocks.TECH_DOOR_GLASS.get());
        PROTECTED_BLOCKS.add(ModBlocks.TECH_DOOR_GLASS_PROXY.get());
        PROTECTED_BLOCKS.add(ModBlocks.SILO_DOOR.get());
        PROTECTED_BLOCKS.add(ModBlocks.SILO_DOOR_PROXY.get());
        PROTECTED_BLOCKS.add(ModBlocks.PLASMA_DOOR.get());
        PROTECTED_BLOCKS.add(ModBlocks.PLASMA_DOOR_PROXY.get());
        PROTECTED_BLOCKS.add(ModBlocks.SHIP_DOOR.get());
        PROTECTED_BLOCKS.add(ModBlocks.SHIP_DOOR_PROXY.get());
        PROTECTED_BLOCKS.add(ModBlocks.ARK.get());
        PROTECTED_BLOCKS.add(ModBlocks.ELEVATOR_DOOR.get());
        PROTECTED_BLOCKS.add(ModBlocks.ELEVATOR_DOOR_PROXY.get());
        PROTECTED_BLOCKS.add(ModBlocks.LAB_DOOR1.get());
        PROTECTED_BLOCKS.add(ModBlocks.LAB_DOOR1_PROXY.get());
        PROTECTED_BLOCKS.add(ModBlocks.LAB_DOOR2.get());
        PROTECTED_BLOCKS.add(ModBlocks.LAB_DOOR2_PROXY.get());
        PROTECTED_BLOCKS.add(ModBlocks.LAB_DOOR3.get());
        PROTECTED_BLOCKS.add(ModBlocks.LAB_DOOR3_PROXY.get());
        PROTECTED_BLOCKS.add(ModBlocks.LAB_DOOR4.get());
        PROTECTED_BLOCKS.add(ModBlocks.LAB_DOOR4_PROXY.get());
        PROTECTED_BLOCKS.add(ModBlocks.LAB_DOOR5.get());
        PROTECTED_BLOCKS.add(ModBlocks.LAB_DOOR5_PROXY.get());
        PROTECTED_BLOCKS.add(ModBlocks.LAB_DOOR6.get());
        PROTECTED_BLOCKS.add(ModBlocks.LAB_DOOR6_PROXY.get());
        PROTECTED_BLOCKS.add(ModBlocks.IRON_DOOR_1.get());
        PROTECTED_BLOCKS.add(ModBlocks.IRON_DOOR_2.get());
        PROTECTED_BLOCKS.add(ModBlocks.IRON_DOOR_3.get());
        PROTECTED_BLOCKS.add(ModBlocks.IRON_DOOR_4.get());
        PROTECTED_BLOCKS.add(ModBlocks.IRON_TRAPDOOR_1.get());
        PROTECTED_BLOCKS.add(ModBlocks.IRON_TRAPDOOR_2.get());
        PROTECTED_BLOCKS.add(ModBlocks.SIMPLE_DOOR_1.get());
        PROTECTED_BLOCKS.add(ModBlocks.SIMPLE_DOOR_2.get());
        PROTECTED_BLOCKS.add(ModBlocks.SIMPLE_DOOR_3.get());
        PROTECTED_BLOCKS.add(ModBlocks.SIMPLE_DOOR_4.get());
        PROTECTED_BLOCKS.add(ModBlocks.SIMPLE_DOOR_5.get());
    }
}
