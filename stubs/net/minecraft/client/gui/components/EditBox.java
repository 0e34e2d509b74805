// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: only the members this mod calls, worked out from its callers.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text field. The cursor always sits at the end of the text. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private int textColorUneditable = 0x707070;
    private boolean allSelected;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** Whether a border is drawn. */
    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    /** Text colour. */
    public void m_94202_(int color) {
        this.textColor = color;
    }

    /** Text colour while not editable. */
    public void m_94205_(int color) {
        this.textColorUneditable = color;
    }

    /** Maximum length; longer text is cut. */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) changeValue(value.substring(0, maxLength));
    }

    /** Only text the filter accepts can be set or typed. */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** Called with the new text after every change. */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** Sets the text when the filter accepts it, cut to the maximum length. */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        changeValue(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    public String m_94155_() {
        return value;
    }

    /** Selects the whole text, so the next typed text replaces it. */
    public void selectAll() {
        allSelected = true;
    }

    /**
     * Types the text at the cursor (replacing the selection), cut to fit the maximum length; the
     * result is dropped when the filter rejects it.
     */
    public void insertText(String text) {
        String kept = allSelected ? "" : value;
        allSelected = false;
        String typed = text.substring(0, Math.min(text.length(), Math.max(0, maxLength - kept.length())));
        String result = kept + typed;
        if (filter.test(result)) changeValue(result);
    }

    private void changeValue(String text) {
        value = text;
        if (responder != null) responder.accept(text);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // One border fill and the text only; Minecraft also draws the cursor and the selection
        // highlight.
        if (bordered) graphics.m_280509_(m_252754_() - 1, m_252907_() - 1, m_252754_() + m_5711_() + 1, m_252907_() + m_93694_() + 1, 0xFFA0A0A0);
        graphics.m_280056_(font, value, m_252754_() + 4, m_252907_() + (m_93694_() - 8) / 2, f_93623_ ? textColor : textColorUneditable, true);
    }
}
