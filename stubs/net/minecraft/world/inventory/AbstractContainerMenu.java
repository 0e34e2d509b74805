// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: a menu with an id and data slots (no item slots are used here).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int f_38840_;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private int fullSyncs;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    public MenuType<?> m_6772_() {
        return menuType;
    }

    protected void m_38884_(ContainerData data) {
        dataSlots.add(data);
    }

    public int dataSlotCount() {
        int count = 0;
        for (ContainerData data : dataSlots) count += data.m_6499_();
        return count;
    }

    public int dataSlotValue(int index) {
        for (ContainerData data : dataSlots) {
            if (index < data.m_6499_()) return data.m_6413_(index);
            index -= data.m_6499_();
        }
        throw new IndexOutOfBoundsException("No data slot " + index);
    }

    /** Sets a data slot, as the client does when the server sends its value. */
    public void m_7511_(int index, int value) {
        for (ContainerData data : dataSlots) {
            if (index < data.m_6499_()) {
                data.m_8050_(index, value);
                return;
            }
            index -= data.m_6499_();
        }
        throw new IndexOutOfBoundsException("No data slot " + index);
    }

    public boolean m_6366_(Player player, int buttonId) {
        return false;
    }

    public abstract boolean m_6875_(Player player);

    public abstract ItemStack m_7648_(Player player, int index);

    /** Sends every slot to the client again (counted: the client copy syncs its data slots itself). */
    public void m_182423_() {
        // Only counts the call; the game's method sends all slots and data to the remote player.
        fullSyncs++;
    }

    public int fullSyncs() {
        return fullSyncs;
    }
}
