// Stand-in for Minecraft's Entity, named by a mixin and the loaders' player events.
package net.minecraft.world.entity;

public class Entity {
}
