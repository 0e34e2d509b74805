// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a living entity with an inventory, a game mode, item cooldowns, an open menu and the messages it was shown.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Player extends LivingEntity {
    /** A message and whether it went to the action bar. */
    public record Message(Component text, boolean actionBar) {
    }

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    /** The player's own inventory menu, open whenever no other menu is. */
    public final InventoryMenu f_36096_ = new InventoryMenu();
    public AbstractContainerMenu f_36095_ = f_36096_;
    public final List<Message> messages = new ArrayList<>();
    private boolean creative;
    private boolean spectator;

    protected Player(Level level) {
        super(level, 0.6F, 1.8F);
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    /**
     * Stores each message in messages; the game's Player ignores them, and only ServerPlayer sends
     * them.
     */
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(new Message(message, actionBar));
    }

    @Override
    public boolean m_5833_() {
        return spectator;
    }

    public boolean m_7500_() {
        return creative;
    }

    public void setGameMode(boolean creative, boolean spectator) {
        this.creative = creative;
        this.spectator = spectator;
        abilities.f_35937_ = creative;
        abilities.f_35935_ = false;
    }

    public boolean m_36326_() {
        return !spectator;
    }

    /** Whether breaking the block with the held item gives its drops. */
    public boolean m_36298_(BlockState state) {
        return !state.requiresCorrectToolForDrops() || m_21205_().m_41735_(state);
    }

    /** Closes whatever menu is open. */
    public void m_6915_() {
        f_36095_ = f_36096_;
    }

    @Override
    public boolean m_6109_() {
        return m_9236_().m_5776_();
    }

    @Override
    public void m_8119_() {
        // Only counts down item cooldowns, so a player never falls or moves in this stub.
        cooldowns.tick();
    }
}
