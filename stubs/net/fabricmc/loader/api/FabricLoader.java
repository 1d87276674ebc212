// Stand-in for Fabric Loader: the game folder, config folder and loaded mods of this launch.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir;
    private final Path configDir;
    private final List<ModContainer> mods;

    private FabricLoader(Path gameDir, Path configDir, List<ModContainer> mods) {
        this.gameDir = gameDir;
        this.configDir = configDir;
        this.mods = List.copyOf(mods);
    }

    /** Starts a launch with these folders and mods, replacing any earlier one. */
    public static FabricLoader launch(Path gameDir, Path configDir, List<ModContainer> mods) {
        instance = new FabricLoader(gameDir, configDir, mods);
        return instance;
    }

    public static FabricLoader getInstance() {
        // Gives null until launch runs, unlike Fabric Loader, whose instance exists for the whole
        // game.
        return instance;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return configDir;
    }

    public Collection<ModContainer> getAllMods() {
        return mods;
    }
}
