/*
 * Declares every block entity type of the mod through one Forge DeferredRegister in the
 * g3project_doors_reborn namespace, and binds each type to the block or blocks allowed to host it.
 * Each public field is a RegistryObject handle that stays empty until Forge fires the block entity
 * registry event. Other code should read a type with get() only after that event. Nothing takes
 * effect until register is called with the mod event bus. Most types belong to a single door
 * block; one multiblock proxy type is shared by several proxy blocks, while ramp proxies keep
 * their own type.
 */
package hu.zennerel.registry;

import hu.zennerel.blockentity.ArchDoorBlockEntity;
import hu.zennerel.blockentity.ArkDoorBlockEntity;
import hu.zennerel.blockentity.BigODoorBlockEntity;
import hu.zennerel.blockentity.DoorControllerBlockEntity;
import hu.zennerel.blockentity.ElevatorDoorBlockEntity;
import hu.zennerel.blockentity.FactoryDoor1BlockEntity;
import hu.zennerel.blockentity.G3Door3x3BlockEntity;
import hu.zennerel.blockentity.G3Door3x3V2BlockEntity;
import hu.zennerel.blockentity.HatchDoor1BlockEntity;
import hu.zennerel.blockentity.HatchDoor2BlockEntity;
import hu.zennerel.blockentity.HatchDoor3BlockEntity;
import hu.zennerel.blockentity.HatchDoor4BlockEntity;
import hu.zennerel.blockentity.IrisDoorBlockEntity;
import hu.zennerel.blockentity.LabDoor1BlockEntity;
import hu.zennerel.blockentity.LabDoor2BlockEntity;
import hu.zennerel.blockentity.LabDoor3BlockEntity;
import hu.zennerel.blockentity.LabDoor4BlockEntity;
import hu.zennerel.blockentity.LabDoor5BlockEntity;
import hu.zennerel.blockentity.LabDoor6BlockEntity;
import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.blockentity.PlasmaDoorBlockEntity;
import hu.zennerel.blockentity.RampBlockEntity;
import hu.zennerel.blockentity.RampProxyBlockEntity;
import hu.zennerel.blockentity.SecurityDoor1BlockEntity;
import hu.zennerel.blockentity.SecurityDoor2BlockEntity;
import hu.zennerel.blockentity.SecurityDoor3BlockEntity;
import hu.zennerel.blockentity.ShipDoorBlockEntity;
import hu.zennerel.blockentity.SiloDoorBlockEntity;
import hu.zennerel.blockentity.SlidingSecurityDoorBlockEntity;
import hu.zennerel.blockentity.TechDoor1BlockEntity;
import hu.zennerel.blockentity.TechDoorGlassBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    /**
     * Collects the type suppliers below and runs them during the registry event rather than when
     * the class loads. Each string name becomes the registry path under the mod namespace; for
     * example, ramp becomes g3project_doors_reborn:ramp.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "g3project_doors_reborn");

    /**
     * Every supplier has this shape: a constructor reference that creates the block entity, plus
     * the array of blocks it may attach to. ModBlocks.RAMP.get() sits inside the lambda because a
     * RegistryObject has no value before its own registration, so reading it while this class
     * loads would fail. By the time block entity types are registered, blocks already are.
     */
    public static final RegistryObject<BlockEntityType<RampBlockEntity>> RAMP = BLOCK_ENTITIES.register("ramp", () -> BlockEntityType.Builder.m_155273_(RampBlockEntity::new, new Block[]{ModBlocks.RAMP.get()}).m_58966_(null));
    /**
     * The ramp proxy gets its own type instead of sharing MULTIBLOCK_PROXY, so ramp proxy blocks
     * create RampProxyBlockEntity instances.
     */
    public static final RegistryObject<BlockEntityType<RampProxyBlockEntity>> RAMP_PROXY = BLOCK_ENTITIES.register("ramp_proxy", () -> BlockEntityType.Builder.m_155273_(RampProxyBlockEntity::new, new Block[]{ModBlocks.RAMP_PROXY.get()}).m_58966_(null));

    /**
     * Field order has no effect on lookup, since every type is found by its field or its name, so
     * entries can be reordered freely. Once worlds are saved, a name must not change, because
     * block entities are stored with their type id.
     */
    public static final RegistryObject<BlockEntityType<HatchDoor3BlockEntity>> HATCH_DOOR3 = BLOCK_ENTITIES.register("hatch_door3", () -> BlockEntityType.Builder.m_155273_(HatchDoor3BlockEntity::new, new Block[]{ModBlocks.HATCH_DOOR3.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<HatchDoor2BlockEntity>> HATCH_DOOR2 = BLOCK_ENTITIES.register("hatch_door2", () -> BlockEntityType.Builder.m_155273_(HatchDoor2BlockEntity::new, new Block[]{ModBlocks.HATCH_DOOR2.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<HatchDoor4BlockEntity>> HATCH_DOOR4 = BLOCK_ENTITIES.register("hatch_door4", () -> BlockEntityType.Builder.m_155273_(HatchDoor4BlockEntity::new, new Block[]{ModBlocks.HATCH_DOOR4.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<HatchDoor1BlockEntity>> HATCH_DOOR1 = BLOCK_ENTITIES.register("hatch_door1", () -> BlockEntityType.Builder.m_155273_(HatchDoor1BlockEntity::new, new Block[]{ModBlocks.HATCH_DOOR1.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<SlidingSecurityDoorBlockEntity>> SLIDING_SECURITY_DOOR = BLOCK_ENTITIES.register("sliding_security_door", () -> BlockEntityType.Builder.m_155273_(SlidingSecurityDoorBlockEntity::new, new Block[]{ModBlocks.SLIDING_SECURITY_DOOR.get()}).m_58966_(null));
    /**
     * The 3x3 door and its v2 variant are separate types with separate entity classes, and each is
     * tied to only its own block.
     */
    public static final RegistryObject<BlockEntityType<G3Door3x3BlockEntity>> G3_DOOR_3X3 = BLOCK_ENTITIES.register("g3_door_3x3", () -> BlockEntityType.Builder.m_155273_(G3Door3x3BlockEntity::new, new Block[]{ModBlocks.G3_DOOR_3X3.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<G3Door3x3V2BlockEntity>> G3_DOOR_3X3_V2 = BLOCK_ENTITIES.register("g3_door_3x3_v2", () -> BlockEntityType.Builder.m_155273_(G3Door3x3V2BlockEntity::new, new Block[]{ModBlocks.G3_DOOR_3X3_V2.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<FactoryDoor1BlockEntity>> FACTORY_DOOR1 = BLOCK_ENTITIES.register("factory_door1", () -> BlockEntityType.Builder.m_155273_(FactoryDoor1BlockEntity::new, new Block[]{ModBlocks.FACTORY_DOOR1.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<SecurityDoor1BlockEntity>> SECURITY_DOOR1 = BLOCK_ENTITIES.register("security_door1", () -> BlockEntityType.Builder.m_155273_(SecurityDoor1BlockEntity::new, new Block[]{ModBlocks.SECURITY_DOOR1.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<TechDoor1BlockEntity>> TECH_DOOR1 = BLOCK_ENTITIES.register("tech_door1", () -> BlockEntityType.Builder.m_155273_(TechDoor1BlockEntity::new, new Block[]{ModBlocks.TECH_DOOR1.get()}).m_58966_(null));
    /**
     * The glass tech door and the silo door also have proxy blocks listed under MULTIBLOCK_PROXY,
     * while the first tech door has no proxy there.
     */
    public static final RegistryObject<BlockEntityType<TechDoorGlassBlockEntity>> TECH_DOOR_GLASS = BLOCK_ENTITIES.register("tech_door_glass", () -> BlockEntityType.Builder.m_155273_(TechDoorGlassBlockEntity::new, new Block[]{ModBlocks.TECH_DOOR_GLASS.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<SiloDoorBlockEntity>> SILO_DOOR = BLOCK_ENTITIES.register("silo_door", () -> BlockEntityType.Builder.m_155273_(SiloDoorBlockEntity::new, new Block[]{ModBlocks.SILO_DOOR.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<PlasmaDoorBlockEntity>> PLASMA_DOOR = BLOCK_ENTITIES.register("plasma_door", () -> BlockEntityType.Builder.m_155273_(PlasmaDoorBlockEntity::new, new Block[]{ModBlocks.PLASMA_DOOR.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ShipDoorBlockEntity>> SHIP_DOOR = BLOCK_ENTITIES.register("ship_door", () -> BlockEntityType.Builder.m_155273_(ShipDoorBlockEntity::new, new Block[]{ModBlocks.SHIP_DOOR.get()}).m_58966_(null));

    /**
     * The name ark differs from the ArkDoorBlockEntity class name; the registry key is this
     * string, not the class.
     */
    public static final RegistryObject<BlockEntityType<ArkDoorBlockEntity>> ARK = BLOCK_ENTITIES.register("ark", () -> BlockEntityType.Builder.m_155273_(ArkDoorBlockEntity::new, new Block[]{ModBlocks.ARK.get()}).m_58966_(null));

    public static final RegistryObject<BlockEntityType<SecurityDoor2BlockEntity>> SECURITY_DOOR2 = BLOCK_ENTITIES.register("security_door2", () -> BlockEntityType.Builder.m_155273_(SecurityDoor2BlockEntity::new, new Block[]{ModBlocks.SECURITY_DOOR2.get()}).m_58966_(null));
    /**
     * The registry name is securitydoor3, with no underscore, unlike security_door2. It matches
     * the securitydoor3 asset names used by SecurityDoor3Model. Changing it would stop already
     * saved entities from loading under the new name.
     */
    public static final RegistryObject<BlockEntityType<SecurityDoor3BlockEntity>> SECURITY_DOOR3 = BLOCK_ENTITIES.register("securitydoor3", () -> BlockEntityType.Builder.m_155273_(SecurityDoor3BlockEntity::new, new Block[]{ModBlocks.SECURITY_DOOR3.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<IrisDoorBlockEntity>> IRIS = BLOCK_ENTITIES.register("iris", () -> BlockEntityType.Builder.m_155273_(IrisDoorBlockEntity::new, new Block[]{ModBlocks.IRIS.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ArchDoorBlockEntity>> ARCH_DOOR = BLOCK_ENTITIES.register("arch_door", () -> BlockEntityType.Builder.m_155273_(ArchDoorBlockEntity::new, new Block[]{ModBlocks.ARCH_DOOR.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<BigODoorBlockEntity>> BIGO = BLOCK_ENTITIES.register("bigo", () -> BlockEntityType.Builder.m_155273_(BigODoorBlockEntity::new, new Block[]{ModBlocks.BIGO.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ElevatorDoorBlockEntity>> ELEVATOR_DOOR = BLOCK_ENTITIES.register("elevator_door", () -> BlockEntityType.Builder.m_155273_(ElevatorDoorBlockEntity::new, new Block[]{ModBlocks.ELEVATOR_DOOR.get()}).m_58966_(null));
    /**
     * One type serves nine proxy blocks, so each of them creates a MultiblockProxyBlockEntity. A
     * new door proxy block that should carry this entity has to be added to this array, and every
     * listed block must be registered before this supplier runs.
     */
    public static final RegistryObject<BlockEntityType<MultiblockProxyBlockEntity>> MULTIBLOCK_PROXY = BLOCK_ENTITIES.register("multiblock_proxy", () -> BlockEntityType.Builder.m_155273_(MultiblockProxyBlockEntity::new, new Block[]{ModBlocks.MULTIBLOCK_PROXY.get(), ModBlocks.BIGO_PROXY.get(), ModBlocks.SECURITY_DOOR2_PROXY.get(), ModBlocks.SECURITY_DOOR3_PROXY.get(), ModBlocks.IRIS_PROXY.get(), ModBlocks.ARCH_DOOR_PROXY.get(), ModBlocks.SHIP_DOOR_PROXY.get(), ModBlocks.TECH_DOOR_GLASS_PROXY.get(), ModBlocks.SILO_DOOR_PROXY.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<DoorControllerBlockEntity>> DOOR_CONTROLLER = BLOCK_ENTITIES.register("door_controller", () -> BlockEntityType.Builder.m_155273_(DoorControllerBlockEntity::new, new Block[]{ModBlocks.DOOR_CONTROLLER.get()}).m_58966_(null));

    /**
     * The six lab doors each have their own entity class and block, following the same one-to-one
     * pattern as the doors above.
     */
    public static final RegistryObject<BlockEntityType<LabDoor1BlockEntity>> LAB_DOOR1 = BLOCK_ENTITIES.register("lab_door1", () -> BlockEntityType.Builder.m_155273_(LabDoor1BlockEntity::new, new Block[]{ModBlocks.LAB_DOOR1.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<LabDoor2BlockEntity>> LAB_DOOR2 = BLOCK_ENTITIES.register("lab_door2", () -> BlockEntityType.Builder.m_155273_(LabDoor2BlockEntity::new, new Block[]{ModBlocks.LAB_DOOR2.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<LabDoor3BlockEntity>> LAB_DOOR3 = BLOCK_ENTITIES.register("lab_door3", () -> BlockEntityType.Builder.m_155273_(LabDoor3BlockEntity::new, new Block[]{ModBlocks.LAB_DOOR3.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<LabDoor4BlockEntity>> LAB_DOOR4 = BLOCK_ENTITIES.register("lab_door4", () -> BlockEntityType.Builder.m_155273_(LabDoor4BlockEntity::new, new Block[]{ModBlocks.LAB_DOOR4.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<LabDoor5BlockEntity>> LAB_DOOR5 = BLOCK_ENTITIES.register("lab_door5", () -> BlockEntityType.Builder.m_155273_(LabDoor5BlockEntity::new, new Block[]{ModBlocks.LAB_DOOR5.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<LabDoor6BlockEntity>> LAB_DOOR6 = BLOCK_ENTITIES.register("lab_door6", () -> BlockEntityType.Builder.m_155273_(LabDoor6BlockEntity::new, new Block[]{ModBlocks.LAB_DOOR6.get()}).m_58966_(null));

    /**
     * The private constructor keeps this class from being instantiated; it only holds static
     * registry handles.
     */
    private ModBlockEntities() {
    }

    /**
     * Hooks the deferred register onto the given mod event bus. This must run once during mod
     * construction, before the registry events fire; otherwise none of these types exist and every
     * get() on the fields above fails. The ModBlocks entries used by the suppliers must be
     * registered on the same bus.
     */
    public static void register(IEventBus modBus) {
        BLOCK_ENTITIES.register(modBus);
    }
}
