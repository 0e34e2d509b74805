/*
 * Declares one creative-mode tab for the mod through a deferred register, and lets the mod's setup
 * code attach that register to the mod event bus. The tab's text, icon and item list are all given
 * as callbacks, so the ModBlocks entries they read are looked up only when those callbacks run,
 * after block and item registration. Calling register(IEventBus) first initializes the class,
 * which queues MAIN_TAB before the deferred register is attached.
 */
package hu.zennerel.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    /**
     * Must stay declared above MAIN_TAB: static fields initialize in textual order, and MAIN_TAB
     * calls register on this object, which would otherwise still be null.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.f_279569_, "g3project_doors_reborn");

    /**
     * Registered under the path "main" in the "g3project_doors_reborn" namespace. The supplier
     * builds the tab only when the registry event fires, and calling get() on this handle before
     * then fails.
     */
    public static final RegistryObject<CreativeModeTab> MAIN_TAB = CREATIVE_MODE_TABS.register("main", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.g3project_doors_reborn.main"))
            .m_257737_(() -> new ItemStack(ModBlocks.TAB_ICON.get()))
            .m_257501_((parameters, output) -> {
                output.m_246326_(ModBlocks.RAMP_ITEM.get());
                output.m_246326_(ModBlocks.DOOR_BASE_BLOCK_ITEM.get());
                output.m_246326_(ModBlocks.HARDENED_BASE_BLOCK_ITEM.get());
                output.m_246326_(ModBlocks.PROXY_DETECTOR.get());
                output.m_246326_(ModBlocks.DOOR_CONTROLLER_ITEM.get());
                output.m_246326_(ModBlocks.TECH_DOOR1_ITEM.get());
                output.m_246326_(ModBlocks.TECH_DOOR_GLASS_ITEM.get());
                output.m_246326_(ModBlocks.HATCH_DOOR4_ITEM.get());
                output.m_246326_(ModBlocks.HATCH_DOOR1_ITEM.get());
                output.m_246326_(ModBlocks.HATCH_DOOR3_ITEM.get());
                output.m_246326_(ModBlocks.HATCH_DOOR2_ITEM.get());
                output.m_246326_(ModBlocks.SILO_DOOR_ITEM.get());
                output.m_246326_(ModBlocks.PLASMA_DOOR_ITEM.get());
                output.m_246326_(ModBlocks.SHIP_DOOR_ITEM.get());
                output.m_246326_(ModBlocks.ARK_ITEM.get());
                output.m_246326_(ModBlocks.BIGO_ITEM.get());
                output.m_246326_(ModBlocks.SECURITY_DOOR2_ITEM.get());
                output.m_246326_(ModBlocks.SECURITY_DOOR3_ITEM.get());
                output.m_246326_(ModBlocks.IRIS_ITEM.get());
                output.m_246326_(ModBlocks.ARCH_DOOR_ITEM.get());
                output.m_246326_(ModBlocks.ELEVATOR_DOOR_ITEM.get());
                output.m_246326_(ModBlocks.SLIDING_SECURITY_DOOR_ITEM.get());
                output.m_246326_(ModBlocks.G3_DOOR_3X3_ITEM.get());
                output.m_246326_(ModBlocks.G3_DOOR_3X3_V2_ITEM.get());
                output.m_246326_(ModBlocks.FACTORY_DOOR1_ITEM.get());
                output.m_246326_(ModBlocks.SECURITY_DOOR1_ITEM.get());
                output.m_246326_(ModBlocks.LAB_DOOR1_ITEM.get());
                output.m_246326_(ModBlocks.LAB_DOOR2_ITEM.get());
                output.m_246326_(ModBlocks.LAB_DOOR3_ITEM.get());
                output.m_246326_(ModBlocks.LAB_DOOR4_ITEM.get());
                output.m_246326_(ModBlocks.LAB_DOOR5_ITEM.get());
                output.m_246326_(ModBlocks.LAB_DOOR6_ITEM.get());
                output.m_246326_(ModBlocks.IRON_DOOR_1_ITEM.get());
                output.m_246326_(ModBlocks.IRON_DOOR_2_ITEM.get());
                output.m_246326_(ModBlocks.IRON_DOOR_3_ITEM.get());
                output.m_246326_(ModBlocks.IRON_DOOR_4_ITEM.get());
                output.m_246326_(ModBlocks.IRON_TRAPDOOR_1_ITEM.get());
                output.m_246326_(ModBlocks.IRON_TRAPDOOR_2_ITEM.get());
                output.m_246326_(ModBlocks.SIMPLE_DOOR_1_ITEM.get());
                output.m_246326_(ModBlocks.SIMPLE_DOOR_2_ITEM.get());
                output.m_246326_(ModBlocks.SIMPLE_DOOR_3_ITEM.get());
                output.m_246326_(ModBlocks.SIMPLE_DOOR_4_ITEM.get());
                output.m_246326_(ModBlocks.SIMPLE_DOOR_5_ITEM.get());
            })
            .m_257652_());

    /**
     * Private constructor, since only the static members are used.
     */
    private ModCreativeTabs() {
    }

    /**
     * Must run during mod construction, before registry events fire. Touching the class here is
     * what runs the static initializers and queues the tab.
     */
    public static void register(IEventBus modBus) {
        CREATIVE_MODE_TABS.register(modBus);
    }
}
