/*
 * Double-high block item whose only added behavior is a gray tooltip line stating the footprint,
 * built from the width and height passed to the constructor; everything else is inherited. The
 * parent's tooltip entries are added first, so this line comes after them.
 */
package hu.zennerel.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public class SizedDoubleHighBlockItem extends DoubleHighBlockItem {
    private final int width;
    private final int height;

    public SizedDoubleHighBlockItem(Block block, Item.Properties properties, int width, int height) {
        super(block, properties);
        this.width = width;
        this.height = height;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        super.m_7373_(stack, level, tooltipComponents, isAdvanced);
        // For width 1 and height 2, the line reads "Required space: 1x2 blocks".
        tooltipComponents.add(Component.m_237113_("Required space: " + width + "x" + height + " blocks")
                .m_130940_(ChatFormatting.GRAY));
    }
}
