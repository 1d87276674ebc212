// Stand-in for Minecraft's byte NBT tag.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    public static ByteTag valueOf(byte value) {
        // Always a new record here; Minecraft hands out cached instances for every byte value.
        return new ByteTag(value);
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public ByteTag copy() {
        return this;
    }
}
