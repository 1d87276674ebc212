// Stand-in for Minecraft's ChunkPos: a chunk's grid coordinates.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
    /** X in the low 32 bits, Z in the high 32 bits. */
    public static long pack(int x, int z) {
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
