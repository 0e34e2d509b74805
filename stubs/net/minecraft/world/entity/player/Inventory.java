// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: the items a player carries (only the hands are used here).
package net.minecraft.world.entity.player;

public class Inventory {
    /**
     * Holds no items, unlike the game's inventory.
     */
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }
}
