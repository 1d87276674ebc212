// Stand-in for Minecraft's ChunkAccess, named by a mixin.
package net.minecraft.world.level.chunk;

public class ChunkAccess {
}
