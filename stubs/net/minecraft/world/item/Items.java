// Stand-in for Minecraft's net.minecraft.world.item.Items: the vanilla items the mod names (brush, clock) and the host uses (stone, redstone block, slab, iron trapdoor, iron pickaxe).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item REDSTONE_BLOCK = block("redstone_block", Blocks.REDSTONE_BLOCK);
    public static final Item OAK_SLAB = block("oak_slab", Blocks.OAK_SLAB);
    public static final Item IRON_TRAPDOOR = block("iron_trapdoor", Blocks.f_50376_);
    /** Brush. */
    public static final Item f_271356_ = register("brush", new Item(new Item.Properties().m_41503_(64)));
    /** Clock. */
    public static final Item f_42524_ = register("clock", new Item(new Item.Properties()));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(6.0F, new Item.Properties().m_41503_(250)));

    private static Item block(String name, Block block) {
        return register(name, new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(new ResourceLocation("minecraft", name), item);
    }

    /** Loads this class, registering the vanilla items, before any mod registers its own. */
    public static void bootstrap() {
    }
}
