// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: only the members this mod calls, worked out from its callers.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Nothing is drawn: the texts drawn are kept in order and the fills are counted. */
public class GuiGraphics {
    private final List<String> texts = new ArrayList<>();
    private int fills;

    /** Fills the rectangle x1..x2, y1..y2 with the ARGB colour. */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        fills++;
    }

    /** Draws the text; returns the x just past it. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        texts.add(text);
        return x + font.m_92895_(text);
    }

    /** Draws the text; returns the x just past it. */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return m_280056_(font, text.getString(), x, y, color, dropShadow);
    }

    /** Draws the text centred on centerX. */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        String string = text.getString();
        m_280056_(font, string, centerX - font.m_92895_(string) / 2, y, color, true);
    }

    /** The texts drawn so far, in order. */
    public List<String> texts() {
        return List.copyOf(texts);
    }

    /** How many rectangles were filled. */
    public int fills() {
        return fills;
    }
}
