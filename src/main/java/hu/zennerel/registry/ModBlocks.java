/*
 * Declares every block and item of the mod as static fields, using two Forge DeferredRegister
 * instances under the namespace g3project_doors_reborn that the field initializers fill with name
 * and supplier pairs. Most doors come as a frame block, an item built from it through
 * RegistryObject.get(), and a proxy block with no item of its own. Others have only a block and an
 * item, and a few items stand alone. No block or item is constructed while the class loads; each
 * supplier runs later, when Forge fires its registry events, blocks before items. register must be
 * called once with the mod event bus so that both registers hand their entries to Forge.
 */
package hu.zennerel.registry;

import hu.zennerel.block.ArchDoorBlock;
import hu.zennerel.block.ArchDoorProxyBlock;
import hu.zennerel.block.ArkDoorBlock;
import hu.zennerel.block.BigODoorBlock;
import hu.zennerel.block.BigODoorProxyBlock;
import hu.zennerel.block.DoorControllerBlock;
import hu.zennerel.block.ElevatorDoorBlock;
import hu.zennerel.block.ElevatorDoorProxyBlock;
import hu.zennerel.block.FactoryDoor1Block;
import hu.zennerel.block.G3Door3x3Block;
import hu.zennerel.block.G3Door3x3ProxyBlock;
import hu.zennerel.block.G3Door3x3V2Block;
import hu.zennerel.block.G3Door3x3V2ProxyBlock;
import hu.zennerel.block.HandOpenIronDoorBlock;
import hu.zennerel.block.HandOpenIronTrapDoorBlock;
import hu.zennerel.block.HatchDoor1Block;
import hu.zennerel.block.HatchDoor1ProxyBlock;
import hu.zennerel.block.HatchDoor2Block;
import hu.zennerel.block.HatchDoor2ProxyBlock;
import hu.zennerel.block.HatchDoor3Block;
import hu.zennerel.block.HatchDoor3ProxyBlock;
import hu.zennerel.block.HatchDoor4Block;
import hu.zennerel.block.HatchDoor4ProxyBlock;
import hu.zennerel.block.IrisDoorBlock;
import hu.zennerel.block.IrisDoorProxyBlock;
import hu.zennerel.block.LabDoor1Block;
import hu.zennerel.block.LabDoor1ProxyBlock;
import hu.zennerel.block.LabDoor2Block;
import hu.zennerel.block.LabDoor2ProxyBlock;
import hu.zennerel.block.LabDoor3Block;
import hu.zennerel.block.LabDoor3ProxyBlock;
import hu.zennerel.block.LabDoor4Block;
import hu.zennerel.block.LabDoor4ProxyBlock;
import hu.zennerel.block.LabDoor5Block;
import hu.zennerel.block.LabDoor5ProxyBlock;
import hu.zennerel.block.LabDoor6Block;
import hu.zennerel.block.LabDoor6ProxyBlock;
import hu.zennerel.block.MultiblockProxyBlock;
import hu.zennerel.block.PlasmaDoorBlock;
import hu.zennerel.block.PlasmaDoorProxyBlock;
import hu.zennerel.block.ProtectedDoorBlock;
import hu.zennerel.block.RampBlock;
import hu.zennerel.block.RampProxyBlock;
import hu.zennerel.block.SecurityDoor1Block;
import hu.zennerel.block.SecurityDoor2Block;
import hu.zennerel.block.SecurityDoor2ProxyBlock;
import hu.zennerel.block.SecurityDoor3Block;
import hu.zennerel.block.SecurityDoor3ProxyBlock;
import hu.zennerel.block.ShipDoorBlock;
import hu.zennerel.block.ShipDoorProxyBlock;
import hu.zennerel.block.SiloDoorBlock;
import hu.zennerel.block.SiloDoorProxyBlock;
import hu.zennerel.block.SlidingSecurityDoorBlock;
import hu.zennerel.block.SlidingSecurityDoorProxyBlock;
import hu.zennerel.block.TechDoor1Block;
import hu.zennerel.block.TechDoor1ProxyBlock;
import hu.zennerel.block.TechDoorGlassBlock;
import hu.zennerel.block.TechDoorGlassProxyBlock;
import hu.zennerel.item.DoorControllerItem;
import hu.zennerel.item.HorizontalHatchBlockItem;
import hu.zennerel.item.MTDBlockItem;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.item.ProxyDetectorItem;
import hu.zennerel.item.RampBlockItem;
import hu.zennerel.item.SizedBlockItem;
import hu.zennerel.item.SizedDoubleHighBlockItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Central holder for all block and item deferred registers.
 */
public final class ModBlocks {

    /**
     * The class holds only static members, and the private constructor keeps it from being
     * instantiated, so each register and each RegistryObject below exists once per class loader.
     */
    private ModBlocks() {}

    /**
     * Each block field below adds its supplier to this register when the class initializes. The
     * namespace string must match the mod id and the one passed for ITEMS, or blocks and their
     * items end up in different namespaces. Registering one name twice in the same
     * DeferredRegister throws, so each block name here must be unique among blocks. A block and an
     * item may share a name such as "ramp" because they go to separate registries.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "g3project_doors_reborn");
    /**
     * Holds the item entries. Forge runs these suppliers in the item registry event, which it
     * fires after the block registry event, so a call such as RAMP.get() inside an item supplier
     * finds the block already built. Calling get() directly in a field initializer would fail
     * instead, because a RegistryObject has no value while the class is still loading.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "g3project_doors_reborn");

    /**
     * Builds a new RampBlock when Forge invokes the supplier during block registration. Most door
     * frames below repeat this chain: a MapColor, two floats for m_60913_, a SoundType, m_60955_,
     * two three-argument lambdas that return false for every state, getter and position, and a
     * closing m_60999_. The frames differ mainly in the float pair: 2.0f and 6.0f for the ramp and
     * hatches, 1.0f and 6.0f for the sliding, G3 and plasma doors, 5.0f and 30.0f for the large
     * frames, and 0.5f and 6.0f for the lab, ship and elevator doors.
     */
    public static final RegistryObject<Block> RAMP = BLOCKS.register("ramp",
            () -> new RampBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(2.0f, 6.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * The block is looked up through RAMP.get() inside the supplier, so the lookup waits until the
     * block registry event has run. The value 16 passed to m_41487_ is used by most placeable
     * items here. RampBlockItem takes only the block and properties, with no size arguments,
     * unlike the SizedBlockItem entries further down.
     */
    public static final RegistryObject<Item> RAMP_ITEM = ITEMS.register("ramp",
            () -> new RampBlockItem(RAMP.get(), new Item.Properties().m_41487_(16)));

    /**
     * Repeats the ramp's colour, floats and sound, adds m_222994_, and ends without m_60999_. No
     * entry in ITEMS wraps this or any other proxy block, so in this class a proxy exists only as
     * a block.
     */
    public static final RegistryObject<Block> RAMP_PROXY = BLOCKS.register("ramp_proxy",
            () -> new RampProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(2.0f, 6.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_222994_() // no loot table
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)));

    // ===== Hatch door 3 =====

    public static final RegistryObject<Block> HATCH_DOOR3 = BLOCKS.register("hatch_door3",
            () -> new HatchDoor3Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(2.0f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * HorizontalHatchBlockItem takes only the block and properties. Hatch doors 2 and 3 use it,
     * while hatch doors 1 and 4 use SizedBlockItem with 1, 1, so moving a hatch from one item
     * class to the other means adding or dropping the two size arguments.
     */
    public static final RegistryObject<Item> HATCH_DOOR3_ITEM = ITEMS.register("hatch_door3",
            () -> new HorizontalHatchBlockItem(HATCH_DOOR3.get(), new Item.Properties().m_41487_(16)));

    /** Proxy block for the hatch door 3. No drops. */
    public static final RegistryObject<Block> HATCH_DOOR3_PROXY = BLOCKS.register("hatch_door3_proxy",
            () -> new HatchDoor3ProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(2.0f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_222994_() // no loot table
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)));

    /**
     * Same chain as hatch door 3, including SoundType.f_56725_, which every hatch entry uses in
     * place of the ramp's f_56743_. Only the block class and the registry name change.
     */
    public static final RegistryObject<Block> HATCH_DOOR2 = BLOCKS.register("hatch_door2",
            () -> new HatchDoor2Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(2.0f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * The item is registered under "hatch_door2", the same path as its block, so both resolve to
     * g3project_doors_reborn:hatch_door2 in their own registries.
     */
    public static final RegistryObject<Item> HATCH_DOOR2_ITEM = ITEMS.register("hatch_door2",
            () -> new HorizontalHatchBlockItem(HATCH_DOOR2.get(), new Item.Properties().m_41487_(16)));

    /**
     * Copies the colour, floats and sound of the hatch door 2 frame, adds m_222994_, and, like the
     * other hatch proxies and the ramp proxy, has no m_60999_. The sliding, G3, tech, silo,
     * plasma, ship, elevator, lab and multiblock proxies do end with m_60999_.
     */
    public static final RegistryObject<Block> HATCH_DOOR2_PROXY = BLOCKS.register("hatch_door2_proxy",
            () -> new HatchDoor2ProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(2.0f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_222994_() // no loot table
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)));

    /**
     * Identical to the other hatch frames in every property; only the HatchDoor4Block class and
     * the name set it apart.
     */
    public static final RegistryObject<Block> HATCH_DOOR4 = BLOCKS.register("hatch_door4",
            () -> new HatchDoor4Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(2.0f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Passes 1, 1, the smallest pair any SizedBlockItem gets here. Because both values are equal,
     * their order does not matter for this item, unlike 13, 12 for the ark.
     */
    public static final RegistryObject<Item> HATCH_DOOR4_ITEM = ITEMS.register("hatch_door4",
            () -> new SizedBlockItem(HATCH_DOOR4.get(), new Item.Properties().m_41487_(16), 1, 1));

    /**
     * Mirrors the hatch door 4 frame's colour, float pair and sound, so those settings match
     * between frame and proxy; each chain is written out inline, so a change to the frame has to
     * be repeated here by hand.
     */
    public static final RegistryObject<Block> HATCH_DOOR4_PROXY = BLOCKS.register("hatch_door4_proxy",
            () -> new HatchDoor4ProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(2.0f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_222994_() // no loot table
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)));

    // ===== Hatch door 1 =====

    public static final RegistryObject<Block> HATCH_DOOR1 = BLOCKS.register("hatch_door1",
            () -> new HatchDoor1Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(2.0f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Uses the same SizedBlockItem form with 1, 1 as hatch door 4, not the
     * HorizontalHatchBlockItem used by hatch doors 2 and 3.
     */
    public static final RegistryObject<Item> HATCH_DOOR1_ITEM = ITEMS.register("hatch_door1",
            () -> new SizedBlockItem(HATCH_DOOR1.get(), new Item.Properties().m_41487_(16), 1, 1));

    /**
     * Follows the hatch proxy pattern: m_222994_ is added, m_60999_ is left out, and every other
     * value equals the hatch door 1 frame's.
     */
    public static final RegistryObject<Block> HATCH_DOOR1_PROXY = BLOCKS.register("hatch_door1_proxy",
            () -> new HatchDoor1ProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(2.0f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_222994_() // no loot table
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)));

    // ===== Sliding security door (2x2) =====

    /** 2x2 sliding security door frame. */
    public static final RegistryObject<Block> SLIDING_SECURITY_DOOR = BLOCKS.register("sliding_security_door",
            () -> new SlidingSecurityDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(1.0f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Passes 2, 2 for the 2x2 heading. The sliding door frame and its proxy both use 1.0f and 6.0f
     * for m_60913_, the pair also used by the G3 doors and the plasma door.
     */
    public static final RegistryObject<Item> SLIDING_SECURITY_DOOR_ITEM = ITEMS.register("sliding_security_door",
            () -> new SizedBlockItem(SLIDING_SECURITY_DOOR.get(), new Item.Properties().m_41487_(16), 2, 2));

    /** Proxy for the sliding security door. No drops. */
    public static final RegistryObject<Block> SLIDING_SECURITY_DOOR_PROXY = BLOCKS.register("sliding_security_door_proxy",
            () -> new SlidingSecurityDoorProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(1.0f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_222994_() // no loot table
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    // ===== G3 door 3x3 =====

    /** 3x3 G3 door frame. */
    public static final RegistryObject<Block> G3_DOOR_3X3 = BLOCKS.register("g3_door_3x3",
            () -> new G3Door3x3Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(1.0f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Passes 3, 3 for the 3x3 heading. The V2 section below repeats this frame, item and proxy
     * setup with only the block classes and the names changed.
     */
    public static final RegistryObject<Item> G3_DOOR_3X3_ITEM = ITEMS.register("g3_door_3x3",
            () -> new SizedBlockItem(G3_DOOR_3X3.get(), new Item.Properties().m_41487_(16), 3, 3));

    /** Proxy for the G3 door 3x3. No drops. */
    public static final RegistryObject<Block> G3_DOOR_3X3_PROXY = BLOCKS.register("g3_door_3x3_proxy",
            () -> new G3Door3x3ProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(1.0f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_222994_() // no loot table
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    // ===== G3 door 3x3 V2 =====

    /** 3x3 G3 door V2 frame. */
    public static final RegistryObject<Block> G3_DOOR_3X3_V2 = BLOCKS.register("g3_door_3x3_v2",
            () -> new G3Door3x3V2Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(1.0f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Shares every value with the first G3 door item. Its name "g3_door_3x3_v2" has to stay
     * distinct from "g3_door_3x3", since both are registered in the same item register.
     */
    public static final RegistryObject<Item> G3_DOOR_3X3_V2_ITEM = ITEMS.register("g3_door_3x3_v2",
            () -> new SizedBlockItem(G3_DOOR_3X3_V2.get(), new Item.Properties().m_41487_(16), 3, 3));

    /** Proxy for the G3 door V2. No drops. */
    public static final RegistryObject<Block> G3_DOOR_3X3_V2_PROXY = BLOCKS.register("g3_door_3x3_v2_proxy",
            () -> new G3Door3x3V2ProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(1.0f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_222994_() // no loot table
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    // ===== Factory door 1 (4x3) =====

    /** 4x3 factory door frame. */
    public static final RegistryObject<Block> FACTORY_DOOR1 = BLOCKS.register("factory_door1",
            () -> new FactoryDoor1Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 30.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * The last two arguments follow the order of the section heading: 4, 3 for this 4x3 frame. The
     * same holds for every SizedBlockItem here, for example 9, 5 for tech door 1, 3, 3 for the
     * elevator door and 13, 12 for the ark. Keep heading and arguments together when a size
     * changes.
     */
    public static final RegistryObject<Item> FACTORY_DOOR1_ITEM = ITEMS.register("factory_door1",
            () -> new SizedBlockItem(FACTORY_DOOR1.get(), new Item.Properties().m_41487_(16), 4, 3));

    // ===== Security door 1 (5x3) =====

    /** 5x3 security door frame. */
    public static final RegistryObject<Block> SECURITY_DOOR1 = BLOCKS.register("security_door1",
            () -> new SecurityDoor1Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 30.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Passes 5, 3 for the 5x3 heading, the same pair the arch door uses. Like factory door 1, this
     * door is registered as a frame and an item, with no proxy entry in this class.
     */
    public static final RegistryObject<Item> SECURITY_DOOR1_ITEM = ITEMS.register("security_door1",
            () -> new SizedBlockItem(SECURITY_DOOR1.get(), new Item.Properties().m_41487_(16), 5, 3));

    // ===== Tab icon =====

    /** Item used as the creative tab icon. */
    public static final RegistryObject<Item> TAB_ICON = ITEMS.register("tab_icon",
            () -> new Item(new Item.Properties()));

    // ===== Proxy tools =====

    /** Tool for finding proxy blocks. */
    public static final RegistryObject<Item> PROXY_DETECTOR = ITEMS.register("proxy_detector",
            () -> new ProxyDetectorItem(new Item.Properties().m_41487_(1)));

    /** Debug tool for proxy blocks. */
    public static final RegistryObject<Item> PROXY_DEBUG_TOOL = ITEMS.register("proxy_debug_tool",
            () -> new ProxyDebugToolItem(new Item.Properties().m_41487_(1)));

    // ===== Door controller block =====

    /** Door controller block. */
    public static final RegistryObject<Block> DOOR_CONTROLLER = BLOCKS.register("door_controller",
            () -> new DoorControllerBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.75f, 6.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    /**
     * DoorControllerItem takes only the block and properties. Its block's chain is shorter than
     * the frames': m_60913_ gets 0.75f and 6.0f, m_60955_ is called, the ramp's SoundType.f_56743_
     * is used, and neither the false lambdas nor m_60999_ appear.
     */
    public static final RegistryObject<Item> DOOR_CONTROLLER_ITEM = ITEMS.register("door_controller",
            () -> new DoorControllerItem(
                    DOOR_CONTROLLER.get(), new Item.Properties().m_41487_(16)));

    // ===== Multiblock proxy =====

    /** Shared proxy block for multiblock doors. */
    public static final RegistryObject<Block> MULTIBLOCK_PROXY = BLOCKS.register("multiblock_proxy",
            () -> new MultiblockProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_222994_()
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    // ===== Tech door 1 (9x5) =====

    /** 9x5 tech door frame. */
    public static final RegistryObject<Block> TECH_DOOR1 = BLOCKS.register("tech_door1",
            () -> new TechDoor1Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 30.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Passes 9, 5 for the 9x5 heading. Frame and proxy both use the 5.0f and 30.0f pair shared by
     * the large frames.
     */
    public static final RegistryObject<Item> TECH_DOOR1_ITEM = ITEMS.register("tech_door1",
            () -> new SizedBlockItem(TECH_DOOR1.get(), new Item.Properties().m_41487_(16), 9, 5));

    /**
     * Carries m_222994_ like every proxy here and also ends with m_60999_, matching its frame's
     * colour, floats and sound.
     */
    public static final RegistryObject<Block> TECH_DOOR1_PROXY = BLOCKS.register("tech_door1_proxy",
            () -> new TechDoor1ProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 30.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_222994_()
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    // ===== Tech door glass (3x3) =====

    /** 3x3 tech door glass frame. */
    public static final RegistryObject<Block> TECH_DOOR_GLASS = BLOCKS.register("tech_door_glass",
            () -> new TechDoorGlassBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 30.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Passes 3, 3 for the 3x3 heading. The glass frame uses the heavy 5.0f and 30.0f pair,
     * although its footprint equals the elevator door's, which uses 0.5f and 6.0f.
     */
    public static final RegistryObject<Item> TECH_DOOR_GLASS_ITEM = ITEMS.register("tech_door_glass",
            () -> new SizedBlockItem(TECH_DOOR_GLASS.get(), new Item.Properties().m_41487_(16), 3, 3));

    /**
     * Same chain as the glass frame with m_222994_ added before m_60955_, the position m_222994_
     * takes in every proxy chain here.
     */
    public static final RegistryObject<Block> TECH_DOOR_GLASS_PROXY = BLOCKS.register("tech_door_glass_proxy",
            () -> new TechDoorGlassProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 30.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_222994_()
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    // ===== Silo door (9x9) =====

    /** 9x9 silo door frame. */
    public static final RegistryObject<Block> SILO_DOOR = BLOCKS.register("silo_door",
            () -> new SiloDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 30.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Passes 9, 9 for the 9x9 heading. Only the bigo entry (13, 13) and the ark entry (13, 12)
     * pass larger values.
     */
    public static final RegistryObject<Item> SILO_DOOR_ITEM = ITEMS.register("silo_door",
            () -> new SizedBlockItem(SILO_DOOR.get(), new Item.Properties().m_41487_(16), 9, 9));

    /**
     * Keeps the silo frame's 5.0f and 30.0f pair and its sound, adds m_222994_, and ends with
     * m_60999_.
     */
    public static final RegistryObject<Block> SILO_DOOR_PROXY = BLOCKS.register("silo_door_proxy",
            () -> new SiloDoorProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 30.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_222994_()
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    // ===== Plasma door =====

    public static final RegistryObject<Block> PLASMA_DOOR = BLOCKS.register("plasma_door",
            () -> new PlasmaDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283869_)
                    .m_60913_(1.0f, 6.0f)
                    .m_60918_(SoundType.f_56744_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Passes 1, 2, the pair also used by the ship, lab, iron and simple doors. The plasma heading
     * gives no size, so this pair is the only record here of its footprint. The plasma frame and
     * its proxy are the only entries using MapColor.f_283869_ and SoundType.f_56744_.
     */
    public static final RegistryObject<Item> PLASMA_DOOR_ITEM = ITEMS.register("plasma_door",
            () -> new SizedBlockItem(PLASMA_DOOR.get(), new Item.Properties().m_41487_(16), 1, 2));

    /**
     * Repeats the frame's f_283869_ colour and f_56744_ sound. Because each chain is written
     * inline rather than shared, changing either constant on the frame means changing it here too.
     */
    public static final RegistryObject<Block> PLASMA_DOOR_PROXY = BLOCKS.register("plasma_door_proxy",
            () -> new PlasmaDoorProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283869_)
                    .m_60913_(1.0f, 6.0f)
                    .m_60918_(SoundType.f_56744_)
                    .m_222994_()
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    // ===== Ship door =====

    public static final RegistryObject<Block> SHIP_DOOR = BLOCKS.register("ship_door",
            () -> new ShipDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60988_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Passes 1, 2 like the plasma door. The ship frame and its proxy are the only chains that
     * begin with m_60988_, called before the map colour, and they have to keep that call in step.
     */
    public static final RegistryObject<Item> SHIP_DOOR_ITEM = ITEMS.register("ship_door",
            () -> new SizedBlockItem(SHIP_DOOR.get(), new Item.Properties().m_41487_(16), 1, 2));

    /**
     * Matches the ship frame, including the leading m_60988_ and the 0.5f and 6.0f pair, and adds
     * m_222994_.
     */
    public static final RegistryObject<Block> SHIP_DOOR_PROXY = BLOCKS.register("ship_door_proxy",
            () -> new ShipDoorProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60988_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_222994_()
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    // ===== Security door 2 (3x3) =====

    public static final RegistryObject<Block> SECURITY_DOOR2 = BLOCKS.register("security_door2",
            () -> new SecurityDoor2Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 30.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Passes 3, 3 for the 3x3 heading, the same pair as the G3 doors, the tech glass door and the
     * elevator door.
     */
    public static final RegistryObject<Item> SECURITY_DOOR2_ITEM = ITEMS.register("security_door2",
            () -> new SizedBlockItem(SECURITY_DOOR2.get(), new Item.Properties().m_41487_(16), 3, 3));

    /**
     * This chain has no m_60918_ and no m_60999_, so the frame's sound type is not repeated on the
     * proxy. The same holds for the security door 3, iris, arch and bigo proxies.
     */
    public static final RegistryObject<Block> SECURITY_DOOR2_PROXY = BLOCKS.register("security_door2_proxy",
            () -> new SecurityDoor2ProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 30.0f)
                    .m_222994_()
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)));

    // ===== Security door 3 =====

    public static final RegistryObject<Block> SECURITY_DOOR3 = BLOCKS.register("securitydoor3",
            () -> new SecurityDoor3Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 30.0f) // same resistance tier as securitydoor2
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * MTDBlockItem appears only here and takes no size arguments. The name "securitydoor3" has no
     * underscore before the 3, unlike "security_door2", and the proxy follows that spelling as
     * "securitydoor3_proxy", so anything looked up by these names must use the same spelling.
     */
    public static final RegistryObject<Item> SECURITY_DOOR3_ITEM = ITEMS.register("securitydoor3",
            () -> new MTDBlockItem(SECURITY_DOOR3.get(), new Item.Properties().m_41487_(16)));

    /**
     * Like the security door 2 proxy, this chain sets no sound and has no m_60999_. Its float pair
     * equals the frame's 5.0f and 30.0f.
     */
    public static final RegistryObject<Block> SECURITY_DOOR3_PROXY = BLOCKS.register("securitydoor3_proxy",
            () -> new SecurityDoor3ProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 30.0f)
                    .m_222994_()
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)));

    // ===== Iris door (5x5) =====

    public static final RegistryObject<Block> IRIS = BLOCKS.register("iris",
            () -> new IrisDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 30.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Passes 5, 5 for the 5x5 heading, the only square size between 3x3 and 9x9 here.
     */
    public static final RegistryObject<Item> IRIS_ITEM = ITEMS.register("iris",
            () -> new SizedBlockItem(IRIS.get(), new Item.Properties().m_41487_(16), 5, 5));

    /**
     * Shares the shortened proxy chain of the security doors: colour, 5.0f and 30.0f, m_222994_,
     * m_60955_ and the two false lambdas, with no sound and no m_60999_.
     */
    public static final RegistryObject<Block> IRIS_PROXY = BLOCKS.register("iris_proxy",
            () -> new IrisDoorProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 30.0f)
                    .m_222994_()
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)));

    // ===== Arch door (5x3) =====

    public static final RegistryObject<Block> ARCH_DOOR = BLOCKS.register("arch_door",
            () -> new ArchDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 30.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Passes 5, 3 for the 5x3 heading, the same pair as security door 1, which is registered
     * without a proxy while the arch door has one.
     */
    public static final RegistryObject<Item> ARCH_DOOR_ITEM = ITEMS.register("arch_door",
            () -> new SizedBlockItem(ARCH_DOOR.get(), new Item.Properties().m_41487_(16), 5, 3));

    /**
     * Same shortened chain as the iris proxy, with no m_60918_ and no m_60999_.
     */
    public static final RegistryObject<Block> ARCH_DOOR_PROXY = BLOCKS.register("arch_door_proxy",
            () -> new ArchDoorProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 30.0f)
                    .m_222994_()
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)));

    // ===== BigO door (13x13) =====

    public static final RegistryObject<Block> BIGO = BLOCKS.register("bigo",
            () -> new BigODoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 30.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Passes 13, 13 for the 13x13 heading, the largest values any SizedBlockItem gets in this
     * class.
     */
    public static final RegistryObject<Item> BIGO_ITEM = ITEMS.register("bigo",
            () -> new SizedBlockItem(BIGO.get(), new Item.Properties().m_41487_(16), 13, 13));

    /**
     * Uses the shortened proxy chain, with no sound and no m_60999_, while its frame sets
     * SoundType.f_56725_ and calls m_60999_.
     */
    public static final RegistryObject<Block> BIGO_PROXY = BLOCKS.register("bigo_proxy",
            () -> new BigODoorProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 30.0f)
                    .m_222994_()
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)));

    // ===== Ark door (13x12) =====

    public static final RegistryObject<Block> ARK = BLOCKS.register("ark",
            () -> new ArkDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 30.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Passes 13, 12 for the 13x12 heading, the only pair above 1, 2 whose second value is within
     * one of the first. The ark is registered as a frame and an item only, with no proxy block of
     * its own in this class.
     */
    public static final RegistryObject<Item> ARK_ITEM = ITEMS.register("ark",
            () -> new SizedBlockItem(ARK.get(), new Item.Properties().m_41487_(16), 13, 12));

    // ===== Elevator door (3x3) =====

    public static final RegistryObject<Block> ELEVATOR_DOOR = BLOCKS.register("elevator_door",
            () -> new ElevatorDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * The order 3, 3 follows the "3x3" heading. Elevator, ship and lab doors all use the lighter
     * m_60913_ values (0.5f, 6.0f) rather than the 5.0f, 30.0f used by the large frames.
     */
    public static final RegistryObject<Item> ELEVATOR_DOOR_ITEM = ITEMS.register("elevator_door",
            () -> new SizedBlockItem(ELEVATOR_DOOR.get(), new Item.Properties().m_41487_(16), 3, 3));

    /**
     * Uses the same 0.5f and 6.0f pair and sound as the elevator frame, adds m_222994_, and ends
     * with m_60999_ like the lab and ship proxies.
     */
    public static final RegistryObject<Block> ELEVATOR_DOOR_PROXY = BLOCKS.register("elevator_door_proxy",
            () -> new ElevatorDoorProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_222994_()
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    // ===== Door base block =====

    public static final RegistryObject<Block> DOOR_BASE_BLOCK = BLOCKS.register("door_base_block",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.75f, 6.0f)
                    .m_60918_(SoundType.f_56743_)));

    /**
     * ItemNameBlockItem is the vanilla BlockItem whose translation key is the item's own, not the
     * block's, so the name shown for this item comes from an item key. The base blocks are plain
     * Block instances without m_60955_, the lambdas or m_60999_, and their items get 64 through
     * m_41487_, the only items here that do.
     */
    public static final RegistryObject<Item> DOOR_BASE_BLOCK_ITEM = ITEMS.register("door_base_block",
            () -> new ItemNameBlockItem(DOOR_BASE_BLOCK.get(), new Item.Properties().m_41487_(64)));

    // ===== Hardened base block =====

    public static final RegistryObject<Block> HARDENED_BASE_BLOCK = BLOCKS.register("hardened_base_block",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.75f, 6.0f)
                    .m_60918_(SoundType.f_56743_)));

    /**
     * Built exactly like DOOR_BASE_BLOCK, with 0.75f and 6.0f and SoundType.f_56743_; in this
     * class the two differ only by registry name.
     */
    public static final RegistryObject<Item> HARDENED_BASE_BLOCK_ITEM = ITEMS.register("hardened_base_block",
            () -> new ItemNameBlockItem(HARDENED_BASE_BLOCK.get(), new Item.Properties().m_41487_(64)));

    // ===== Lab door 1 =====

    public static final RegistryObject<Block> LAB_DOOR1 = BLOCKS.register("lab_door1",
            () -> new LabDoor1Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Passes 1, 2 like every lab door. The six lab door sections are identical apart from block
     * class and name, each registering a frame, a SizedBlockItem and a proxy.
     */
    public static final RegistryObject<Item> LAB_DOOR1_ITEM = ITEMS.register("lab_door1",
            () -> new SizedBlockItem(LAB_DOOR1.get(), new Item.Properties().m_41487_(16), 1, 2));

    /**
     * Same 0.5f and 6.0f pair and sound as the lab door 1 frame, with m_222994_ added and m_60999_
     * kept.
     */
    public static final RegistryObject<Block> LAB_DOOR1_PROXY = BLOCKS.register("lab_door1_proxy",
            () -> new LabDoor1ProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_222994_()
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    // ===== Lab door 2 =====

    public static final RegistryObject<Block> LAB_DOOR2 = BLOCKS.register("lab_door2",
            () -> new LabDoor2Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Same item form as lab door 1; it wraps LabDoor2Block through LAB_DOOR2.get() when the item
     * registry event runs.
     */
    public static final RegistryObject<Item> LAB_DOOR2_ITEM = ITEMS.register("lab_door2",
            () -> new SizedBlockItem(LAB_DOOR2.get(), new Item.Properties().m_41487_(16), 1, 2));

    /**
     * Follows the lab proxy pattern: it matches the frame and adds m_222994_.
     */
    public static final RegistryObject<Block> LAB_DOOR2_PROXY = BLOCKS.register("lab_door2_proxy",
            () -> new LabDoor2ProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_222994_()
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    // ===== Lab door 3 =====

    /** Lab door 3. */
    public static final RegistryObject<Block> LAB_DOOR3 = BLOCKS.register("lab_door3",
            () -> new LabDoor3Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Same 1, 2 SizedBlockItem form as the other lab doors.
     */
    public static final RegistryObject<Item> LAB_DOOR3_ITEM = ITEMS.register("lab_door3",
            () -> new SizedBlockItem(LAB_DOOR3.get(), new Item.Properties().m_41487_(16), 1, 2));

    /**
     * Follows the lab proxy pattern, with the frame's values plus m_222994_.
     */
    public static final RegistryObject<Block> LAB_DOOR3_PROXY = BLOCKS.register("lab_door3_proxy",
            () -> new LabDoor3ProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_222994_()
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    // ===== Lab door 4 =====

    /** Lab door 4. */
    public static final RegistryObject<Block> LAB_DOOR4 = BLOCKS.register("lab_door4",
            () -> new LabDoor4Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Same 1, 2 SizedBlockItem form as the other lab doors.
     */
    public static final RegistryObject<Item> LAB_DOOR4_ITEM = ITEMS.register("lab_door4",
            () -> new SizedBlockItem(LAB_DOOR4.get(), new Item.Properties().m_41487_(16), 1, 2));

    /**
     * Follows the lab proxy pattern, with the frame's values plus m_222994_.
     */
    public static final RegistryObject<Block> LAB_DOOR4_PROXY = BLOCKS.register("lab_door4_proxy",
            () -> new LabDoor4ProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_222994_()
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    // ===== Lab door 5 =====

    /** Lab door 5. */
    public static final RegistryObject<Block> LAB_DOOR5 = BLOCKS.register("lab_door5",
            () -> new LabDoor5Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Same 1, 2 SizedBlockItem form as the other lab doors.
     */
    public static final RegistryObject<Item> LAB_DOOR5_ITEM = ITEMS.register("lab_door5",
            () -> new SizedBlockItem(LAB_DOOR5.get(), new Item.Properties().m_41487_(16), 1, 2));

    /**
     * Follows the lab proxy pattern, with the frame's values plus m_222994_.
     */
    public static final RegistryObject<Block> LAB_DOOR5_PROXY = BLOCKS.register("lab_door5_proxy",
            () -> new LabDoor5ProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_222994_()
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    // ===== Lab door 6 =====

    /** Lab door 6. */
    public static final RegistryObject<Block> LAB_DOOR6 = BLOCKS.register("lab_door6",
            () -> new LabDoor6Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    /**
     * Same 1, 2 SizedBlockItem form as the other lab doors.
     */
    public static final RegistryObject<Item> LAB_DOOR6_ITEM = ITEMS.register("lab_door6",
            () -> new SizedBlockItem(LAB_DOOR6.get(), new Item.Properties().m_41487_(16), 1, 2));

    /**
     * The last of the lab proxies, built the same way as the other five.
     */
    public static final RegistryObject<Block> LAB_DOOR6_PROXY = BLOCKS.register("lab_door6_proxy",
            () -> new LabDoor6ProxyBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_222994_()
                    .m_60955_()
                    .m_60960_((s, g, p) -> false)
                    .m_60971_((s, g, p) -> false)
                    .m_60999_()));

    // ===== Hand-open iron doors =====

    /** Hand-open iron door variant 1. */
    public static final RegistryObject<Block> IRON_DOOR_1 = BLOCKS.register("iron_door_1",
            () -> new HandOpenIronDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_(),
                    BlockSetType.f_271132_));

    /**
     * SizedDoubleHighBlockItem wraps the iron and simple doors, each with 1, 2. The blocks behind
     * them take a BlockSetType as a second constructor argument, f_271132_ for the iron doors, and
     * carry neither the false lambdas nor m_60999_.
     */
    public static final RegistryObject<Item> IRON_DOOR_1_ITEM = ITEMS.register("iron_door_1",
            () -> new SizedDoubleHighBlockItem(IRON_DOOR_1.get(), new Item.Properties().m_41487_(16), 1, 2));

    /** Hand-open iron door variant 2. */
    public static final RegistryObject<Block> IRON_DOOR_2 = BLOCKS.register("iron_door_2",
            () -> new HandOpenIronDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_(),
                    BlockSetType.f_271132_));

    /**
     * Variants 1 to 4 build the same HandOpenIronDoorBlock with the same properties and set type,
     * so in this class only the registry name tells them apart.
     */
    public static final RegistryObject<Item> IRON_DOOR_2_ITEM = ITEMS.register("iron_door_2",
            () -> new SizedDoubleHighBlockItem(IRON_DOOR_2.get(), new Item.Properties().m_41487_(16), 1, 2));

    /** Hand-open iron door variant 3. */
    public static final RegistryObject<Block> IRON_DOOR_3 = BLOCKS.register("iron_door_3",
            () -> new HandOpenIronDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_(),
                    BlockSetType.f_271132_));

    /**
     * Same SizedDoubleHighBlockItem form and 1, 2 pair as the other iron door items.
     */
    public static final RegistryObject<Item> IRON_DOOR_3_ITEM = ITEMS.register("iron_door_3",
            () -> new SizedDoubleHighBlockItem(IRON_DOOR_3.get(), new Item.Properties().m_41487_(16), 1, 2));

    /** Hand-open iron door variant 4. */
    public static final RegistryObject<Block> IRON_DOOR_4 = BLOCKS.register("iron_door_4",
            () -> new HandOpenIronDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_(),
                    BlockSetType.f_271132_));

    /**
     * Same SizedDoubleHighBlockItem form and 1, 2 pair as the other iron door items.
     */
    public static final RegistryObject<Item> IRON_DOOR_4_ITEM = ITEMS.register("iron_door_4",
            () -> new SizedDoubleHighBlockItem(IRON_DOOR_4.get(), new Item.Properties().m_41487_(16), 1, 2));

    // ===== Hand-open iron trapdoors =====

    /** Hand-open iron trapdoor variant 1. */
    public static final RegistryObject<Block> IRON_TRAPDOOR_1 = BLOCKS.register("iron_trapdoor_1",
            () -> new HandOpenIronTrapDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_(),
                    BlockSetType.f_271132_));

    /**
     * The trapdoors use ItemNameBlockItem with no size arguments instead of
     * SizedDoubleHighBlockItem, while their blocks share the iron doors' properties and
     * BlockSetType.f_271132_.
     */
    public static final RegistryObject<Item> IRON_TRAPDOOR_1_ITEM = ITEMS.register("iron_trapdoor_1",
            () -> new ItemNameBlockItem(IRON_TRAPDOOR_1.get(), new Item.Properties().m_41487_(16)));

    /** Hand-open iron trapdoor variant 2. */
    public static final RegistryObject<Block> IRON_TRAPDOOR_2 = BLOCKS.register("iron_trapdoor_2",
            () -> new HandOpenIronTrapDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(0.5f, 6.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_(),
                    BlockSetType.f_271132_));

    /**
     * Built like the trapdoor 1 item, so this item also takes its displayed name from an item
     * translation key.
     */
    public static final RegistryObject<Item> IRON_TRAPDOOR_2_ITEM = ITEMS.register("iron_trapdoor_2",
            () -> new ItemNameBlockItem(IRON_TRAPDOOR_2.get(), new Item.Properties().m_41487_(16)));

    // ===== Simple doors =====

    public static final RegistryObject<Block> SIMPLE_DOOR_1 = BLOCKS.register("simple_door_1",
            () -> new ProtectedDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60913_(0.5f, 3.0f)
                    .m_60918_(SoundType.f_56736_)
                    .m_60955_(),
                    BlockSetType.f_271198_));

    /**
     * The simple doors are ProtectedDoorBlock instances with MapColor.f_283825_,
     * SoundType.f_56736_, BlockSetType.f_271198_ and the pair 0.5f and 3.0f, whose second float is
     * the only one below 6.0f in the class.
     */
    public static final RegistryObject<Item> SIMPLE_DOOR_1_ITEM = ITEMS.register("simple_door_1",
            () -> new SizedDoubleHighBlockItem(SIMPLE_DOOR_1.get(), new Item.Properties().m_41487_(16), 1, 2));

    /**
     * Same properties and set type as simple door 1; only the name differs.
     */
    public static final RegistryObject<Block> SIMPLE_DOOR_2 = BLOCKS.register("simple_door_2",
            () -> new ProtectedDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60913_(0.5f, 3.0f)
                    .m_60918_(SoundType.f_56736_)
                    .m_60955_(),
                    BlockSetType.f_271198_));

    /**
     * Same SizedDoubleHighBlockItem form and 1, 2 pair as the other simple door items.
     */
    public static final RegistryObject<Item> SIMPLE_DOOR_2_ITEM = ITEMS.register("simple_door_2",
            () -> new SizedDoubleHighBlockItem(SIMPLE_DOOR_2.get(), new Item.Properties().m_41487_(16), 1, 2));

    /**
     * Same properties and set type as simple door 1; only the name differs.
     */
    public static final RegistryObject<Block> SIMPLE_DOOR_3 = BLOCKS.register("simple_door_3",
            () -> new ProtectedDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60913_(0.5f, 3.0f)
                    .m_60918_(SoundType.f_56736_)
                    .m_60955_(),
                    BlockSetType.f_271198_));

    /**
     * Same SizedDoubleHighBlockItem form and 1, 2 pair as the other simple door items.
     */
    public static final RegistryObject<Item> SIMPLE_DOOR_3_ITEM = ITEMS.register("simple_door_3",
            () -> new SizedDoubleHighBlockItem(SIMPLE_DOOR_3.get(), new Item.Properties().m_41487_(16), 1, 2));

    /**
     * Same properties and set type as simple door 1; only the name differs.
     */
    public static final RegistryObject<Block> SIMPLE_DOOR_4 = BLOCKS.register("simple_door_4",
            () -> new ProtectedDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60913_(0.5f, 3.0f)
                    .m_60918_(SoundType.f_56736_)
                    .m_60955_(),
                    BlockSetType.f_271198_));

    /**
     * Same SizedDoubleHighBlockItem form and 1, 2 pair as the other simple door items.
     */
    public static final RegistryObject<Item> SIMPLE_DOOR_4_ITEM = ITEMS.register("simple_door_4",
            () -> new SizedDoubleHighBlockItem(SIMPLE_DOOR_4.get(), new Item.Properties().m_41487_(16), 1, 2));

    /**
     * Same properties and set type as simple door 1; only the name differs.
     */
    public static final RegistryObject<Block> SIMPLE_DOOR_5 = BLOCKS.register("simple_door_5",
            () -> new ProtectedDoorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60913_(0.5f, 3.0f)
                    .m_60918_(SoundType.f_56736_)
                    .m_60955_(),
                    BlockSetType.f_271198_));

    /**
     * The last entry added to ITEMS; any new entry has to be declared as a static field of this
     * class so that it is added during class initialization, before register hooks the registers
     * into the bus.
     */
    public static final RegistryObject<Item> SIMPLE_DOOR_5_ITEM = ITEMS.register("simple_door_5",
            () -> new SizedDoubleHighBlockItem(SIMPLE_DOOR_5.get(), new Item.Properties().m_41487_(16), 1, 2));

    // ===== Registration hook (deferred registers must be hooked into mod bus) =====

    public static void register(IEventBus modBus) {
        // Calling this static method first runs the class's static initialization, so every field
        // above has already added its entry before the register is hooked. The call lets Forge run
        // the block suppliers in the block registry event. Hooking the same register to a bus a
        // second time throws, so this method must run only once.
        BLOCKS.register(modBus);
        // Hooks the item register the same way. The order of these two calls does not decide which
        // registry fills first, since Forge fires the block event before the item event either
        // way, and the get() calls in the item suppliers depend on that order.
        ITEMS.register(modBus);
    }
}
