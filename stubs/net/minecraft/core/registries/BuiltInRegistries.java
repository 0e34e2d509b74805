// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: only the members this mod calls, worked out from its callers.
package net.minecraft.core.registries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The game's registries; ForgeRegistries and DeferredRegister work on these same objects. */
public class BuiltInRegistries {
    private static final List<Registry<?>> ALL = new ArrayList<>();

    /** Blocks. */
    public static final Registry<Block> f_256975_ = add(Registries.BLOCK);
    /**
     * The block registry above and this one are plain MappedRegistry objects here, so an unknown
     * id or value gives null. In Minecraft both are defaulted registries, which give air or its id
     * instead.
     */
    public static final Registry<Item> ITEM = add(Registries.ITEM);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = add(Registries.MENU);
    public static final Registry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.f_279569_);

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key) {
        Registry<T> registry = new MappedRegistry<>(key);
        ALL.add(registry);
        return registry;
    }

    /** Every registry, in the order their entries are registered: blocks, items, block entity types, menus, sounds, tabs. */
    public static List<Registry<?>> all() {
        return Collections.unmodifiableList(ALL);
    }

    /** The registry named by key; IllegalArgumentException if there is none. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> get(ResourceKey<? extends Registry<T>> key) {
        for (Registry<?> registry : ALL)
            if (registry.key().equals(key))
                return (Registry<T>) registry;
        throw new IllegalArgumentException("No registry " + key);
    }
}
