// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode: only the members this mod calls, worked out from its callers.
package net.minecraft.client.multiplayer;

import java.util.function.BiConsumer;

/** The client's side of player actions that go to the server. */
public class MultiPlayerGameMode {
    private BiConsumer<Integer, Integer> buttonClicks = (containerId, buttonId) -> { };

    /**
     * Sends a menu button click (container id, button id) to the server; the host's handler stands
     * in for the packet and the server's handling of it.
     */
    public void m_105208_(int containerId, int buttonId) {
        buttonClicks.accept(containerId, buttonId);
    }

    /** Where menu button clicks go (set by the host). */
    public void setButtonHandler(BiConsumer<Integer, Integer> handler) {
        this.buttonClicks = handler;
    }
}
