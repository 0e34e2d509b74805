/*
 * Declares the mod's sound events and queues them on one deferred register keyed by the mod id.
 * Each constant goes through the private register(String) helper, which uses one name for both the
 * registry entry and the sound id. The public register(IEventBus) attaches the queue to the mod
 * event bus. Class initialization, triggered by the first call into the class, queues all entries
 * before that attachment happens.
 */
package hu.zennerel.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    /**
     * Must stay above the constants below. They call register(String) during static initialization
     * in textual order, so moving this field below them would leave it null at those calls.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "g3project_doors_reborn");

    /**
     * Each name becomes both the registry path and the sound id path, so RAMP resolves to
     * g3project_doors_reborn:ramp. A name repeated anywhere in this list would be rejected by the
     * deferred register as a duplicate.
     */
    public static final RegistryObject<SoundEvent> RAMP = register("ramp");
    public static final RegistryObject<SoundEvent> HATCH_DOOR4_OPEN = register("hatch_door4_open");
    public static final RegistryObject<SoundEvent> HATCH_DOOR1_OPEN = register("hatch_door1_open");
    public static final RegistryObject<SoundEvent> HATCH_DOOR3_OPEN = register("hatch_door3_open");
    public static final RegistryObject<SoundEvent> HATCH_DOOR2_OPEN = register("hatch_door2_open");
    public static final RegistryObject<SoundEvent> HATCH_DOOR3_CLOSE = register("hatch_door3_close");
    public static final RegistryObject<SoundEvent> HATCH_DOOR2_CLOSE = register("hatch_door2_close");
    public static final RegistryObject<SoundEvent> HATCH_DOOR4_CLOSE = register("hatch_door4_close");
    public static final RegistryObject<SoundEvent> HATCH_DOOR1_CLOSE = register("hatch_door1_close");
    public static final RegistryObject<SoundEvent> SLIDING_SECURITY_DOOR_OPEN = register("sliding_security_door_open");
    public static final RegistryObject<SoundEvent> SLIDING_SECURITY_DOOR_CLOSE = register("sliding_security_door_close");
    public static final RegistryObject<SoundEvent> SLIDING_SECURITY_DOOR_SLAM = register("sliding_security_door_slam");
    public static final RegistryObject<SoundEvent> G3_DOOR_3X3_OPEN = register("g3_door_3x3_open");
    public static final RegistryObject<SoundEvent> G3_DOOR_3X3_CLOSE = register("g3_door_3x3_close");
    public static final RegistryObject<SoundEvent> G3_DOOR_3X3_V2_OPEN = register("g3_door_3x3_v2_open");
    public static final RegistryObject<SoundEvent> G3_DOOR_3X3_V2_CLOSE = register("g3_door_3x3_v2_close");
    public static final RegistryObject<SoundEvent> FACTORY_DOOR1_OPEN = register("factory_door1_open");
    public static final RegistryObject<SoundEvent> FACTORY_DOOR1_CLOSE = register("factory_door1_close");
    public static final RegistryObject<SoundEvent> SECURITY_DOOR1_OPEN = register("security_door1_open");
    public static final RegistryObject<SoundEvent> SECURITY_DOOR1_CLOSE = register("security_door1_close");
    public static final RegistryObject<SoundEvent> LAB_DOOR1 = register("lab_door1");
    public static final RegistryObject<SoundEvent> LAB_DOOR2_OPEN = register("lab_door2_open");
    public static final RegistryObject<SoundEvent> LAB_DOOR2_CLOSE = register("lab_door2_close");
    public static final RegistryObject<SoundEvent> LAB_DOOR3_OPEN = register("lab_door3_open");
    public static final RegistryObject<SoundEvent> LAB_DOOR3_CLOSE = register("lab_door3_close");
    public static final RegistryObject<SoundEvent> LAB_DOOR4_OPEN = register("lab_door4_open");
    public static final RegistryObject<SoundEvent> LAB_DOOR4_CLOSE = register("lab_door4_close");
    public static final RegistryObject<SoundEvent> LAB_DOOR5_OPEN = register("lab_door5_open");
    public static final RegistryObject<SoundEvent> LAB_DOOR5_CLOSE = register("lab_door5_close");
    public static final RegistryObject<SoundEvent> LAB_DOOR6_OPEN = register("lab_door6_open");
    public static final RegistryObject<SoundEvent> LAB_DOOR6_CLOSE = register("lab_door6_close");
    public static final RegistryObject<SoundEvent> SILO_DOOR_OPEN = register("silo_door_open");
    public static final RegistryObject<SoundEvent> SILO_DOOR_CLOSE = register("silo_door_close");
    public static final RegistryObject<SoundEvent> PLASMA_DOOR_OPEN = register("plasma_door_open");
    public static final RegistryObject<SoundEvent> PLASMA_DOOR_CLOSE = register("plasma_door_close");
    public static final RegistryObject<SoundEvent> SHIP_DOOR_OPEN = register("ship_door_open");
    public static final RegistryObject<SoundEvent> SHIP_DOOR_CLOSE = register("ship_door_close");
    /**
     * Lock sounds like this one are separate entries beside open and close, so each needs its own
     * unique name.
     */
    public static final RegistryObject<SoundEvent> SHIP_DOOR_LOCK = register("ship_door_lock");
    public static final RegistryObject<SoundEvent> ARK_LOCK = register("ark_lock");
    public static final RegistryObject<SoundEvent> ARK_OPEN = register("ark_open");
    public static final RegistryObject<SoundEvent> ARK_PILLAR = register("ark_pillar");
    public static final RegistryObject<SoundEvent> ARK_PNEUMATIC = register("ark_pneumatic");
    public static final RegistryObject<SoundEvent> ARK_WINGS = register("ark_wings");
    public static final RegistryObject<SoundEvent> ELEVATOR_DOOR = register("elevator_door");
    public static final RegistryObject<SoundEvent> TECH_DOOR1_1 = register("tech_door1_1");
    public static final RegistryObject<SoundEvent> TECH_DOOR1_2 = register("tech_door1_2");
    public static final RegistryObject<SoundEvent> TECH_DOOR1_3 = register("tech_door1_3");
    public static final RegistryObject<SoundEvent> TECH_DOOR_GLASS = register("tech_door_glass");
    public static final RegistryObject<SoundEvent> BIGO_LOCK = register("bigo_lock");
    public static final RegistryObject<SoundEvent> ARCH1 = register("arch1");
    public static final RegistryObject<SoundEvent> IRIS1 = register("iris1");
    public static final RegistryObject<SoundEvent> SECURITY_DOOR2_OPEN = register("security_door2_open");
    public static final RegistryObject<SoundEvent> SECURITY_DOOR2_CLOSE = register("security_door2_close");
    public static final RegistryObject<SoundEvent> SECURITY_DOOR2_LOCK = register("security_door2_lock");
    public static final RegistryObject<SoundEvent> BIGO_ROTATION = register("bigo_rotation");
    public static final RegistryObject<SoundEvent> BIGO_STOP = register("bigo_stop");
    public static final RegistryObject<SoundEvent> BIGO_OPEN = register("bigo_open");
    public static final RegistryObject<SoundEvent> BIGO_END = register("bigo_end");
    /**
     * The registered name need not match the constant. MTD_START registers as "mtdstart" and
     * MTD_MOVE below as "mtd", so lookups by string must use these literals, not the field names.
     */
    public static final RegistryObject<SoundEvent> MTD_START = register("mtdstart");
    public static final RegistryObject<SoundEvent> MTD_MOVE = register("mtd");
    public static final RegistryObject<SoundEvent> MTD_PART = register("mtdpart");
    public static final RegistryObject<SoundEvent> MTD_END = register("mtdend");

    /**
     * Private constructor, since the class only holds static registrations.
     */
    private ModSounds() {
    }

    /**
     * Overloads the private register(String). This one takes the event bus and must be called
     * during mod construction, before registry events fire, or the queued sounds miss
     * registration.
     */
    public static void register(IEventBus modBus) {
        SOUND_EVENTS.register(modBus);
    }

    /**
     * Queues one sound under the given name and returns its handle. The handle resolves only after
     * registration, so nothing may call get() on it during static initialization.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        // The id is built eagerly here. An invalid path, such as one with uppercase letters,
        // therefore throws ResourceLocationException while the class initializes, not later during
        // registration.
        ResourceLocation id = new ResourceLocation("g3project_doors_reborn", name);
        // The supplier captures the prebuilt id and is invoked only when the register event fires.
        // The SoundEvent is created from SoundEvent's static factory at that point, not at class
        // load.
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(id));
    }
}
