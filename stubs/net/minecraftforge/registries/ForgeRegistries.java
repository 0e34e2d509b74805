// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries: only the members this mod calls, worked out from its callers.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = view(Registries.BLOCK);
    public static final IForgeRegistry<Item> ITEMS = view(Registries.ITEM);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = view(Registries.BLOCK_ENTITY_TYPE);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = view(Registries.MENU);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = view(Registries.SOUND_EVENT);

    /**
     * Each handle here only carries its registry key, unlike Forge's registry handles, which also
     * look up and hold entries.
     */
    private static <V> IForgeRegistry<V> view(ResourceKey<Registry<V>> key) {
        return () -> key;
    }
}
