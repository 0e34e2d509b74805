/*
 * Wraps a block item with a width and height footprint that it reports to the player as text. The
 * m_40576_ override passes the same context to the parent and keeps its result; only when that
 * result is FAIL and the placer is a ServerPlayer does it send a red message naming the required
 * space. The tooltip override appends the same dimensions in gray after the parent's lines.
 */
package hu.zennerel.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public class SizedBlockItem extends ItemNameBlockItem {
    /**
     * Width and height are used only to build text, never in a check; for example, width 2 and
     * height 3 display as 2x3.
     */
    private final int width;
    private final int height;

    public SizedBlockItem(Block block, Item.Properties properties, int width, int height) {
        super(block, properties);
        this.width = width;
        this.height = height;
    }

    @Override
    public InteractionResult m_40576_(BlockPlaceContext context) {
        InteractionResult result = super.m_40576_(context);
        // The instanceof pattern also rejects a null player, so a placer that is not a
        // ServerPlayer gets no message and the parent's result is returned unchanged.
        if (result == InteractionResult.FAIL && context.m_43723_() instanceof ServerPlayer player) {
            player.m_5661_(Component.m_237113_(
                    "Not enough free space to place this door. Required space: "
                            + width + "x" + height
                            + " blocks; keep the door's footprint clear."
            ).m_130940_(ChatFormatting.RED), true);
            player.f_36095_.m_182423_();
        }
        return result;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        super.m_7373_(stack, level, tooltipComponents, isAdvanced);
        tooltipComponents.add(Component.m_237113_("Required space: " + width + "x" + height + " blocks")
                .m_130940_(ChatFormatting.GRAY));
    }
}
