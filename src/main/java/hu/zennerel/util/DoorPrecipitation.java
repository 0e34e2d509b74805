/*
 * Teaches precipitation logic which door states cover the ground. blocksRain applies a rule per
 * door type and returns false for any other block. motionBlocking wraps the vanilla heightmap
 * predicate with these rules, and also forces hatches in their open frame to let rain through.
 * refreshLoadedChunk rescans a chunk already in memory and raises or updates its MOTION_BLOCKING
 * heights where door blocks sit, so rain stops or falls through after load. The proxy checks read
 * the main block's property constants, so proxy states must carry those same properties.
 */
package hu.zennerel.util;

import hu.zennerel.block.HatchDoor1Block;
import hu.zennerel.block.HatchDoor2Block;
import hu.zennerel.block.HatchDoor2ProxyBlock;
import hu.zennerel.block.HatchDoor3Block;
import hu.zennerel.block.HatchDoor3ProxyBlock;
import hu.zennerel.block.HatchDoor4Block;
import hu.zennerel.block.RampBlock;
import hu.zennerel.block.RampProxyBlock;
import hu.zennerel.block.SecurityDoor3Block;
import hu.zennerel.block.SecurityDoor3ProxyBlock;

import java.util.function.Predicate;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;

/** Makes animated doors behave like opaque covers for precipitation. */
public final class DoorPrecipitation {
    private DoorPrecipitation() {}

    /**
     * Main security doors qualify only when their mount direction's axis passes the m_122479_
     * check and ANIMATION is 0. Their proxies carry a precomputed RAIN_BLOCKING flag. Raised parts
     * of the second and third hatch types never block rain.
     */
    public static boolean blocksRain(BlockState state) {
        Block block = state.m_60734_();
        if (block instanceof RampBlock || block instanceof RampProxyBlock) return blocksRampRain(state);
        if (block instanceof SecurityDoor3Block) {
            return SecurityDoor3Block.getMountDirection(state).m_122434_().m_122479_()
                    && state.m_61143_(SecurityDoor3Block.ANIMATION) == 0;
        }
        if (block instanceof SecurityDoor3ProxyBlock) {
            return state.m_61143_(SecurityDoor3ProxyBlock.RAIN_BLOCKING);
        }
        if (block instanceof HatchDoor1Block) {
            return closedHorizontal(state, HatchDoor1Block.WALL, HatchDoor1Block.ANIMATION);
        }
        if (block instanceof HatchDoor2Block || block instanceof HatchDoor2ProxyBlock) {
            return closedHorizontal(state, HatchDoor2Block.WALL, HatchDoor2Block.ANIMATION)
                    && !HatchDoor2ProxyBlock.isRaisedPart(state);
        }
        if (block instanceof HatchDoor3Block || block instanceof HatchDoor3ProxyBlock) {
            return closedHorizontal(state, HatchDoor3Block.WALL, HatchDoor3Block.ANIMATION)
                    && !HatchDoor3ProxyBlock.isRaisedPart(state);
        }
        if (block instanceof HatchDoor4Block) {
            return closedHorizontal(state, HatchDoor4Block.WALL, HatchDoor4Block.ANIMATION);
        }
        return false;
    }

    /**
     * Covers only when WALL is false and the animation value is 0.
     */
    private static boolean closedHorizontal(BlockState state, BooleanProperty wall,
                                              IntegerProperty animation) {
        return !state.m_61143_(wall) && state.m_61143_(animation) == 0;
    }

    /**
     * Main ramp blocks use ANIMATION 0, while ramp proxies carry a LIGHT_BLOCKING flag that is
     * reused for rain.
     */
    public static boolean blocksRampRain(BlockState state) {
        if (state.m_60734_() instanceof RampBlock) return state.m_61143_(RampBlock.ANIMATION) == 0;
        return state.m_60734_() instanceof RampProxyBlock && state.m_61143_(RampProxyBlock.LIGHT_BLOCKING);
    }

    /**
     * Only the second and third hatch types qualify, and only when they are not wall-mounted,
     * ANIMATION is exactly 2 and the fluid state is empty.
     */
    private static boolean openHatchPassesRain(BlockState state) {
        Block block = state.m_60734_();
        if (block instanceof HatchDoor2Block || block instanceof HatchDoor2ProxyBlock) {
            return !state.m_61143_(HatchDoor2Block.WALL)
                    && state.m_61143_(HatchDoor2Block.ANIMATION) == 2
                    && state.m_60819_().m_76178_();
        }
        if (block instanceof HatchDoor3Block || block instanceof HatchDoor3ProxyBlock) {
            return !state.m_61143_(HatchDoor3Block.WALL)
                    && state.m_61143_(HatchDoor3Block.ANIMATION) == 2
                    && state.m_60819_().m_76178_();
        }
        return false;
    }

    public static Predicate<BlockState> motionBlocking(Predicate<BlockState> vanilla) {
        // The open-hatch test wins over vanilla. Otherwise a door rule or the vanilla predicate is
        // enough, so a closed first-type hatch blocks whatever vanilla says.
        return state -> !openHatchPassesRain(state) && (blocksRain(state) || vanilla.test(state));
    }

    public static void refreshLoadedChunk(LevelChunk chunk) {
        Heightmap.Types type = Heightmap.Types.MOTION_BLOCKING;
        // A chunk without this heightmap is left as it is.
        if (!chunk.m_187658_(type)) return;
        Heightmap heightmap = chunk.m_6005_(type);
        boolean changed = false;
        LevelChunkSection[] sections = chunk.m_7103_();
        for (int index = sections.length - 1; index >= 0; index--) {
            LevelChunkSection section = sections[index];
            // Skips sections that the palette check shows hold no relevant door state.
            if (!section.m_63002_(state -> blocksRain(state) || openHatchPassesRain(state))) continue;
            // Example: a minimum height of -64 and section index 5 give a base of -64 + 80 = 16.
            int baseY = chunk.m_141937_() + index * 16;
            for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                int currentTop = heightmap.m_158368_(x, z);
                // Scans downward only while at or above the column's current top, since lower
                // blocks cannot change it.
                for (int y = 15; y >= 0 && baseY + y >= currentTop; y--) {
                    BlockState state = section.m_62982_(x, y, z);
                    // An open hatch is applied only at exactly the current top, where updating can
                    // lower the height. The first hit ends the column.
                    if (blocksRain(state) || (baseY + y == currentTop && openHatchPassesRain(state))) {
                        changed |= heightmap.m_64249_(x, baseY + y, z, state);
                        break;
                    }
                }
            }
        }
        // On a non-client level a changed heightmap flags the chunk as unsaved, so the new heights
        // are written out.
        if (changed && !chunk.m_62953_().m_5776_()) chunk.m_8092_(true);
    }
}
