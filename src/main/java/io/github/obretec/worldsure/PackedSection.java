package io.github.obretec.worldsure;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * One chunk section: a palette of the distinct entries, and 4096
 * indices saying which palette entry each position holds.
 *
 * <p>Generic over the entry, so any paletted content can be counted the same way.
 */
public record PackedSection<E>(List<E> palette, int[] indices) {

    public static final int SIZE = 16 * 16 * 16;

    /** At least four bits per index. */
    private static final int MIN_BITS = 4;

    /**
     * Reads the indices out of the packed long array.
     *
     * @param globalBits the minimum bits per index once a palette needs more than eight bits
     */
    public static <E> PackedSection<E> unpack(List<E> palette, long[] data, int globalBits) {
        int[] indices = new int[SIZE];
        if (palette.size() <= 1 || data == null || data.length == 0) {
            // Any palette of at most one entry needs no data, and every position takes index 0. An
            // empty palette also lands here.
            return new PackedSection<>(List.copyOf(palette), indices);  // all zeros: the first entry everywhere
        }
        // Example: a palette of 5 needs 3 bits, which rises to the 4-bit minimum. That gives 16
        // indices per long and 256 longs.
        int bits = bitsFor(palette.size(), globalBits);
        int perLong = 64 / bits;
        int expected = (SIZE + perLong - 1) / perLong;
        if (data.length != expected) {
            throw new IllegalArgumentException("Expected " + expected + " longs at " + bits + " bits for a palette of " + palette.size() + ", got " + data.length);
        }
        long mask = (1L << bits) - 1;
        for (int i = 0; i < SIZE; i++) {
            // Index i lives in long i / perLong, at bit offset (i % perLong) * bits. Unused high
            // bits in each long are ignored.
            int index = (int) (data[i / perLong] >>> ((i % perLong) * bits) & mask);
            if (index >= palette.size()) {
                throw new IllegalArgumentException("Palette index " + index + " out of range " + palette.size());
            }
            indices[i] = index;
        }
        return new PackedSection<>(List.copyOf(palette), indices);
    }

    private static int bitsFor(int paletteSize, int globalBits) {
        // This is the bit length of the largest index, paletteSize - 1. For example, 17 entries
        // need 5 bits.
        int bits = Math.max(MIN_BITS, 32 - Integer.numberOfLeadingZeros(paletteSize - 1));
        // Palettes that need more than 8 bits widen to at least globalBits.
        return bits > 8 ? Math.max(bits, globalBits) : bits;
    }

    /**
     * Packs the indices as whole indices per long, never straddling two longs; null for a
     * palette of at most one entry.
     */
    public long[] pack(int globalBits) {
        if (palette.size() <= 1) {
            return null;
        }
        int bits = bitsFor(palette.size(), globalBits);
        int perLong = 64 / bits;
        long[] data = new long[(SIZE + perLong - 1) / perLong];
        for (int i = 0; i < SIZE; i++) {
            // This matches the layout that unpack() expects, so unpack(palette, pack(g), g) gives
            // back the same indices.
            data[i / perLong] |= (long) indices[i] << ((i % perLong) * bits);
        }
        return data;
    }

    /** Counts positions per key, tallying per palette entry first. */
    public <K> Map<K, Long> countBy(Function<E, K> key) {
        // With an empty palette no index can be valid, so there is nothing to count.
        if (palette.isEmpty()) return Map.of();
        long[] perEntry = new long[palette.size()];
        for (int index : indices) perEntry[index]++;
        Map<K, Long> counts = new LinkedHashMap<>();
        for (int i = 0; i < perEntry.length; i++) {
            if (perEntry[i] > 0) {
                // Different palette entries can map to the same key; their counts are summed.
                counts.merge(key.apply(palette.get(i)), perEntry[i], Long::sum);
            }
        }
        return counts;
    }

    public E get(int position) {
        return palette.get(indices[position]);
    }

    /** Whether a matching entry occurs at some position; palette entries no position uses are skipped. */
    public boolean contains(Predicate<E> test) {
        boolean[] used = used();
        for (int i = 0; i < palette.size(); i++) if (used[i] && test.test(palette.get(i))) return true;
        return false;
    }

    private boolean[] used() {
        boolean[] used = new boolean[palette.size()];
        for (int index : indices) used[index] = true;
        return used;
    }

    /** Builds a palette section from 4096 entries: one slot per distinct entry, in first-occurrence order. */
    public static <E> PackedSection<E> of(List<E> entries) {
        Map<E, Integer> ids = new LinkedHashMap<>();
        int[] indices = new int[SIZE];
        for (int i = 0; i < SIZE; i++) {
            // ids.size() is read before the new entry is added, so ids run 0, 1, 2... in
            // first-occurrence order.
            indices[i] = ids.computeIfAbsent(entries.get(i), e -> ids.size());
        }
        // The new palette holds only entries that are in use. Equality of entries decides which
        // ones merge.
        return new PackedSection<>(new ArrayList<>(ids.keySet()), indices);
    }

    /** A copy with every matching entry replaced by the given one. */
    public PackedSection<E> replace(Predicate<E> test, E replacement) {
        List<E> entries = new ArrayList<>(SIZE);
        for (int i = 0; i < SIZE; i++) {
            E entry = get(i);
            entries.add(test.test(entry) ? replacement : entry);
        }
        // Rebuilding through of() merges the replacement with any existing equal entry and drops
        // entries no longer used.
        return of(entries);
    }

    /** A copy where every placeholder position takes the entry the original has at that position. */
    public PackedSection<E> restore(Predicate<E> isPlaceholder, PackedSection<E> original) {
        List<E> entries = new ArrayList<>(SIZE);
        for (int i = 0; i < SIZE; i++) {
            E entry = get(i);
            entries.add(isPlaceholder.test(entry) ? original.get(i) : entry);
        }
        return of(entries);
    }
}
