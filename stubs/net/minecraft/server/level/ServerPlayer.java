// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: the server's player, which opens menus and handles the menu button clicks its client sends.
package net.minecraft.server.level;

import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class ServerPlayer extends Player {
    /** Where an opened menu is sent: the client that shows its screen. */
    public interface MenuListener {
        void menuOpened(ServerPlayer player, AbstractContainerMenu menu, Component title);

        void menuClosed(ServerPlayer player);
    }

    private MenuListener menuListener;
    private int containerCounter;

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    public void setMenuListener(MenuListener listener) {
        this.menuListener = listener;
    }

    public OptionalInt m_5893_(net.minecraft.world.MenuProvider provider) {
        if (f_36095_ != f_36096_) m_6915_();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        if (menu == null) return OptionalInt.empty();
        // Forge's PlayerContainerEvent.Open is not posted here, though the game posts it once the
        // menu opens.
        f_36095_ = menu;
        if (menuListener != null) menuListener.menuOpened(this, menu, provider.m_5446_());
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void m_6915_() {
        boolean open = f_36095_ != f_36096_;
        super.m_6915_();
        if (open && menuListener != null) menuListener.menuClosed(this);
    }

    /** A menu button click from the client, handled as the game does. */
    public void handleContainerButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = f_36095_;
        if (menu != f_36096_ && menu.f_38840_ == containerId && menu.m_6875_(this)) {
            // The game broadcasts the menu's changes after a click that returns true, but this
            // stub does not.
            menu.m_6366_(this, buttonId);
        }
    }

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        if (f_36095_ != f_36096_ && !f_36095_.m_6875_(this)) m_6915_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
