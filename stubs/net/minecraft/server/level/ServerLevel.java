// Stand-in for Minecraft's ServerLevel: one dimension of a server's world.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.LevelHeightAccessor;

public class ServerLevel implements LevelHeightAccessor {
    private final MinecraftServer server;
    private final ResourceKey<ServerLevel> dimension;

    public ServerLevel(MinecraftServer server, ResourceKey<ServerLevel> dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    public ResourceKey<ServerLevel> dimension() {
        return dimension;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
