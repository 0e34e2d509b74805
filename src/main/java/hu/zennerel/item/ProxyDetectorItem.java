/*
 * Makes a tool item that scans a box around the player for door proxy blocks whose controller can
 * no longer be found. Every use runs the scan. Where m_5776_ is false, a sneaking player has every
 * found position removed and is told the count. Where m_5776_ is true, the found positions replace
 * the highlight map for 200 ticks and a count is shown. A proxy is recognised by its block class
 * or, for the generic MultiblockProxyBlock, by the type string on its block entity, and it is then
 * routed to the matching manager's findController.
 */
package hu.zennerel.item;

import hu.zennerel.block.ElevatorDoorProxyBlock;
import hu.zennerel.block.G3Door3x3ProxyBlock;
import hu.zennerel.block.G3Door3x3V2ProxyBlock;
import hu.zennerel.block.LabDoor1ProxyBlock;
import hu.zennerel.block.LabDoor2ProxyBlock;
import hu.zennerel.block.LabDoor3ProxyBlock;
import hu.zennerel.block.LabDoor4ProxyBlock;
import hu.zennerel.block.LabDoor5ProxyBlock;
import hu.zennerel.block.LabDoor6ProxyBlock;
import hu.zennerel.block.MultiblockProxyBlock;
import hu.zennerel.block.PlasmaDoorProxyBlock;
import hu.zennerel.block.ShipDoorProxyBlock;
import hu.zennerel.block.SiloDoorProxyBlock;
import hu.zennerel.block.SlidingSecurityDoorProxyBlock;
import hu.zennerel.block.TechDoor1ProxyBlock;
import hu.zennerel.block.TechDoorGlassProxyBlock;
import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.util.ArchDoorManager;
import hu.zennerel.util.ArkDoorManager;
import hu.zennerel.util.BigODoorManager;
import hu.zennerel.util.ElevatorDoorManager;
import hu.zennerel.util.FactoryDoor1Manager;
import hu.zennerel.util.G3Door3x3Manager;
import hu.zennerel.util.G3Door3x3V2Manager;
import hu.zennerel.util.IrisDoorManager;
import hu.zennerel.util.LabDoor1Manager;
import hu.zennerel.util.LabDoor2Manager;
import hu.zennerel.util.LabDoor3Manager;
import hu.zennerel.util.LabDoor4Manager;
import hu.zennerel.util.LabDoor5Manager;
import hu.zennerel.util.LabDoor6Manager;
import hu.zennerel.util.PlasmaDoorManager;
import hu.zennerel.util.SecurityDoor1Manager;
import hu.zennerel.util.SecurityDoor2Manager;
import hu.zennerel.util.SecurityDoor3Manager;
import hu.zennerel.util.ShipDoorManager;
import hu.zennerel.util.SiloDoorManager;
import hu.zennerel.util.SlidingSecurityDoorManager;
import hu.zennerel.util.TechDoor1Manager;
import hu.zennerel.util.TechDoorGlassManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ProxyDetectorItem extends Item {

    /**
     * These are half-sizes of the scan box, so each use checks 49 × 25 × 49 = 60025 positions.
     */
    private static final int HORIZONTAL_RADIUS = 24;
    private static final int VERTICAL_RADIUS = 12;
    private static final int ORPHAN_PROXY_HIGHLIGHT_TICKS = 200;
    /**
     * Maps each orphan position to the game time at which its highlight ends. The map is static
     * and tied to one level through highlightLevel.
     */
    private static final Map<BlockPos, Long> ORPHAN_PROXY_HIGHLIGHTS = new HashMap<>();
    private static WeakReference<Level> highlightLevel = new WeakReference<>(null);

    public ProxyDetectorItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The scan runs before any branching, so each side computes its result from its own view
        // of the level.
        List<BlockPos> orphaned = findOrphanedProxies(level, player.m_20183_(), HORIZONTAL_RADIUS,
                VERTICAL_RADIUS);

        // Removal happens only when m_5776_ is false and the player is sneaking. Any other use on
        // that side falls through without a message.
        if (!level.m_5776_() && player.m_6144_()) {
            int removed = 0;
            for (BlockPos pos : orphaned) {
                // Only positions where m_7471_ returns true are counted, so a failed removal
                // lowers the reported number.
                if (level.m_7471_(pos, false)) {
                    removed++;
                }
            }
            player.m_5661_(removed == 0
                    ? Component.m_237113_("No orphan proxy blocks removed.")
                    : Component.m_237113_("Removed " + removed + " orphan proxy block(s)."), true);
            return InteractionResultHolder.m_19092_(stack, false);
        }

        if (level.m_5776_()) {
            showOrphanProxyHighlights(level, orphaned);
            player.m_5661_(orphaned.isEmpty()
                    ? Component.m_237113_("No orphan proxy blocks found.")
                    : Component.m_237113_("Found " + orphaned.size() + " orphan proxy block(s)."), true);
        }
        // A non-sneaking use where m_5776_ is false ends here, with no message and the false flag.
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents,
            TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.m_237113_("Right click: highlight orphan proxy blocks"));
        tooltipComponents.add(Component.m_237113_("Shift + Right click: remove orphan proxy blocks"));
    }

    public static Map<BlockPos, Long> getOrphanProxyHighlights(Level level) {
        if (highlightLevel.get() != level) {
            ORPHAN_PROXY_HIGHLIGHTS.clear();
            highlightLevel = new WeakReference<>(level);
        }
        return ORPHAN_PROXY_HIGHLIGHTS;
    }

    private static void showOrphanProxyHighlights(Level level, List<BlockPos> positions) {
        // This call is made for its side effect of pointing highlightLevel at this level. The map
        // is then cleared anyway, so only the newest scan is highlighted.
        getOrphanProxyHighlights(level);
        // Every entry shares one end time. For example, a game time of 5000 gives 5200.
        long expireAt = level.m_46467_() + ORPHAN_PROXY_HIGHLIGHT_TICKS;
        ORPHAN_PROXY_HIGHLIGHTS.clear();
        for (BlockPos pos : positions) {
            ORPHAN_PROXY_HIGHLIGHTS.put(pos.m_7949_(), expireAt);
        }
    }

    public static List<BlockPos> findOrphanedProxies(Level level, BlockPos center, int horizontalRadius,
            int verticalRadius) {
        List<BlockPos> orphaned = new ArrayList<>();
        // The bounds are inclusive, so a radius of 24 covers offsets from -24 to 24.
        for (int x = -horizontalRadius; x <= horizontalRadius; x++) {
            for (int y = -verticalRadius; y <= verticalRadius; y++) {
                for (int z = -horizontalRadius; z <= horizontalRadius; z++) {
                    BlockPos pos = center.m_7918_(x, y, z);
                    // Positions where m_151570_ is true or m_46805_ is false are skipped before
                    // the block state is read.
                    if (level.m_151570_(pos) || !level.m_46805_(pos)) {
                        continue;
                    }

                    BlockState state = level.m_8055_(pos);
                    if (!isProxy(state)) {
                        continue;
                    }

                    // Only judge proxies whose controller area is loaded
                    if (level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy) {
                        if (!level.m_46805_(proxy.getControllerPos())) {
                            continue;
                        }
                    } else if (!level.m_46832_(pos.m_7918_(-16, 0, -16), pos.m_7918_(16, 0, 16))) {
                        continue;
                    }

                    // A null controller marks the proxy as orphaned, and the position passed
                    // through m_7949_ is what gets collected and removed.
                    if (findController(level, pos, state) == null) {
                        orphaned.add(pos.m_7949_());
                    }
                }
            }
        }
        return orphaned;
    }

    /**
     * There are 16 block classes here, and the list must match findController. A class listed here
     * but not there always gets a null controller and so is always treated as an orphan.
     */
    private static boolean isProxy(BlockState state) {
        return state.m_60734_() instanceof LabDoor1ProxyBlock
                || state.m_60734_() instanceof LabDoor2ProxyBlock
                || state.m_60734_() instanceof LabDoor3ProxyBlock
                || state.m_60734_() instanceof LabDoor4ProxyBlock
                || state.m_60734_() instanceof LabDoor5ProxyBlock
                || state.m_60734_() instanceof LabDoor6ProxyBlock
                || state.m_60734_() instanceof ElevatorDoorProxyBlock
                || state.m_60734_() instanceof MultiblockProxyBlock
                || state.m_60734_() instanceof SlidingSecurityDoorProxyBlock
                || state.m_60734_() instanceof G3Door3x3ProxyBlock
                || state.m_60734_() instanceof G3Door3x3V2ProxyBlock
                || state.m_60734_() instanceof SiloDoorProxyBlock
                || state.m_60734_() instanceof PlasmaDoorProxyBlock
                || state.m_60734_() instanceof ShipDoorProxyBlock
                || state.m_60734_() instanceof TechDoor1ProxyBlock
                || state.m_60734_() instanceof TechDoorGlassProxyBlock;
    }

    /**
     * Classes are tested in order and the first match decides. A state matching none returns null.
     */
    private static BlockPos findController(Level level, BlockPos pos, BlockState state) {
        if (state.m_60734_() instanceof LabDoor1ProxyBlock) {
            return LabDoor1Manager.findController(level, pos);
        }
        if (state.m_60734_() instanceof LabDoor2ProxyBlock) {
            return LabDoor2Manager.findController(level, pos);
        }
        if (state.m_60734_() instanceof LabDoor3ProxyBlock) {
            return LabDoor3Manager.findController(level, pos);
        }
        if (state.m_60734_() instanceof LabDoor4ProxyBlock) {
            return LabDoor4Manager.findController(level, pos);
        }
        if (state.m_60734_() instanceof LabDoor5ProxyBlock) {
            return LabDoor5Manager.findController(level, pos);
        }
        if (state.m_60734_() instanceof LabDoor6ProxyBlock) {
            return LabDoor6Manager.findController(level, pos);
        }
        if (state.m_60734_() instanceof ElevatorDoorProxyBlock) {
            return ElevatorDoorManager.findController(level, pos);
        }
        if (state.m_60734_() instanceof MultiblockProxyBlock) {
            return findMultiblockController(level, pos);
        }
        if (state.m_60734_() instanceof SlidingSecurityDoorProxyBlock) {
            return SlidingSecurityDoorManager.findController(level, pos);
        }
        if (state.m_60734_() instanceof G3Door3x3ProxyBlock) {
            return G3Door3x3Manager.findController(level, pos);
        }
        if (state.m_60734_() instanceof G3Door3x3V2ProxyBlock) {
            return G3Door3x3V2Manager.findController(level, pos);
        }
        if (state.m_60734_() instanceof SiloDoorProxyBlock) {
            return SiloDoorManager.findController(level, pos);
        }
        if (state.m_60734_() instanceof PlasmaDoorProxyBlock) {
            return PlasmaDoorManager.findController(level, pos);
        }
        if (state.m_60734_() instanceof ShipDoorProxyBlock) {
            return ShipDoorManager.findController(level, pos);
        }
        if (state.m_60734_() instanceof TechDoor1ProxyBlock) {
            return TechDoor1Manager.findController(level, pos);
        }
        if (state.m_60734_() instanceof TechDoorGlassProxyBlock) {
            return TechDoorGlassManager.findController(level, pos);
        }

        return null;
    }

    /**
     * A MultiblockProxyBlock without its block entity returns null and so counts as an orphan.
     * Otherwise the type strings are tested in order and the first match picks the manager.
     */
    private static BlockPos findMultiblockController(Level level, BlockPos pos) {
        if (!(level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy)) {
            return null;
        }
        if (proxy.isType("security_door2")) {
            return SecurityDoor2Manager.findController(level, pos);
        }
        if (proxy.isType("securitydoor3")) {
            return SecurityDoor3Manager.findController(level, pos);
        }
        if (proxy.isType("iris")) {
            return IrisDoorManager.findController(level, pos);
        }
        if (proxy.isType("arch_door")) {
            return ArchDoorManager.findController(level, pos);
        }
        if (proxy.isType("bigo")) {
            return BigODoorManager.findController(level, pos);
        }
        if (proxy.isType("elevator_door")) {
            return ElevatorDoorManager.findController(level, pos);
        }
        if (proxy.isType("sliding_security_door")) {
            return SlidingSecurityDoorManager.findController(level, pos);
        }
        if (proxy.isType("plasma_door")) {
            return PlasmaDoorManager.findController(level, pos);
        }
        if (proxy.isType("g3_door_3x3")) {
            return G3Door3x3Manager.findController(level, pos);
        }
        if (proxy.isType("g3_door_3x3_v2")) {
            return G3Door3x3V2Manager.findController(level, pos);
        }
        if (proxy.isType("factory_door1")) {
            return FactoryDoor1Manager.findController(level, pos);
        }
        if (proxy.isType("security_door1")) {
            return SecurityDoor1Manager.findController(level, pos);
        }
        if (proxy.isType("silo_door")) {
            return SiloDoorManager.findController(level, pos);
        }
        if (proxy.isType("tech_door1")) {
            return TechDoor1Manager.findController(level, pos);
        }
        if (proxy.isType("tech_door_glass")) {
            return TechDoorGlassManager.findController(level, pos);
        }
        // Two type strings each lead to ShipDoorManager, and likewise two lead to ArkDoorManager
        // below.
        if (proxy.isType("ship_door_open_collision") || proxy.isType("ship_door_collision")) {
            return ShipDoorManager.findController(level, pos);
        }
        if (proxy.isType("ark") || proxy.isType("ark_open_control")) {
            return ArkDoorManager.findController(level, pos);
        }
        if (proxy.isType("lab_door1")) {
            return LabDoor1Manager.findController(level, pos);
        }
        if (proxy.isType("lab_door2")) {
            return LabDoor2Manager.findController(level, pos);
        }
        if (proxy.isType("lab_door3")) {
            return LabDoor3Manager.findController(level, pos);
        }
        if (proxy.isType("lab_door4")) {
            return LabDoor4Manager.findController(level, pos);
        }
        if (proxy.isType("lab_door5")) {
            return LabDoor5Manager.findController(level, pos);
        }
        if (proxy.isType("lab_door6")) {
            return LabDoor6Manager.findController(level, pos);
        }

        // Unknown proxy types are treated as their own controller
        return pos;
    }
}
