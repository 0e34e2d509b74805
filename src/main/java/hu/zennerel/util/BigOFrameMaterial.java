/*
 * Lets a player retexture a BigO door's frame by using a block item on one of its frame cells, or
 * put it back with the clear gesture, which stores an empty id and reports the texture as
 * restored. tryApply checks the held item, that the clicked block is the door block or a "bigo"
 * proxy, that BigOFrameGeometry counts the clicked cell as frame for the controller's facing, and
 * the player checks. Only then does it act. decode decides whether a block id may be used, and the
 * controller's BigODoorBlockEntity stores the accepted id.
 */
package hu.zennerel.util;

import hu.zennerel.block.BigODoorBlock;
import hu.zennerel.blockentity.BigODoorBlockEntity;
import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Frame texture editing for BigO doors; changes are applied on the server only. */
public final class BigOFrameMaterial {
    private BigOFrameMaterial() {
    }

    /** Returns the default state of a full-cube model block, or null. */
    public static BlockState decode(String id) {
        // Ids that fail to parse or are not in the block registry give null, so callers only need
        // a null check.
        ResourceLocation resource = ResourceLocation.m_135820_(id);
        if (resource == null || !BuiltInRegistries.f_256975_.m_7804_(resource))
            return null;
        BlockState state = BuiltInRegistries.f_256975_.m_7745_(resource).m_49966_();
        // The default state must pass all three checks, and its render shape must be MODEL.
        // Anything else gives null, which tryApply reports as not a full block.
        return !state.m_60795_() && state.m_60799_() == RenderShape.MODEL
                && state.m_60838_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_) ? state : null;
    }

    /**
     * Returns true once the click is claimed, on both sides, even when the server then rejects the
     * chosen block. False means every early check failed and the click was not handled here.
     */
    public static boolean tryApply(Level level, BlockPos clicked, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        boolean clear = player.m_6144_() && held.m_41619_();
        if (!clear && !(held.m_41720_() instanceof BlockItem))
            return false;
        if (!level.m_8055_(clicked).m_60713_(ModBlocks.BIGO.get())
                && !(level.m_7702_(clicked) instanceof MultiblockProxyBlockEntity proxy && proxy.isType("bigo")))
            return false;
        // clicked.m_121996_(controller) gives the clicked position relative to the controller.
        // That offset is what the frame-cell test checks against the door's facing.
        BlockPos controller = BigODoorManager.findController(level, clicked);
        if (controller == null || !BigOFrameGeometry.isFrameCell(
                level.m_8055_(controller).m_61143_(BigODoorBlock.FACING), clicked.m_121996_(controller)))
            return false;
        if (!(level.m_7702_(controller) instanceof BigODoorBlockEntity door))
            return false;
        if (player.m_5833_() || !player.m_36326_() || !level.m_7966_(player, controller))
            return false;
        // The id comes from the registry key of the item's block, so decode below still enforces
        // the full-block rule before anything is stored.
        String id = clear ? ""
                : BuiltInRegistries.f_256975_.m_7981_(((BlockItem) held.m_41720_()).m_40614_()).toString();
        // Only the server stores the material and messages the player. The client still returns
        // true, so both sides treat the click as used.
        if (!level.m_5776_()) {
            if (clear || decode(id) != null) {
                door.setFrameMaterial(id);
                player.m_5661_(
                        Component.m_237113_(clear ? "BigO frame texture restored."
                                : "BigO frame texture updated."),
                        true);
            } else {
                player.m_5661_(Component.m_237113_("Use a full block to change the frame texture."),
                        true);
            }
        }
        return true;
    }
}
