// Stand-in for Minecraft's block tags (net.minecraft.tags): membership of data/*/tags/blocks/mineable/pickaxe.json on the classpath, merged over every pack.
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    /** The vanilla blocks of this stand-in that the game's own tag lists. */
    private static final Set<String> VANILLA_PICKAXE = Set.of("minecraft:stone", "minecraft:iron_trapdoor", "minecraft:redstone_block");
    private static Set<ResourceLocation> pickaxe;

    private BlockTags() {
    }

    public static boolean isMineableWithPickaxe(Block block) {
        if (pickaxe == null) pickaxe = load("data/minecraft/tags/blocks/mineable/pickaxe.json");
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block);
        return id != null && (pickaxe.contains(id) || VANILLA_PICKAXE.contains(id.toString()));
    }

    private static Set<ResourceLocation> load(String path) {
        Set<ResourceLocation> ids = new HashSet<>();
        try {
            Enumeration<URL> files = BlockTags.class.getClassLoader().getResources(path);
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    // Unlike the game's tag loader, "#tag" references and object entries throw
                    // here, and "replace" is ignored.
                    for (JsonElement value : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")) {
                        ids.add(new ResourceLocation(value.getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read tag " + path, e);
        }
        return ids;
    }
}
