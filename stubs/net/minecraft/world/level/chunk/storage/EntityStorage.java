// Stand-in for Minecraft's EntityStorage, named by a mixin: a level's entity chunks, kept in a region storage.
package net.minecraft.world.level.chunk.storage;

import net.minecraft.server.level.ServerLevel;

public class EntityStorage {
    private final ServerLevel level;
    private final SimpleRegionStorage simpleRegionStorage;

    public EntityStorage(ServerLevel level, SimpleRegionStorage simpleRegionStorage) {
        this.level = level;
        this.simpleRegionStorage = simpleRegionStorage;
    }
}
