/*
 * Toggles a BigO door's texture when a player uses one specific item on any part of the door,
 * acting through the controller's block entity. The server either toggles the texture and calls
 * m_41622_ on the stack with amount 1, or tells the player how long the cooldown has left. Once
 * the item matches and a controller with a door entity is found, both sides return true.
 */
package hu.zennerel.util;

import hu.zennerel.blockentity.BigODoorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Brush interaction that toggles a BigO door's texture. */
public final class BigOTextureBrush {
    private BigOTextureBrush() {
    }

    public static boolean tryApply(Level level, BlockPos clicked, Player player,
            InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!stack.m_150930_(Items.f_271356_))
            return false;
        BlockPos controller = BigODoorManager.findController(level, clicked);
        if (controller == null ||
                !(level.m_7702_(controller) instanceof BigODoorBlockEntity door))
            return false;
        // Failing these checks still returns true. The click is consumed without toggling, and
        // both the clicked and controller positions are checked.
        if (player.m_5833_() || !player.m_36326_() ||
                !level.m_7966_(player, clicked) ||
                !level.m_7966_(player, controller))
            return true;
        if (!level.m_5776_()) {
            if (door.tryToggleTexture(player.m_7500_())) {
                stack.m_41622_(1, player, user -> user.m_21190_(hand));
            } else {
                // Remaining ticks are rounded up to whole seconds: 21 ticks give (21 + 19) / 20 =
                // 2 seconds, and 20 ticks give 1.
                long seconds = (door.textureCooldownRemaining() + 19L) / 20L;
                player.m_5661_(
                        Component.m_237113_("You can change the texture again in " + seconds + " seconds."),
                        true);
            }
        }
        return true;
    }
}
