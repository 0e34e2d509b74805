// Stand-in for Forge's net.minecraftforge.registries.RegistryObject: only the members this mod calls, worked out from its callers.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** Handle on an entry a DeferredRegister adds during its RegisterEvent. */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    /** The registered value; IllegalStateException before the registry event has added it. */
    @Override
    public T get() {
        // Here IllegalStateException; Forge's RegistryObject throws NullPointerException for a
        // missing value.
        if (value == null)
            throw new IllegalStateException("Registry object " + id + " is not registered yet");
        return value;
    }

    ResourceLocation id() {
        return id;
    }

    void bind(T value) {
        this.value = value;
    }
}
