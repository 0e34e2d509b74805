// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget: only the members this mod calls, worked out from its callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A rectangle on a screen with a message. There is no mouse or keyboard focus in this stand-in. */
public abstract class AbstractWidget {
    /** Whether the widget accepts input. */
    public boolean f_93623_ = true;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private Component message;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int m_252754_() {
        return x;
    }

    public int m_252907_() {
        return y;
    }

    public int m_5711_() {
        return width;
    }

    public int m_93694_() {
        return height;
    }

    public Component m_6035_() {
        return message;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    /** Hovered by the mouse or focused: never, without a mouse or focus. */
    public boolean m_198029_() {
        return false;
    }

    /** Renders the widget. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Always draws here; Minecraft skips invisible widgets and updates hover from the mouse
        // position.
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    /** Draws the widget itself. */
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
