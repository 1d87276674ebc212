// Stand-in for Minecraft's SerializableChunkData, named by a mixin: a chunk read from or written to its tag.
package net.minecraft.world.level.chunk.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.PalettedContainerFactory;

public record SerializableChunkData(ChunkPos chunkPos, CompoundTag tag) {
    public static SerializableChunkData parse(LevelHeightAccessor level, PalettedContainerFactory containerFactory, CompoundTag tag) {
        return new SerializableChunkData(new ChunkPos(tag.getIntOr("xPos", 0), tag.getIntOr("zPos", 0)), tag.copy());
    }

    /**
     * Unknown keys survive here; Minecraft rebuilds the tag.
     */
    public CompoundTag write() {
        return tag.copy();
    }
}
