// Stand-in for Forge's net.minecraftforge.fml.config.ModConfig: only the members this mod calls, worked out from its callers.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private static final List<ModConfig> CONFIGS = new ArrayList<>();

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    /** Records a config; ModLoadingContext.registerConfig calls it. */
    public static void add(ModConfig config) {
        CONFIGS.add(config);
    }

    /** Every config registered so far, in registration order. */
    public static List<ModConfig> all() {
        return Collections.unmodifiableList(CONFIGS);
    }

    /** Loads (or reloads) every registered config from FMLPaths.CONFIGDIR. */
    public static void loadAll() {
        loadAll(FMLPaths.CONFIGDIR.get());
    }

    /** Loads (or reloads) every registered config from the given directory. */
    public static void loadAll(Path dir) {
        // Loads every type, SERVER included, from one directory, while Forge loads SERVER configs
        // per world from that world's serverconfig folder when the server starts.
        for (ModConfig config : CONFIGS)
            config.load(dir);
    }

    /** e.g. "g3project_doors_reborn-common.toml". */
    public String getFileName() {
        return modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    /**
     * Reads dir/getFileName() into the spec's values. A missing file is written with the defaults
     * and comments; a file with missing, wrong-typed or out-of-range values is corrected and saved.
     */
    public void load(Path dir) {
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig file = CommentedFileConfig.builder(dir.resolve(getFileName()))
                .preserveInsertionOrder()
                .build()) {
            file.load();
            if (spec.correct(file))
                file.save();
        }
    }
}
