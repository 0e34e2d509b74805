// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: only the members this mod calls, worked out from its callers.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** A screen showing a menu, centred in an image of f_97726_ x f_97727_ pixels. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /** Image width. */
    protected int f_97726_ = 176;
    /** Image height. */
    protected int f_97727_ = 166;
    /** Y of the player inventory label. */
    protected int f_97731_;
    /** The client-side menu. */
    protected final T f_97732_;
    /** Left edge of the image. */
    protected int f_97735_;
    /** Top edge of the image. */
    protected int f_97736_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_97731_ = this.f_97727_ - 94;
    }

    /** Centres the image on the screen. */
    @Override
    protected void m_7856_() {
        this.f_97735_ = (this.width - this.f_97726_) / 2;
        this.f_97736_ = (this.height - this.f_97727_) / 2;
    }

    /** Runs once per client tick. */
    protected void m_181908_() {
    }

    @Override
    public void tick() {
        m_181908_();
    }

    /** Draws the background, the widgets, then the labels. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280003_(graphics, mouseX, mouseY);
    }

    /** Draws the background. */
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** Draws the labels: the title. */
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(this.f_96547_, this.f_96539_, 8, 6, 0x404040, false);
    }

    /** Draws the tooltip of the hovered slot: none, without a mouse. */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
    }
}
