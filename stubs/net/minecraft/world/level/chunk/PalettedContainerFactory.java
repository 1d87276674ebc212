// Stand-in for Minecraft's PalettedContainerFactory, named by a mixin.
package net.minecraft.world.level.chunk;

public class PalettedContainerFactory {
}
