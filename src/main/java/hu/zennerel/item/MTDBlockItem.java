/*
 * Makes a 1-by-7 sized block item whose tooltip puts two grey translated lines, a full name and a
 * group limit of 20, ahead of the lines added by the parent.
 */
package hu.zennerel.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class MTDBlockItem extends SizedBlockItem {

    public MTDBlockItem(Block block, Item.Properties properties) {
        super(block, properties, 1, 7);
    }

    @Override
    public void m_7373_(ItemStack stack, Level context, List<Component> lines, TooltipFlag flags) {
        // The list size is saved before the parent adds its lines, so both inserts land in front
        // of them. For example, starting at 2 lines, the name goes to index 2 and the limit to
        // index 3, and the parent's lines move down behind them.
        int firstLine = lines.size();
        super.m_7373_(stack, context, lines, flags);
        lines.add(firstLine, Component.m_237115_(
                "tooltip.g3project_doors_reborn.securitydoor3.full_name").m_130940_(ChatFormatting.GRAY));
        lines.add(firstLine + 1, Component.m_237110_(
                "tooltip.g3project_doors_reborn.securitydoor3.group_limit", 20).m_130940_(ChatFormatting.GRAY));
    }
}
