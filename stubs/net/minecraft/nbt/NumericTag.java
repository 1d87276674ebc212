// Stand-in for Minecraft's numeric NBT tags.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number box();

    default long longValue() {
        return box().longValue();
    }

    default int intValue() {
        return box().intValue();
    }

    default byte byteValue() {
        return box().byteValue();
    }
}
