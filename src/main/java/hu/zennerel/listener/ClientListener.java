/*
 * Client-only setup on the mod event bus. It clears FrameMaterialCache whenever client resources
 * reload, binds the door timer menu to its screen, assigns render layers to a set of door blocks,
 * and attaches a block entity renderer to each door block entity type. Each handler runs once per
 * matching Forge event. The menu and render-layer calls are deferred through enqueueWork instead
 * of running directly inside the setup event.
 */
package hu.zennerel.listener;

import hu.zennerel.client.DoorTimerScreen;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModBlocks;
import hu.zennerel.registry.ModMenus;
import hu.zennerel.renderer.ArchDoorRenderer;
import hu.zennerel.renderer.ArkDoorRenderer;
import hu.zennerel.renderer.BigODoorRenderer;
import hu.zennerel.renderer.ElevatorDoorRenderer;
import hu.zennerel.renderer.FactoryDoor1Renderer;
import hu.zennerel.renderer.FrameMaterialCache;
import hu.zennerel.renderer.G3Door3x3Renderer;
import hu.zennerel.renderer.G3Door3x3V2Renderer;
import hu.zennerel.renderer.HatchDoor1Renderer;
import hu.zennerel.renderer.HatchDoor2Renderer;
import hu.zennerel.renderer.HatchDoor3Renderer;
import hu.zennerel.renderer.HatchDoor4Renderer;
import hu.zennerel.renderer.IrisDoorRenderer;
import hu.zennerel.renderer.LabDoor1Renderer;
import hu.zennerel.renderer.LabDoor2Renderer;
import hu.zennerel.renderer.LabDoor3Renderer;
import hu.zennerel.renderer.LabDoor4Renderer;
import hu.zennerel.renderer.LabDoor5Renderer;
import hu.zennerel.renderer.LabDoor6Renderer;
import hu.zennerel.renderer.RampRenderer;
import hu.zennerel.renderer.SecurityDoor1Renderer;
import hu.zennerel.renderer.SecurityDoor2Renderer;
import hu.zennerel.renderer.SecurityDoor3Renderer;
import hu.zennerel.renderer.ShipDoorRenderer;
import hu.zennerel.renderer.SiloDoorRenderer;
import hu.zennerel.renderer.SlidingSecurityDoorRenderer;
import hu.zennerel.renderer.TechDoor1Renderer;
import hu.zennerel.renderer.TechDoorGlassRenderer;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Dist.CLIENT limits registration to the client, so none of these handlers run on a dedicated
 * server.
 */
@Mod.EventBusSubscriber(modid = "g3project_doors_reborn", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientListener {

    @SubscribeEvent
    public static void registerFrameReload(RegisterClientReloadListenersEvent event) {
        // Every resource reload, including the first load, empties FrameMaterialCache, so entries
        // cached before a reload do not survive it.
        event.registerReloadListener((ResourceManagerReloadListener) (manager) -> FrameMaterialCache.clear());
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the lambda so it runs on the main thread after the parallel setup
        // phase, not on the setup worker thread.
        event.enqueueWork(() -> {
            // Each DOOR_TIMER menu opened on the client is shown through a new DoorTimerScreen
            // built by the constructor reference.
            MenuScreens.m_96206_(ModMenus.DOOR_TIMER.get(), DoorTimerScreen::new);

            // The iron doors, iron trapdoors and simple doors below all share the layer from
            // RenderType.m_110463_(). A new block that needs the same layer has to be listed here
            // too, because blocks that are not listed keep their default layer.
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.IRON_DOOR_1.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.IRON_DOOR_2.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.IRON_DOOR_3.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.IRON_DOOR_4.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.IRON_TRAPDOOR_1.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.IRON_TRAPDOOR_2.get(), RenderType.m_110463_());

            ItemBlockRenderTypes.setRenderLayer(ModBlocks.SIMPLE_DOOR_1.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.SIMPLE_DOOR_2.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.SIMPLE_DOOR_3.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.SIMPLE_DOOR_4.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.SIMPLE_DOOR_5.get(), RenderType.m_110463_());

            // PLASMA_DOOR is the only block here that gets RenderType.m_110466_().
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.PLASMA_DOOR.get(), RenderType.m_110466_());
        });
    }

    /**
     * Each door block entity type gets its renderer here. Each factory ignores the provided
     * context and creates its renderer with no arguments. A type left out of this list has no
     * renderer attached on the client.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // RAMP is bound here alongside the doors, so the ramp's block entity also draws through a
        // renderer of its own.
        event.registerBlockEntityRenderer(ModBlockEntities.RAMP.get(), context -> new RampRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.SLIDING_SECURITY_DOOR.get(),
                context -> new SlidingSecurityDoorRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.G3_DOOR_3X3.get(), context -> new G3Door3x3Renderer());
        event.registerBlockEntityRenderer(ModBlockEntities.G3_DOOR_3X3_V2.get(), context -> new G3Door3x3V2Renderer());
        event.registerBlockEntityRenderer(ModBlockEntities.FACTORY_DOOR1.get(), context -> new FactoryDoor1Renderer());
        event.registerBlockEntityRenderer(ModBlockEntities.SECURITY_DOOR1.get(), context -> new SecurityDoor1Renderer());
        event.registerBlockEntityRenderer(ModBlockEntities.TECH_DOOR1.get(), context -> new TechDoor1Renderer());
        event.registerBlockEntityRenderer(ModBlockEntities.TECH_DOOR_GLASS.get(),
                context -> new TechDoorGlassRenderer());
        // The hatch door registrations are not in numeric order. The order has no effect, because
        // each call binds a separate type.
        event.registerBlockEntityRenderer(ModBlockEntities.HATCH_DOOR4.get(), context -> new HatchDoor4Renderer());
        event.registerBlockEntityRenderer(ModBlockEntities.HATCH_DOOR1.get(), context -> new HatchDoor1Renderer());
        event.registerBlockEntityRenderer(ModBlockEntities.HATCH_DOOR3.get(), context -> new HatchDoor3Renderer());
        event.registerBlockEntityRenderer(ModBlockEntities.HATCH_DOOR2.get(), context -> new HatchDoor2Renderer());
        event.registerBlockEntityRenderer(ModBlockEntities.SILO_DOOR.get(), context -> new SiloDoorRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.SHIP_DOOR.get(), context -> new ShipDoorRenderer());
        // ARK and BIGO map to ArkDoorRenderer and BigODoorRenderer. The registry constant names
        // differ from the renderer class names, so search by type when tracing a renderer.
        event.registerBlockEntityRenderer(ModBlockEntities.ARK.get(), context -> new ArkDoorRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.BIGO.get(), context -> new BigODoorRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.SECURITY_DOOR2.get(), context -> new SecurityDoor2Renderer());
        event.registerBlockEntityRenderer(ModBlockEntities.SECURITY_DOOR3.get(), context -> new SecurityDoor3Renderer());
        event.registerBlockEntityRenderer(ModBlockEntities.IRIS.get(), context -> new IrisDoorRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.ARCH_DOOR.get(), context -> new ArchDoorRenderer());
        event.registerBlockEntityRenderer(ModBlockEntities.ELEVATOR_DOOR.get(), context -> new ElevatorDoorRenderer());
        // LAB_DOOR1 to LAB_DOOR6 each pair with the renderer of the same number.
        event.registerBlockEntityRenderer(ModBlockEntities.LAB_DOOR1.get(), context -> new LabDoor1Renderer());
        event.registerBlockEntityRenderer(ModBlockEntities.LAB_DOOR2.get(), context -> new LabDoor2Renderer());
        event.registerBlockEntityRenderer(ModBlockEntities.LAB_DOOR3.get(), context -> new LabDoor3Renderer());
        event.registerBlockEntityRenderer(ModBlockEntities.LAB_DOOR4.get(), context -> new LabDoor4Renderer());
        event.registerBlockEntityRenderer(ModBlockEntities.LAB_DOOR5.get(), context -> new LabDoor5Renderer());
        event.registerBlockEntityRenderer(ModBlockEntities.LAB_DOOR6.get(), context -> new LabDoor6Renderer());
    }
}
