// Stand-in for Forge's net.minecraftforge.registries.DeferredRegister: only the members this mod calls, worked out from its callers.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Collects named suppliers for one registry; when the mod bus fires that registry's RegisterEvent,
 * runs them in registration order and adds their values under modid:name.
 */
public class DeferredRegister<T> {
    private record Entry<I>(RegistryObject<I> object, Supplier<? extends I> supplier) {
    }

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    private final List<Entry<? extends T>> entries = new ArrayList<>();
    private final Set<String> names = new HashSet<>();
    private boolean registered;

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry.getRegistryKey(), modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> registryKey, String modid) {
        return new DeferredRegister<>(registryKey, modid);
    }

    /** Adds an entry; a name used twice, or a call after the registry event, throws. */
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (registered)
            throw new IllegalStateException("Cannot add " + name + " after the registry event of " + registryKey.m_135782_());
        if (!names.add(name))
            throw new IllegalArgumentException("Duplicate registration " + name);
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.add(new Entry<>(object, supplier));
        return object;
    }

    /** Subscribes to RegisterEvent on the mod bus. */
    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, this::addEntries);
    }

    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey))
            return;
        registered = true;
        Registry<T> registry = BuiltInRegistries.get(registryKey);
        for (Entry<? extends T> entry : entries)
            add(registry, entry);
    }

    private static <T, I extends T> void add(Registry<T> registry, Entry<I> entry) {
        I value = entry.supplier().get();
        registry.register(entry.object().id(), value);
        entry.object().bind(value);
    }
}
