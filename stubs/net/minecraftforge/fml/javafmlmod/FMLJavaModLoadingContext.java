// Stand-in for Forge's net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext: only the members this mod calls, worked out from its callers.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;

    private final IEventBus modEventBus = new EventBus();

    private FMLJavaModLoadingContext() {
    }

    /** The context of the mod being constructed. */
    public static FMLJavaModLoadingContext get() {
        if (current == null)
            throw new IllegalStateException("No mod is being loaded");
        return current;
    }

    /**
     * Host call before constructing a mod: makes a new context with its own mod bus current here
     * and in ModLoadingContext.get(), and returns it.
     */
    public static FMLJavaModLoadingContext begin(String modId) {
        ModLoadingContext.begin(modId);
        current = new FMLJavaModLoadingContext();
        return current;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
