// Stand-in for Minecraft's LevelHeightAccessor: something with a build height, such as a level.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
}
