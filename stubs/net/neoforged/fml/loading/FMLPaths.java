// Stand-in for NeoForge's FMLPaths: the game folder and its config folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;
    private Path path;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path gameDir) {
        for (FMLPaths value : values()) value.path = gameDir.toAbsolutePath().normalize().resolve(value.relative);
    }

    public Path get() {
        return path;
    }
}
