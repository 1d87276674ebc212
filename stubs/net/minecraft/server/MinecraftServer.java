// Stand-in for Minecraft's server: one world folder, integrated or dedicated. It runs no game.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final boolean dedicated;

    public MinecraftServer(Path worldDir, boolean dedicated) {
        this.worldDir = worldDir;
        this.dedicated = dedicated;
    }

    public Path getWorldPath(LevelResource resource) {
        // Not normalized here, so ROOT ends in "."; Minecraft normalizes the path.
        return worldDir.resolve(resource.id());
    }

    public boolean isDedicatedServer() {
        return dedicated;
    }
}
