// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item with a count, damage and an NBT tag.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    private final Item item;
    private int count;
    private int damage;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public boolean m_41619_() {
        return item == null || count <= 0;
    }

    public Item m_41720_() {
        // Gives null when empty, where the game gives the air item.
        return m_41619_() ? null : item;
    }

    public boolean m_150930_(Item other) {
        return !m_41619_() && item == other;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void m_41774_(int amount) {
        count -= amount;
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public int m_41773_() {
        return damage;
    }

    /** Adds damage (none in creative); a stack worn past its durability breaks and the callback runs. */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        // Unlike the game, this also runs on the client, ignores Unbreaking, and shrinks the stack
        // before the callback runs rather than after.
        if (m_41619_() || item.m_41462_() <= 0) return;
        if (entity instanceof Player player && player.m_7500_()) return;
        damage += amount;
        if (damage >= item.m_41462_()) {
            count--;
            damage = 0;
            onBroken.accept(entity);
        }
    }

    public float getDestroySpeed(BlockState state) {
        return m_41619_() ? 1.0F : item.getDestroySpeed(this, state);
    }

    public boolean m_41735_(BlockState state) {
        return !m_41619_() && item.isCorrectToolForDrops(state);
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    @Override
    public String toString() {
        return m_41619_() ? "empty" : count + " " + item.idString() + (tag == null ? "" : " " + tag);
    }
}
