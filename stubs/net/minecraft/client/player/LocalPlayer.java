// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the player of this client, moved by this client.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    @Override
    public boolean m_6109_() {
        return true;
    }

    /** The client moves its own player; nothing else ticks here (the host fires the player tick events). */
    @Override
    public void m_8119_() {
    }
}
