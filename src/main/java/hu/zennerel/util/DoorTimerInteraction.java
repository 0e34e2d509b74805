/*
 * Opens the auto-close timer menu when a sneaking player uses the matching item. A clicked Door
 * Controller points to its linked door, and any other block resolves through
 * DoorControllerLinkHandler. The target must be a loaded TimedDoorBlockEntity, or the click falls
 * through. On the server a throwaway menu checks validity first, so the player either gets the
 * menu or an explanatory message.
 */
package hu.zennerel.util;

import hu.zennerel.blockentity.DoorControllerBlockEntity;
import hu.zennerel.blockentity.TimedDoorBlockEntity;
import hu.zennerel.menu.DoorTimerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Shared server-side routing for the auto-close timer menu. */
public final class DoorTimerInteraction {
    private DoorTimerInteraction() {}

    public static boolean open(Level level, BlockPos clicked, Player player, InteractionHand hand) {
        if (!player.m_6144_() || !player.m_21120_(hand).m_150930_(Items.f_42524_)) return false;

        // The controller, when present, is passed to the menu along with the clicked position.
        DoorControllerBlockEntity controller = level.m_7702_(clicked) instanceof DoorControllerBlockEntity value
                ? value : null;
        BlockPos main = controller == null ? DoorControllerLinkHandler.findDoorController(level, clicked)
                : controller.getLinkedDoorPos();
        // Returning false here leaves the click to other handlers.
        if (main == null || !level.m_46805_(main)
                || !(level.m_7702_(main) instanceof TimedDoorBlockEntity door)) {
            return false;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            SimpleMenuProvider menu = new SimpleMenuProvider((id, inventory, owner) ->
                    new DoorTimerMenu(id, inventory, door, clicked, controller),
                    Component.m_237113_("Door auto-close"));
            // The id -1 instance is only used to run the validity check before the real menu is
            // built.
            DoorTimerMenu validation = new DoorTimerMenu(-1, player.m_150109_(), door, clicked, controller);
            if (validation.m_6875_(player)) {
                serverPlayer.m_5893_(menu);
            } else {
                // The message depends on whether the player clicked a controller or the door
                // itself.
                player.m_5661_(Component.m_237113_(controller == null
                                ? "Configure this door's timer through its linked Door Controller."
                                : "The linked door is unavailable or cannot be configured here."),
                        true);
            }
        }
        // Reached on both client and server, so the click counts as handled on both.
        return true;
    }
}
