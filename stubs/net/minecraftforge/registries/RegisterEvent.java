// Stand-in for Forge's net.minecraftforge.registries.RegisterEvent: the mod-bus event at which DeferredRegisters fill a registry.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /**
     * Host call after constructing the mod: posts one RegisterEvent per registry on the mod bus, in
     * the game's order (blocks, items, block entity types, menus, sound events, creative tabs).
     */
    public static void fireAll(IEventBus modBus) {
        for (Registry<?> registry : BuiltInRegistries.all())
            modBus.post(new RegisterEvent(registry.key()));
    }
}
