// Stand-in for Minecraft's NBT tag: one node of a tag tree.
package net.minecraft.nbt;

public interface Tag {
    /** A deep copy; immutable tags may return themselves. */
    Tag copy();
}
