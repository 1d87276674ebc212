// Stand-in for Minecraft's BlockEntity, named by a mixin.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
