// Stand-in for Minecraft's TagValueOutput, named by a mixin: builds a tag from what objects save.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public class TagValueOutput {
    private final CompoundTag output = new CompoundTag();

    public CompoundTag buildResult() {
        return output;
    }
}
