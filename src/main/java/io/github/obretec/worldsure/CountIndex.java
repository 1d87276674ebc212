package io.github.obretec.worldsure;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.UnaryOperator;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Object counts per mod, kept outside level.dat.
 *
 * <p>The counts are saved beside the world as worldsure/index.dat.
 */
public final class CountIndex {

    /**
     * Bump this whenever the record layout changes; read() rejects any file whose format is above
     * it.
     */
    public static final int FORMAT = 2;  // 2 added items; format 1 is read with items as zero

    public static final String FILE_NAME = "index.dat";

    /**
     * Counts of one chunk, namespace to counts.
     *
     * <p>Block arrays hold blocks, block entities and items; entity arrays hold entities and items.
     */
    private record Chunk(Map<String, long[]> blocks, Map<String, long[]> entities) {
        Chunk withBlocks(Map<String, long[]> b) {
            return new Chunk(b, entities);
        }

        Chunk withEntities(Map<String, long[]> e) {
            return new Chunk(blocks, e);
        }

        boolean isEmpty() {
            return blocks.isEmpty() && entities.isEmpty();
        }
    }

    /** dimension id -> (chunk position packed into a long -> counts). */
    private final Map<String, Map<Long, Chunk>> dimensions = new ConcurrentHashMap<>();

    /**
     * Bumped by every update. write() records the number it read before its snapshot only after
     * the move succeeds, so an update that lands during a save keeps the index dirty.
     */
    private final AtomicLong changes = new AtomicLong();
    private volatile long saved;

    public static Path path(Path worldDir) {
        return worldDir.resolve("worldsure").resolve(FILE_NAME);
    }

    /** X in the low 32 bits, Z in the high 32 bits. */
    public static long chunkKey(int chunkX, int chunkZ) {
        // Masking keeps a negative X from sign-extending into the Z half, e.g. chunk (-1, 2) packs
        // to 0x00000002FFFFFFFF.
        return ((long) chunkX & 0xFFFFFFFFL) | (((long) chunkZ & 0xFFFFFFFFL) << 32);
    }

    public void putBlocks(String dimension, long chunkKey, Map<String, long[]> byNamespace) {
        // Block arrays have three slots: blocks, block entities, items.
        update(dimension, chunkKey, c -> c.withBlocks(modded(byNamespace, 3)));
    }

    public void putEntities(String dimension, long chunkKey, Map<String, long[]> byNamespace) {
        // Entity arrays have two slots: entities, items.
        update(dimension, chunkKey, c -> c.withEntities(modded(byNamespace, 2)));
    }

    /**
     * Keeps only the modded namespaces that have at least one non-zero count.
     */
    private static Map<String, long[]> modded(Map<String, long[]> byNamespace, int size) {
        // Arrays are copied into fresh ones, so later changes to the caller's arrays do not reach
        // the index.
        Map<String, long[]> modded = new HashMap<>();
        byNamespace.forEach((namespace, counts) -> {
            long[] fixed = new long[size];
            System.arraycopy(counts, 0, fixed, 0, Math.min(size, counts.length));  // padded with zeros or cut to size
            boolean any = false;
            for (long c : fixed) any |= c != 0;
            // Vanilla and all-zero namespaces are dropped so that chunks without modded content
            // take no space in the file.
            if (!VANILLA.equals(namespace) && any) modded.put(namespace, fixed);
        });
        return modded;
    }

    private void update(String dimension, long chunkKey, UnaryOperator<Chunk> change) {
        // computeIfAbsent and compute on concurrent maps make each chunk update atomic against
        // other updates to the same chunk.
        var chunks = dimensions.computeIfAbsent(dimension, d -> new ConcurrentHashMap<>());
        chunks.compute(chunkKey, (k, old) -> {
            Chunk updated = change.apply(old == null ? new Chunk(Map.of(), Map.of()) : old);
            // Returning null removes the chunk entry, so the map never holds empty chunks.
            return updated.isEmpty() ? null : updated;
        });
        changes.incrementAndGet();
    }

    /** Counts summed over every dimension and chunk, per namespace. */
    public Map<String, ObjectCounts> totals() {
        Map<String, ObjectCounts> total = new TreeMap<>();
        for (var chunks : dimensions.values()) {
            for (var chunk : chunks.values()) {
                // The block array slots map to blocks, block entities and items; entities stay
                // zero here.
                chunk.blocks().forEach((ns, c) -> total.merge(ns, new ObjectCounts(c[0], c[1], 0, c[2]), ObjectCounts::plus));
                // The entity array slots map to entities and items; blocks and block entities stay
                // zero here.
                chunk.entities().forEach((ns, c) -> total.merge(ns, new ObjectCounts(0, 0, c[0], c[1]), ObjectCounts::plus));
            }
        }
        return total;
    }

    public boolean isDirty() {
        return changes.get() != saved;
    }

    /** A missing index is an empty one. */
    public static CountIndex read(Path worldDir) throws IOException {
        CountIndex index = new CountIndex();
        Path file = path(worldDir);
        // A missing file is not an error, so a world without an index starts empty.
        if (!Files.isRegularFile(file)) return index;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            int format = in.readInt();
            // Checked before the format-1 test, so a newer file raises NewerFormatException and
            // not a generic IOException.
            if (format > FORMAT) throw new NewerFormatException(file, format, FORMAT);
            if (format < 1) throw new IOException("Unknown count index format " + format);
            boolean items = format >= 2;  // a format-1 index counts no items; they are read as zero
            int dimensionCount = in.readInt();
            for (int d = 0; d < dimensionCount; d++) {
                String dimension = in.readUTF();
                Map<Long, Chunk> chunks = new ConcurrentHashMap<>();
                int chunkCount = in.readInt();
                for (int c = 0; c < chunkCount; c++) {
                    long key = in.readLong();
                    Map<String, long[]> blocks = new HashMap<>();
                    int blockEntries = in.readInt();
                    // The read order must match write(): name, blocks, block entities, then items
                    // only from format 2.
                    for (int i = 0; i < blockEntries; i++) blocks.put(in.readUTF(), new long[] {in.readLong(), in.readLong(), items ? in.readLong() : 0});
                    Map<String, long[]> entities = new HashMap<>();
                    int entityEntries = in.readInt();
                    // The read order is name, entities, then items only from format 2.
                    for (int i = 0; i < entityEntries; i++) entities.put(in.readUTF(), new long[] {in.readLong(), items ? in.readLong() : 0});
                    chunks.put(key, new Chunk(blocks, entities));
                }
                index.dimensions.put(dimension, chunks);
            }
        }
        return index;
    }

    /** Written to a temporary file, then moved over the old index. */
    public void write(Path worldDir) throws IOException {
        Path file = path(worldDir);
        Files.createDirectories(file.getParent());
        // Writing to a sibling file means a crash mid-write leaves the previous index intact.
        Path tmp = file.resolveSibling(FILE_NAME + ".tmp");
        long seen = changes.get();  // read before the snapshot, which holds at least these updates
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(tmp))))) {
            out.writeInt(FORMAT);
            // Sorting the dimensions makes their order in the file stable. Copying the maps fixes
            // their sizes, so each written count matches the entries that follow it.
            Map<String, Map<Long, Chunk>> snapshot = new TreeMap<>(dimensions);
            out.writeInt(snapshot.size());
            for (var dimension : snapshot.entrySet()) {
                out.writeUTF(dimension.getKey());
                Map<Long, Chunk> chunks = new HashMap<>(dimension.getValue());
                out.writeInt(chunks.size());
                for (var chunk : chunks.entrySet()) {
                    out.writeLong(chunk.getKey());
                    out.writeInt(chunk.getValue().blocks().size());
                    for (var b : chunk.getValue().blocks().entrySet()) {
                        out.writeUTF(b.getKey());
                        out.writeLong(b.getValue()[0]);
                        out.writeLong(b.getValue()[1]);
                        out.writeLong(b.getValue()[2]);
                    }
                    out.writeInt(chunk.getValue().entities().size());
                    for (var e : chunk.getValue().entities().entrySet()) {
                        out.writeUTF(e.getKey());
                        out.writeLong(e.getValue()[0]);
                        out.writeLong(e.getValue()[1]);
                    }
                }
            }
        }
        try {
            // Where the file system cannot do an atomic move, this falls back to a plain replace.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        }
        saved = seen;
    }

    private static final String VANILLA = "minecraft";
}
