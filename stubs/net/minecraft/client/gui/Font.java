// Stand-in for Minecraft's net.minecraft.client.gui.Font: only the members this mod calls, worked out from its callers.
package net.minecraft.client.gui;

/** The GUI font. No glyphs are loaded: every character counts as 6 pixels (5 wide plus 1 spacing). */
public class Font {
    /** Width of the text in pixels. */
    public int m_92895_(String text) {
        return text.length() * 6;
    }
}
