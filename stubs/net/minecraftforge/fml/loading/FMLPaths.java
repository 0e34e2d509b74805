// Stand-in for Forge's net.minecraftforge.fml.loading.FMLPaths: only the members this mod calls, worked out from its callers.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static Path gameDir = Path.of("").toAbsolutePath();

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** The directory; not created here. */
    public Path get() {
        return relative.isEmpty() ? gameDir : gameDir.resolve(relative);
    }

    /** Host call: sets the game directory; CONFIGDIR is its "config" subdirectory. Defaults to the working directory. */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }
}
