/*
 * Reads NBT compound and list values through one set of static helpers, so callers such as
 * MissingItems get either an Optional or a fallback they pass in instead of handling absent keys
 * themselves.
 */
package io.github.obretec.worldsure.mc;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * Thin wrappers around the NBT getters, so the rest of the code reads tags in one way.
 */
final class Nbt {

    private Nbt() {
    }

    static Optional<String> string(CompoundTag tag, String key) {
        return tag.getString(key);
    }

    /**
     * Gives an empty string when the key is absent, so id checks such as the placeholder test in
     * MissingItems need no null or Optional handling.
     */
    static String stringOrEmpty(CompoundTag tag, String key) {
        return string(tag, key).orElse("");
    }

    static String value(StringTag tag) {
        return tag.value();
    }

    static int intOr(CompoundTag tag, String key, int fallback) {
        return tag.getIntOr(key, fallback);
    }

    static byte byteOr(CompoundTag tag, String key, byte fallback) {
        return tag.getByteOr(key, fallback);
    }

    static ListTag list(CompoundTag tag, String key) {
        return tag.getListOrEmpty(key);
    }

    /**
     * MissingItems.original chains three of these lookups, turning any empty result into null.
     */
    static Optional<CompoundTag> compound(CompoundTag tag, String key) {
        return tag.getCompound(key);
    }

    static CompoundTag compoundAt(ListTag list, int index) {
        return list.getCompoundOrEmpty(index);
    }

    static Stream<CompoundTag> compounds(ListTag list) {
        return list.compoundStream();
    }

    static Optional<long[]> longArray(CompoundTag tag, String key) {
        return tag.getLongArray(key);
    }
}
