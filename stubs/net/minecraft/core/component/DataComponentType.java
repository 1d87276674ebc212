// Stand-in for Minecraft's DataComponentType: the type of a component an item stack carries.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
