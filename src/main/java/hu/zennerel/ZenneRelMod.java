/*
 * Mod entry point whose constructor runs when the mod loads: it initializes GeckoLib, registers
 * the common config, hands the mod event bus to each registry, and subscribes gameplay listeners
 * to the Forge event bus.
 */
package hu.zennerel;

import com.mojang.logging.LogUtils;

import hu.zennerel.listener.DoorPrecipitationListener;
import hu.zennerel.listener.SiloDoorPlacementListener;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModBlocks;
import hu.zennerel.registry.ModCreativeTabs;
import hu.zennerel.registry.ModMenus;
import hu.zennerel.registry.ModSounds;
import hu.zennerel.util.ScheduledTaskManager;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

import software.bernie.geckolib.GeckoLib;

@Mod(ZenneRelMod.MOD_ID)
public class ZenneRelMod {
    public static final String MOD_ID = "g3project_doors_reborn";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ZenneRelMod() {
        GeckoLib.initialize();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Registered as COMMON, so the values in ModConfig are loaded on both client and server.
        ModLoadingContext.get().registerConfig(net.minecraftforge.fml.config.ModConfig.Type.COMMON, ModConfig.SPEC);
        ModBlocks.register(modBus);
        ModBlockEntities.register(modBus);
        ModCreativeTabs.register(modBus);
        ModSounds.register(modBus);
        ModMenus.register(modBus);
        MinecraftForge.EVENT_BUS.register(new ScheduledTaskManager());
        // Registering the class rather than an instance subscribes only its static event handlers,
        // while the other two listeners are registered as instances.
        MinecraftForge.EVENT_BUS.register(DoorPrecipitationListener.class);
        MinecraftForge.EVENT_BUS.register(new SiloDoorPlacementListener());
        LOGGER.info("G3Project Doors Reborn loaded.");
    }
}
