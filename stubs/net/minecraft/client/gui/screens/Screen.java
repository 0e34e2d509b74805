// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: only the members this mod calls, worked out from its callers.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/** A GUI screen with its widgets. */
public class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    protected int width;
    protected int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Lays the screen out for the client and GUI size: clears the widgets and runs m_7856_. */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        m_7856_();
    }

    /** Builds the widgets. */
    protected void m_7856_() {
    }

    /** Adds a widget that is drawn and takes input. */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** Renders the widgets. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) {
            widget.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Darkens the world behind the screen. */
    public void m_280273_(GuiGraphics graphics) {
        // One flat fill here; Minecraft draws a gradient over a level and a textured background
        // without one.
        graphics.m_280509_(0, 0, width, height, 0xC0101010);
    }

    /** Closes the screen. */
    public void m_7379_() {
        f_96541_.setScreen(null);
    }

    /** Runs once per client tick while the screen is open. */
    public void tick() {
    }

    public Component title() {
        return f_96539_;
    }

    /** The widgets, in the order they were added. */
    public List<AbstractWidget> widgets() {
        return List.copyOf(widgets);
    }
}
