/*
 * Syncs a door auto-close timer between server and screen through a five-slot SimpleContainerData.
 * The full constructor works only when the door sits in a ServerLevel. It reads the newest
 * settings in the door's group from DoorAutoClose.members and seeds both the data slots and a
 * private draft. The two-argument constructor passes nulls, so its slots keep their zero defaults
 * and ready() stays false until values arrive. Each button press re-runs m_6875_ before it edits
 * the draft or commits it through DoorAutoClose.configure.
 */
package hu.zennerel.menu;

import hu.zennerel.blockentity.DoorControllerBlockEntity;
import hu.zennerel.blockentity.TimedDoorBlockEntity;
import hu.zennerel.registry.ModMenus;
import hu.zennerel.util.DoorAutoClose;
import hu.zennerel.util.DoorControllerLinkHandler;
import hu.zennerel.util.DoorControllerLinks;
import hu.zennerel.util.DoorTimerState;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

public final class DoorTimerMenu extends AbstractContainerMenu {
    /**
     * Slot layout: 0 is the seconds, 1 is the enabled flag as 1 or 0, 2 is the group member count,
     * 3 is 1 when opened through a controller, and 4 is 1 once the server has filled the others.
     */
    private final SimpleContainerData data = new SimpleContainerData(5);
    private final TimedDoorBlockEntity door;
    private final BlockPos anchor;
    private final DoorControllerBlockEntity controller;
    /**
     * Working copy that button presses edit. Nothing is applied until button 7 commits it, and the
     * data slots are written only in the constructor, so later edits live only in these two
     * fields.
     */
    private int draftSeconds;
    private boolean draftEnabled;

    public DoorTimerMenu(int id, Inventory inventory) {
        this(id, inventory, null, null, null);
    }

    public DoorTimerMenu(int id, Inventory inventory, TimedDoorBlockEntity door, BlockPos anchor,
            DoorControllerBlockEntity controller) {
        super((MenuType) ModMenus.DOOR_TIMER.get(), id);
        this.door = door;
        this.anchor = anchor == null ? null : anchor.m_7949_();
        this.controller = controller;
        // Without a server level the draft stays 0 and disabled, and every slot stays 0.
        if (door != null && door.m_58904_() instanceof ServerLevel level) {
            List<TimedDoorBlockEntity> group = DoorAutoClose.members(level, door);
            // The most recently revised member's settings win
            DoorTimerState settings = group.stream().max(Comparator.comparingLong(member ->
                            member.autoClose().revision())).orElse(door)
                    .autoClose();
            // The draft starts from the chosen member's settings, so typing digits appends to the
            // current value unless button 10 clears it first.
            draftSeconds = settings.seconds();
            draftEnabled = settings.enabled();
            data.m_8050_(0, draftSeconds);
            data.m_8050_(1, draftEnabled ? 1 : 0);
            data.m_8050_(2, group.size());
            data.m_8050_(3, controller == null ? 0 : 1);
            // Written last, after the other four, so a nonzero slot 4 means the rest hold server
            // values.
            data.m_8050_(4, 1);
        }
        // Registered on both constructor paths, so the client and server menus expose the same
        // five slots.
        m_38884_(data);
    }

    /**
     * Each getter reads one slot by index; the boolean getters treat any nonzero value as true.
     */
    public int seconds() { return data.m_6413_(0); }
    public boolean enabled() { return data.m_6413_(1) != 0; }
    public int groupSize() { return data.m_6413_(2); }
    public boolean throughController() { return data.m_6413_(3) != 0; }
    public boolean ready() { return data.m_6413_(4) != 0; }

    @Override
    public boolean m_6875_(Player player) {
        if (door == null) return true;
        if (!(door.m_58904_() instanceof ServerLevel level) || door.m_58901_()
                || !level.m_46805_(door.m_58899_())
                || level.m_7702_(door.m_58899_()) != door
                || player.m_5833_()
                || !player.m_36326_()
                || player.m_20275_(
                anchor.m_123341_() + 0.5,
                anchor.m_123342_() + 0.5,
                anchor.m_123343_() + 0.5) > 64.0
                || !level.m_7966_(player, anchor)) {
            return false;
        }

        // Every group member must pass the same m_7966_ check as the anchor, and an empty group
        // fails outright.
        List<TimedDoorBlockEntity> group = DoorAutoClose.members(level, door);
        if (group.isEmpty() || group.stream().anyMatch(member -> !level.m_7966_(player, member.m_58899_()))) {
            return false;
        }
        // Opened directly, the menu stays valid only while no member has a controller link. Opened
        // through a controller, that controller must still be the block entity at the anchor, be
        // in range of the door, and point its linked door position at one of the group members.
        boolean linked = group.stream().anyMatch(member ->
                DoorControllerLinks.hasControllerLink(level, member.m_58899_()));
        if (controller == null) return !linked;
        return !controller.m_58901_()
                && level.m_7702_(anchor) == controller
                && DoorControllerLinkHandler.isInRange(anchor, door.m_58899_())
                && group.stream().anyMatch(member -> member.m_58899_().equals(controller.getLinkedDoorPos()));
    }

    @Override
    public boolean m_6366_(Player player, int button) {
        // Button ids: 10 clears the draft, 20 to 29 append the digit 0 to 9, 11 enables, 12
        // disables and 7 commits. Any other id, or a failed validity check, returns false.
        if (door == null || !m_6875_(player)) return false;
        if (button == 10) draftSeconds = 0;
        else if (button >= 20 && button <= 29) {
            // Stops the draft growing past four digits and keeps the int from overflowing. For
            // example, a draft of 12 with button 25 becomes 12*10+5 = 125. A draft of 360 with
            // button 29 reaches 3609, and any further digit is refused.
            if (draftSeconds > 360) return false;
            draftSeconds = draftSeconds * 10 + button - 20;
        } else if (button == 11 || button == 12) draftEnabled = button == 11;
        else if (button == 7 && draftSeconds >= 1 && draftSeconds <= 3600) {
            DoorAutoClose.configure((ServerLevel) door.m_58904_(), door, draftEnabled, draftSeconds);
            player.m_5661_(Component.m_237113_(draftEnabled
                    ? "Auto-close set to " + draftSeconds + " seconds."
                    : "Optional auto-close disabled."), true);
            player.m_6915_();
        } else return false;
        return true;
    }

    /**
     * Always returns ItemStack.f_41583_; the menu adds no item slots, so there is nothing to move.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
