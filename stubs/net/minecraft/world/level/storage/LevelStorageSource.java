// Stand-in for Minecraft's LevelStorageSource: the saves folder that holds the worlds.
package net.minecraft.world.level.storage;

import java.nio.file.Path;

public final class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) {
        this.baseDir = baseDir;
    }

    public Path getLevelPath(String levelId) {
        return baseDir.resolve(levelId);
    }
}
