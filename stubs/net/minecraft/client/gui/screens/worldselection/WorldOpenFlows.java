// Stand-in for Minecraft's WorldOpenFlows: opening a world from the world list starts its integrated server.
package net.minecraft.client.gui.screens.worldselection;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.world.level.storage.LevelStorageSource;

public class WorldOpenFlows {
    private final LevelStorageSource levelSource;
    private final Consumer<Path> integratedServer;

    public WorldOpenFlows(LevelStorageSource levelSource, Consumer<Path> integratedServer) {
        this.levelSource = levelSource;
        this.integratedServer = integratedServer;
    }

    /**
     * onCancel is ignored here; Minecraft runs it when opening the world is given up.
     */
    public void openWorld(String levelId, Runnable onCancel) {
        integratedServer.accept(levelSource.getLevelPath(levelId));
    }
}
