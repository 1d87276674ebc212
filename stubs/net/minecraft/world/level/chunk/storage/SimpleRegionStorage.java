// Stand-in for Minecraft's SimpleRegionStorage, named by mixins: region files of chunk tags.
package net.minecraft.world.level.chunk.storage;

public class SimpleRegionStorage {
}
