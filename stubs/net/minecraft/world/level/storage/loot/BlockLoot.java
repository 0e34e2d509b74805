// Stand-in for the game's block loot tables (net.minecraft.world.level.storage.loot): reads data/<ns>/loot_tables/blocks/<id>.json from the data packs and rolls its item entries, with the block-state and survives-explosion conditions.
package net.minecraft.world.level.storage.loot;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockLoot {
    private BlockLoot() {
    }

    /**
     * The tool is never read, unlike Minecraft, whose block loot tables can test the breaking
     * tool, for example for silk touch or shears.
     */
    public static List<ItemStack> drops(BlockState state, ServerLevel level, ItemStack tool, Explosion explosion) {
        List<ItemStack> result = new ArrayList<>();
        if (state.m_60734_().properties().noLootTable()) return result;
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        if (id == null) return result;
        ResourceLocation table = new ResourceLocation(id.m_135827_(), "loot_tables/blocks/" + id.m_135815_() + ".json");
        Resource resource = level.m_7654_().m_177941_().m_213713_(table).orElse(null);
        if (resource == null) return result;
        JsonObject root;
        try (Reader reader = resource.m_215508_()) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Bad loot table " + table, e);
        }
        if (!root.has("pools")) return result;
        for (JsonElement poolElement : root.getAsJsonArray("pools")) {
            JsonObject pool = poolElement.getAsJsonObject();
            if (!conditionsHold(pool, state, level, explosion)) continue;
            int rolls = pool.has("rolls") ? pool.get("rolls").getAsInt() : 1;
            for (int roll = 0; roll < rolls; roll++) {
                for (JsonElement entryElement : pool.getAsJsonArray("entries")) {
                    JsonObject entry = entryElement.getAsJsonObject();
                    if (!"minecraft:item".equals(entry.get("type").getAsString())) continue;
                    if (!conditionsHold(entry, state, level, explosion)) continue;
                    Item item = BuiltInRegistries.ITEM.m_7745_(new ResourceLocation(entry.get("name").getAsString()));
                    if (item != null) {
                        // Each chosen entry gives one item of count one, since entry and pool
                        // functions such as set_count are not applied as Minecraft applies them.
                        result.add(new ItemStack(item));
                        // Stops at the first item entry whose conditions hold, unlike Minecraft,
                        // which picks among all qualifying entries by weight.
                        break;
                    }
                }
            }
        }
        return result;
    }

    private static boolean conditionsHold(JsonObject owner, BlockState state, ServerLevel level, Explosion explosion) {
        if (!owner.has("conditions")) return true;
        for (JsonElement element : owner.getAsJsonArray("conditions")) {
            JsonObject condition = element.getAsJsonObject();
            String type = condition.get("condition").getAsString();
            if (type.equals("minecraft:survives_explosion")) {
                if (explosion != null && level.m_213780_().m_188501_() > 1.0F / explosion.radius()) return false;
            } else if (type.equals("minecraft:block_state_property")) {
                if (!condition.has("properties")) continue;
                for (Map.Entry<String, JsonElement> wanted : condition.getAsJsonObject("properties").entrySet()) {
                    Property<?> property = state.m_60734_().m_49965_().m_61081_(wanted.getKey());
                    if (property == null || !valueName(state, property).equals(wanted.getValue().getAsString())) {
                        return false;
                    }
                }
            } else {
                throw new IllegalStateException("Loot condition not supported here: " + type);
            }
        }
        return true;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.m_6940_(state.m_61143_(property));
    }
}
