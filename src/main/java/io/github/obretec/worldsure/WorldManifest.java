package io.github.obretec.worldsure;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

/**
 * The single-file passport written into {@code <world>/worldsure/manifest.json}: the loader,
 * when it was saved, which mods the world was last played with, and the object counts
 * recorded per namespace.
 *
 * <p>A passport written by a newer Worldsure is read as far as this layout allows and
 * reported through {@link #isNewer}.</p>
 *
 * <p>Serialisation goes through Gson.</p>
 */
public final class WorldManifest {

    /** The format this build writes, and the newest it will read without guessing. */
    public static final int FORMAT = 1;

    /** The upgrade chain {@link #read} replays an older passport through; empty while
     * {@link #FORMAT} is 1. */
    private static final Upgrades<JsonObject> UPGRADES = new Upgrades<>(1, List.of());

    /** The folder inside the world that holds the passport. */
    public static final String DIRECTORY = "worldsure";

    /**
     * File name inside DIRECTORY; write() also uses it for the ".tmp" sibling.
     */
    public static final String FILE_NAME = "manifest.json";

    /**
     * HTML escaping is off so ids and versions with < > = & are written literally.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /** Which on-disk layout this instance reads or represents. */
    private final int format;

    private final String loader;
    private final String savedAt;

    /** mod id to version, sorted by id so the file does not churn. */
    private final Map<String, String> mods;

    /** namespace to the object counts last recorded for it. */
    private final Map<String, ObjectCounts> counts;

    /**
     * Passport with no recorded counts.
     */
    public WorldManifest(String loader, String savedAt, List<ModInfo> mods) {
        this(loader, savedAt, mods, Map.of());
    }

    public WorldManifest(String loader, String savedAt, List<ModInfo> mods,
                         Map<String, ObjectCounts> counts) {
        this(FORMAT, loader, savedAt, mods, counts);
    }

    /**
     * The only place format can differ from FORMAT, used by read() to remember a newer layout.
     */
    private WorldManifest(int format, String loader, String savedAt, List<ModInfo> mods,
                          Map<String, ObjectCounts> counts) {
        this.format = format;
        this.loader = loader;
        this.savedAt = savedAt;
        // Insertion-ordered and filled sorted by id, so the written map is stable across saves; a
        // duplicate id keeps the version listed last.
        this.mods = new LinkedHashMap<>();
        mods.stream()
                .sorted(Comparator.comparing(ModInfo::id))
                .forEach(mod -> this.mods.put(mod.id(), mod.version()));
        // Copied into a TreeMap, so namespaces are sorted and later changes to the caller's map do
        // not leak in.
        this.counts = new TreeMap<>(counts);
    }

    public int format() {
        return format;
    }

    /**
     * True only for passports read from a newer Worldsure; write() still writes FORMAT.
     */
    public boolean isNewer() {
        return format > FORMAT;
    }

    public Map<String, ObjectCounts> counts() {
        // Read-only view of the internal map, not a copy.
        return Collections.unmodifiableMap(counts);
    }

    public String loader() {
        return loader;
    }

    public String savedAt() {
        return savedAt;
    }

    /**
     * A fresh list each call, in id order.
     */
    public List<ModInfo> mods() {
        List<ModInfo> list = new ArrayList<>(mods.size());
        mods.forEach((id, version) -> list.add(new ModInfo(id, version)));
        return list;
    }

    public static Path path(Path worldDir) {
        return worldDir.resolve(DIRECTORY).resolve(FILE_NAME);
    }

    /**
     * Load the passport, or empty when the world has none (first visit).
     *
     * <p>A passport from a newer Worldsure is read with this build's layout where
     * possible; only when that fails is it reported as newer.</p>
     *
     * @throws NewerFormatException when the file comes from a newer Worldsure and cannot
     *         be read with this layout
     * @throws IOException          when the file exists but cannot be made sense of
     */
    public static Optional<WorldManifest> read(Path worldDir) throws IOException {
        Path file = path(worldDir);
        // A missing file, or a directory in its place, counts as a first visit.
        if (!Files.isRegularFile(file)) {
            return Optional.empty();
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement json = JsonParser.parseReader(reader);
            if (!json.isJsonObject()) {
                throw new IOException("Passport " + file + " is not a JSON object");
            }
            JsonObject object = json.getAsJsonObject();

            // Missing or null format reads as 1; anything not a positive whole number is rejected
            // as unreadable.
            int format = format(object, file);
            // Only formats this build knows go through the upgrade chain; newer ones are read as
            // they are.
            if (format <= FORMAT) {
                // older passports are upgraded to this layout first
                object = UPGRADES.apply(object, format);
            }

            Stored stored;
            try {
                stored = GSON.fromJson(object, Stored.class);
            } catch (JsonParseException e) {
                // the shape changed and Worldsure has not been told how: no guess
                if (format > FORMAT) {
                    // Parse failure on a newer passport is reported as newer, not corrupt, so
                    // callers leave the file alone.
                    throw new NewerFormatException(file, format, FORMAT);
                }
                throw e;
            }

            // A missing mod list is fatal: without it there is nothing to diff against.
            if (stored == null || stored.mods == null) {
                if (format > FORMAT) {
                    throw new NewerFormatException(file, format, FORMAT);
                }
                throw new IOException("Passport " + file + " has no mod list");
            }

            List<ModInfo> mods = new ArrayList<>();
            // A null version becomes "", so callers never see a null version.
            stored.mods.forEach((id, version) ->
                    mods.add(new ModInfo(id, version == null ? "" : version)));

            Map<String, ObjectCounts> counts = new TreeMap<>();
            if (stored.counts != null) {
                // null records are skipped
                stored.counts.forEach((namespace, c) -> {
                    // Missing numeric fields in a count record read as 0, Gson's default for long.
                    if (c != null) {
                        counts.put(namespace, new ObjectCounts(
                                c.blocks, c.blockEntities, c.entities, c.items));
                    }
                });
            }
            // Keeps the file's format so isNewer() reports a newer layout that still parsed.
            return Optional.of(new WorldManifest(Math.max(format, 1), stored.loader, stored.savedAt,
                    mods, counts));
        } catch (JsonParseException e) {
            // Catches syntax errors from parseReader and data mismatches rethrown above for known
            // formats.
            throw new IOException("Passport " + file + " is not valid JSON", e);
        }
    }

    /**
     * Persist the passport. Written to a {@code .tmp} sibling then swapped in, so a crash
     * mid-write can only ever lose the newer file; the existing one is never truncated
     * in place.
     */
    public void write(Path worldDir) throws IOException {
        Path file = path(worldDir);
        Files.createDirectories(file.getParent());
        // Fixed temp name: two concurrent writes for one world share it.
        Path tmp = file.resolveSibling(FILE_NAME + ".tmp");
        Stored stored = new Stored();
        // always written in this build's format
        stored.format = FORMAT;
        stored.loader = loader;
        stored.savedAt = savedAt;
        // The sorted map is written directly, so the file lists mods in id order.
        stored.mods = mods;
        // Sorted so namespaces do not reorder between saves.
        stored.counts = new TreeMap<>();
        counts.forEach((namespace, c) -> {
            StoredCounts out = new StoredCounts();
            out.blocks = c.blocks();
            out.blockEntities = c.blockEntities();
            out.entities = c.entities();
            out.items = c.items();
            stored.counts.put(namespace, out);
        });
        try (Writer writer = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
            GSON.toJson(stored, writer);
        }
        try {
            // On the atomic path the old file is replaced in one step and readers see either the
            // old or new file.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            // a filesystem without atomic rename still gets a swap, just not atomic
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** On-disk shape of one namespace's counts. */
    private static final class StoredCounts {
        long blocks;
        long blockEntities;
        long entities;
        long items;
    }

    /**
     * On-disk shape of the passport. Gson writes it
     * {@code format, loader, savedAt, mods, counts} in field order.
     */
    private static final class Stored {
        int format;
        String loader;
        String savedAt;
        Map<String, String> mods;
        Map<String, StoredCounts> counts;
    }

    /**
     * Returns 1 for an absent or null field, so passports written before the field existed read as
     * format 1.
     */
    private static int format(JsonObject object, Path file) throws IOException {
        JsonElement format = object.get("format");
        if (format == null || format.isJsonNull()) {
            return 1;
        }
        // getAsInt truncates, so a fractional format is caught by comparing with the double
        if (!(format instanceof JsonPrimitive primitive) || !primitive.isNumber()) {
            throw new IOException("Passport " + file + " has an unknown format " + format);
        }
        // Example: 1.5 gives getAsInt 1, which differs from 1.5 and is rejected; 2.0 is accepted
        // as 2.
        int number = primitive.getAsInt();
        // Zero and negatives are rejected the same way as non-numbers.
        if (number < 1 || number != primitive.getAsDouble()) {
            throw new IOException("Passport " + file + " has an unknown format " + format);
        }
        return number;
    }
}
