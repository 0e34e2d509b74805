// Stand-in for Minecraft's net.minecraft.client.Minecraft: only the members this mod calls, worked out from its callers.
package net.minecraft.client;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.server.packs.resources.ResourceManager;

/** The client: its level, local player, renderers and open screen. Nothing is drawn. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** The level the client shows, or null. */
    public ClientLevel f_91073_;
    /** The local player, or null. */
    public LocalPlayer f_91074_;
    public final GameRenderer f_91063_ = new GameRenderer();
    public final MultiPlayerGameMode f_91072_ = new MultiPlayerGameMode();
    /** The GUI font. */
    public final Font font = new Font();

    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockColors blockColors = new BlockColors();
    /** Client resources come from the classpath: assets/namespace/path. */
    private final ResourceManager resourceManager = ResourceManager.classpath("assets");
    private Screen screen;

    private Minecraft() {
    }

    /** The client instance. */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    public BlockColors m_91298_() {
        return blockColors;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public void setLevel(ClientLevel level) {
        this.f_91073_ = level;
    }

    public void setPlayer(LocalPlayer player) {
        this.f_91074_ = player;
    }

    /** The open screen, or null. */
    public Screen screen() {
        return screen;
    }

    /** Opens the screen (laid out for a 427 x 240 GUI), or closes the open one with null. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        // The size is a fixed 427 by 240 here. Minecraft uses the window's scaled GUI size, tells
        // the old screen it was removed, and shows the title screen for null when no level is
        // loaded.
        if (screen != null) screen.init(this, 427, 240);
    }
}
