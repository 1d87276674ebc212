// Stand-in for Minecraft's NbtUtils: stamps a tag with the data version of this (stand-in) game.
package net.minecraft.nbt;

public final class NbtUtils {
    /** The data version this stand-in game saves with. */
    public static final int DATA_VERSION = 4440;

    private NbtUtils() {
    }

    public static CompoundTag addCurrentDataVersion(CompoundTag tag) {
        tag.putInt("DataVersion", DATA_VERSION);
        return tag;
    }
}
