/*
 * Makes a placeable block item that can also remember one door controller position in its stack
 * tag. Using it on a block asks DoorControllerLinkHandler for a controller position from the
 * clicked block. If one comes back, its coordinates and the level's dimension string are written
 * under "LinkedDoor", the player gets a status line, and when m_5776_ is true the position is
 * queued for a 100-tick highlight. A sneaking use clears the link, and the tooltip reads it back.
 * Highlights live in one static map that is tied to a single level through a weak reference, so
 * changing level empties it.
 */
package hu.zennerel.item;

import hu.zennerel.util.DoorControllerLinkHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public class DoorControllerItem extends BlockItem {

    /**
     * The X, Y and Z keys sit inside the nested "LinkedDoor" compound, and setLinkedDoor adds the
     * "Dimension" key there as a literal.
     */
    private static final String TAG_LINKED = "LinkedDoor";
    private static final String TAG_X = "X";
    private static final String TAG_Y = "Y";
    private static final String TAG_Z = "Z";
    /**
     * Maps each highlighted position to the game time at which its highlight ends. It is static,
     * so every instance of the item shares it.
     */
    private static final Map<BlockPos, Long> LINKED_DOOR_HIGHLIGHTS = new HashMap<>();
    /**
     * Holds the level that the highlight map belongs to, compared by identity. Because the
     * reference is weak, the map does not keep an old level alive.
     */
    private static WeakReference<Level> highlightLevel = new WeakReference<>(null);

    public DoorControllerItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos clickedPos = context.m_8083_();

        // A null result means the clicked block gave no controller, so the normal BlockItem
        // handling runs and the item can place its block.
        BlockPos controllerPos = DoorControllerLinkHandler.findDoorController(level, clickedPos);
        if (controllerPos == null) {
            return super.m_6225_(context);
        }

        ItemStack stack = context.m_43722_();
        // Any previous link is replaced, because setLinkedDoor writes a fresh compound.
        setLinkedDoor(stack, controllerPos, level);

        Player player = context.m_43723_();
        // The context can carry no player, so the status message is sent only when a player is
        // present.
        if (player != null) {
            player.m_5661_(Component.m_237113_(
                    "Door Controller linked: X " + controllerPos.m_123341_()
                            + " Y " + controllerPos.m_123342_()
                            + " Z " + controllerPos.m_123343_()), true);
        }

        if (level.m_5776_()) {
            showLinkedDoorHighlight(level, controllerPos, 100);
        }

        // The m_5776_ flag is passed to m_19078_, so the returned result differs by side.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only a sneaking use clears the link. Any other use in air falls through to BlockItem.
        if (!player.m_6144_()) {
            return super.m_7203_(level, player, hand);
        }

        // This does nothing when the stack has no tag.
        clearLinkedDoor(stack);
        player.m_5661_(Component.m_237113_("Door Controller link cleared."), true);
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents,
            TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.m_237113_("Right click a door: link"));
        tooltipComponents.add(Component.m_237113_("Shift + right click air: clear link"));
        tooltipComponents.add(Component.m_237113_("Redstone pulse: open/close door"));
        tooltipComponents.add(Component.m_237113_("Max range: 50 blocks"));
        tooltipComponents.add(Component.m_237113_("One door supports max 4 controllers"));

        // Only the coordinates are shown here. The stored dimension is not checked or displayed.
        BlockPos linkedDoor = getLinkedDoor(stack);
        if (linkedDoor == null) {
            tooltipComponents.add(Component.m_237113_("Not linked"));
        } else {
            tooltipComponents.add(Component.m_237113_("Link: X " + linkedDoor.m_123341_() + " Y "
                    + linkedDoor.m_123342_() + " Z " + linkedDoor.m_123343_()));
        }
    }

    @Nullable
    public static BlockPos getLinkedDoor(ItemStack stack) {
        // A stack with no tag, or a tag without the link compound, counts as unlinked.
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(TAG_LINKED)) {
            return null;
        }

        CompoundTag linkTag = tag.m_128469_(TAG_LINKED);
        return new BlockPos(linkTag.m_128451_(TAG_X), linkTag.m_128451_(TAG_Y), linkTag.m_128451_(TAG_Z));
    }

    public static void setLinkedDoor(ItemStack stack, BlockPos pos, Level level) {
        CompoundTag linkTag = new CompoundTag();
        linkTag.m_128405_(TAG_X, pos.m_123341_());
        linkTag.m_128405_(TAG_Y, pos.m_123342_());
        linkTag.m_128405_(TAG_Z, pos.m_123343_());
        // The dimension is stored as the string form of the level's key location, which is the
        // same string that isLinkedDimension compares against.
        linkTag.m_128359_("Dimension", level.m_46472_().m_135782_().toString());

        // The whole compound goes under TAG_LINKED through m_41784_, unlike the nullable m_41783_
        // used for reads.
        stack.m_41784_().m_128365_(TAG_LINKED, linkTag);
    }

    /**
     * Returns false when the stack has no link. Otherwise it compares the stored "Dimension"
     * string with the current level's string.
     */
    public static boolean isLinkedDimension(ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(TAG_LINKED))
            return false;

        String dim = tag.m_128469_(TAG_LINKED).m_128461_("Dimension");
        return dim.equals(level.m_46472_().m_135782_().toString());
    }

    public static void clearLinkedDoor(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            tag.m_128473_(TAG_LINKED);
        }
    }

    public static void showLinkedDoorHighlight(Level level, BlockPos pos, int ticks) {
        // Highlighting the same position again replaces its end time. For example, a game time of
        // 1000 with 100 ticks stores 1100.
        getLinkedDoorHighlights(level).put(pos.m_7949_(), level.m_46467_() + ticks);
    }

    public static Map<BlockPos, Long> getLinkedDoorHighlights(Level level) {
        // The reference starts empty, so the first call with any level clears the map and records
        // that level. Any later level that differs by identity drops every existing highlight.
        if (highlightLevel.get() != level) {
            LINKED_DOOR_HIGHLIGHTS.clear();
            highlightLevel = new WeakReference<>(level);
        }
        return LINKED_DOOR_HIGHLIGHTS;
    }
}
