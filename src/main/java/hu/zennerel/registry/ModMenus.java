/*
 * Registers the door timer menu type under the mod's namespace and exposes a hook that attaches
 * its deferred register to the mod event bus.
 */
package hu.zennerel.registry;

import hu.zennerel.menu.DoorTimerMenu;

import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModMenus {
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "g3project_doors_reborn");

    /**
     * The DoorTimerMenu::new constructor reference is the factory this menu type uses to build its
     * menu instances.
     */
    public static final RegistryObject<MenuType<DoorTimerMenu>> DOOR_TIMER =
            MENUS.register("door_timer", () -> new MenuType<>(DoorTimerMenu::new, FeatureFlags.f_244332_));

    private ModMenus() {
    }

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }
}
