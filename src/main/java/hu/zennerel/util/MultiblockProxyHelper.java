/*
 * Places multiblock proxies and reads them back. place puts a proxy block at a position, then
 * gives its MultiblockProxyBlockEntity a type, the controller position and its offset from that
 * controller. isProxy and findStoredController check that stored type, and both use isBlock for
 * plain block comparisons.
 */
package hu.zennerel.util;

import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class MultiblockProxyHelper {

    private MultiblockProxyHelper() {
    }

    public static void place(Level level, BlockPos proxyPos, BlockPos controllerPos, String proxyType) {
        level.m_7731_(proxyPos, ModBlocks.MULTIBLOCK_PROXY.get().m_49966_(), 3);
        BlockEntity blockEntity = level.m_7702_(proxyPos);

        // If the position holds no MultiblockProxyBlockEntity afterwards, nothing is configured
        // and the m_7260_ call is skipped.
        if (blockEntity instanceof MultiblockProxyBlockEntity proxy) {
            // The offset is proxy minus controller on each axis; e.g. proxy (5,64,3) and
            // controller (4,64,5) give (1,0,-2).
            BlockPos offset = new BlockPos(
                    proxyPos.m_123341_() - controllerPos.m_123341_(),
                    proxyPos.m_123342_() - controllerPos.m_123342_(),
                    proxyPos.m_123343_() - controllerPos.m_123343_()
            );
            proxy.configure(proxyType, controllerPos, offset);
            Block block = level.m_8055_(proxyPos).m_60734_();
            level.m_7260_(proxyPos, block.m_49966_(), level.m_8055_(proxyPos), 2);
        }
    }

    public static boolean isProxy(BlockGetter level, BlockPos pos, String proxyType, Block legacyProxyBlock) {
        // A legacy block counts as a proxy of any type, so its block entity is not checked.
        if (isBlock(level, pos, legacyProxyBlock)) {
            return true;
        }

        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy && proxy.isType(proxyType);
    }

    public static BlockPos findStoredController(BlockGetter level, BlockPos proxyPos, String proxyType,
            Block controllerBlock) {
        // Returns null when no proxy of this type is here, or when the stored controller position
        // no longer holds controllerBlock.
        if (!(level.m_7702_(proxyPos) instanceof MultiblockProxyBlockEntity proxy) || !proxy.isType(proxyType)) {
            return null;
        }

        BlockPos controllerPos = proxy.getControllerPos();
        return isBlock(level, controllerPos, controllerBlock) ? controllerPos : null;
    }

    public static boolean isBlock(BlockGetter level, BlockPos pos, Block block) {
        BlockState state = level.m_8055_(pos);
        return state != null && state.m_60713_(block);
    }
}
