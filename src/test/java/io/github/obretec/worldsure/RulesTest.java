/*
 * Checks the rules the world jobs rest on, without a running server: version order, agreement of
 * ModDiff and WorldReview on risk, passport and count index reading across formats, per-chunk
 * count replacement under concurrent saves, packed section round trips, backup rotation and
 * settings fallback. Each test writes its files under a fresh JUnit temporary folder, so no state
 * passes from one test to another.
 */
package io.github.obretec.worldsure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on. */
class RulesTest {
    @TempDir
    Path dir;

    @Test
    void versionsCompareByNumberThenPreReleaseWithoutBuildMetadata() {
        VersionComparator versions = VersionComparator.INSTANCE;
        // Parts compare as numbers: 10 > 9, trailing zeros and leading zeros change nothing, and
        // anything after + is ignored.
        assertTrue(versions.compare("1.10", "1.9") > 0);
        assertEquals(0, versions.compare("1.2", "1.2.0"));
        assertEquals(0, versions.compare("1.02", "1.2"));
        assertEquals(0, versions.compare("1.0+fabric", "1.0+forge"));
        // A pre-release sorts below its release; a longer pre-release list is higher, numeric
        // parts compare as numbers (2 < 10) and words compare as text (beta > alpha).
        assertTrue(versions.compare("1.0-rc.1", "1.0") < 0);
        assertTrue(versions.compare("1.0-rc", "1.0-rc.1") < 0);
        assertTrue(versions.compare("1.0-rc.2", "1.0-rc.10") < 0);
        assertTrue(versions.compare("1.0-beta", "1.0-alpha") > 0);
        // A numeric part ranks above a word part, so 1.1 > 1.a.
        assertTrue(versions.compare("1.1", "1.a") > 0);
        // Both first parts exceed the long range, and they still compare by value, the one ending
        // in 9 winning before the second part is read.
        assertTrue(versions.compare("99999999999999999999.1", "99999999999999999998.9") > 0);
    }

    @Test
    void modDiffAndReviewAgreeOnWhatIsRisky() {
        List<ModInfo> saved = List.of(new ModInfo("a", "1.0"), new ModInfo("b", "2.0"));
        // Only adding a mod is safe; an upgrade, a downgrade, a removal and even 2.0 -> 2.0.0,
        // which compares equal, all count as risky.
        Map<List<ModInfo>, Boolean> risky = Map.of(
                List.of(new ModInfo("a", "1.0"), new ModInfo("b", "2.0"), new ModInfo("c", "1.0")), false,
                List.of(new ModInfo("a", "1.1"), new ModInfo("b", "2.0")), true,
                List.of(new ModInfo("a", "0.9"), new ModInfo("b", "2.0")), true,
                List.of(new ModInfo("b", "2.0")), true,
                List.of(new ModInfo("a", "1.0"), new ModInfo("b", "2.0.0")), true);
        risky.forEach((installed, expected) -> {
            ModDiff diff = ModDiff.between(saved, installed);
            // The review gets no counts (Map.of()) and null for its other two arguments, so only
            // the mod lists decide its risk.
            WorldReview review = new WorldReview("w", null, WorldReview.entries(saved, installed, Map.of()), null);
            assertEquals(expected, diff.isRisky(), installed::toString);
            assertEquals(expected, review.isRisky(), installed::toString);
            // The review holds one change for each removed, changed and added mod the diff finds.
            assertEquals(diff.removed().size() + diff.changed().size() + diff.added().size(), review.changes().size());
        });
        // Here b is removed and a goes 1.0 -> 0.9, which is a downgrade; 1.0 -> 1.0.0 is a change
        // but not a downgrade.
        assertTrue(ModDiff.between(saved, List.of(new ModInfo("a", "0.9"))).hasDowngrade());
        assertFalse(ModDiff.between(saved, List.of(new ModInfo("a", "1.0.0"), new ModInfo("b", "2.0"))).hasDowngrade());
    }

    /**
     * Writes raw JSON where WorldManifest.read looks, making the folders first.
     */
    private Path passport(String json) throws IOException {
        Path file = WorldManifest.path(dir);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
        return file;
    }

    @Test
    void passportsAreReadAcrossFormatsAndRefusedWhenUnreadable() throws IOException {
        // With no file, reading gives an empty Optional rather than an error.
        assertTrue(WorldManifest.read(dir).isEmpty());

        // A passport without format reads as format 1, and a null version becomes an empty string.
        passport("{\"loader\": \"forge\", \"mods\": {\"a\": \"1.0\", \"b\": null}}");
        WorldManifest older = WorldManifest.read(dir).orElseThrow();
        assertEquals(1, older.format());
        assertEquals(List.of(new ModInfo("a", "1.0"), new ModInfo("b", "")), older.mods());

        // Format 2 with a mods object is read and marked newer; the unknown extra key is skipped
        // and missing count fields are 0.
        passport("{\"format\": 2, \"mods\": {\"a\": \"1.0\"}, \"counts\": {\"a\": {\"blocks\": 4}}, \"extra\": true}");
        WorldManifest newer = WorldManifest.read(dir).orElseThrow();
        assertTrue(newer.isNewer());
        assertEquals(new ObjectCounts(4, 0, 0, 0), newer.counts().get("a"));

        // Format 2 whose mods are a list or absent throws NewerFormatException, unlike the same
        // shapes in format 1.
        passport("{\"format\": 2, \"mods\": [\"a\"]}");
        assertThrows(NewerFormatException.class, () -> WorldManifest.read(dir));
        passport("{\"format\": 2}");
        assertThrows(NewerFormatException.class, () -> WorldManifest.read(dir));
        // A fractional or zero format, format 1 without mods, a mods list with no format, a
        // top-level array and cut-off JSON each throw a plain IOException.
        for (String broken : List.of("{\"format\": 1.5, \"mods\": {}}", "{\"format\": 0, \"mods\": {}}",
                "{\"format\": 1}", "{\"mods\": [\"a\"]}", "[]", "{\"mods\":")) {
            passport(broken);
            IOException e = assertThrows(IOException.class, () -> WorldManifest.read(dir), broken);
            assertFalse(e instanceof NewerFormatException, broken);
        }

        // Mods are written as b, a and read back sorted by id as a, b; counts survive the round
        // trip.
        new WorldManifest("fabric", "now", List.of(new ModInfo("b", "2"), new ModInfo("a", "1")),
                Map.of("a", new ObjectCounts(1, 2, 3, 4))).write(dir);
        WorldManifest written = WorldManifest.read(dir).orElseThrow();
        assertEquals(List.of(new ModInfo("a", "1"), new ModInfo("b", "2")), written.mods());
        assertEquals(new ObjectCounts(1, 2, 3, 4), written.counts().get("a"));
    }

    /**
     * Writes a gzipped index by hand with DataOutputStream: the format number, then one overworld
     * entry for chunk (0, 0) holding one namespace with the given longs, and a trailing 0.
     */
    private void countIndex(int format, String namespace, long... counts) throws IOException {
        Path file = CountIndex.path(dir);
        Files.createDirectories(file.getParent());
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            out.writeInt(format);
            out.writeInt(1);
            out.writeUTF("minecraft:overworld");
            out.writeInt(1);
            out.writeLong(CountIndex.chunkKey(0, 0));
            out.writeInt(1);
            out.writeUTF(namespace);
            for (long count : counts) out.writeLong(count);
            out.writeInt(0);
        }
    }

    @Test
    void countIndexesOfFormatOneAndTwoAreReadAndNewerOnesRefused() throws IOException {
        // Format 1 holds two numbers and format 2 three, which fill the first, second and fourth
        // fields; format 3 is refused as newer, and format 0 with a plain IOException.
        countIndex(1, "old", 5, 2);
        assertEquals(new ObjectCounts(5, 2, 0, 0), CountIndex.read(dir).totals().get("old"));
        countIndex(2, "new", 5, 2, 9);
        assertEquals(new ObjectCounts(5, 2, 0, 9), CountIndex.read(dir).totals().get("new"));
        countIndex(3, "next", 5, 2, 9, 1);
        assertThrows(NewerFormatException.class, () -> CountIndex.read(dir));
        countIndex(0, "none");
        assertThrows(IOException.class, () -> CountIndex.read(dir));
    }

    @Test
    void countsArePerChunkReplacedOnEachSaveAndVanillaIsLeftOut() throws IOException, InterruptedException {
        // x = -1 fills the low 32 bits as FFFFFFFF and z = 2 the high 32 bits.
        assertEquals(0x00000002FFFFFFFFL, CountIndex.chunkKey(-1, 2));
        CountIndex index = new CountIndex();
        long here = CountIndex.chunkKey(-1, 2);
        index.putBlocks("minecraft:overworld", here, Map.of("tech", new long[] {10, 1, 3}, "minecraft", new long[] {4000, 2, 0}));
        // The second put for the same dimension and chunk replaces the first, so tech has 6 there,
        // not 16; minecraft and the all-zero magic drop out of the totals.
        index.putBlocks("minecraft:overworld", here, Map.of("tech", new long[] {6, 1, 3}, "magic", new long[] {0, 0, 0}));
        index.putBlocks("minecraft:the_nether", here, Map.of("tech", new long[] {1}));
        index.putEntities("minecraft:overworld", here, Map.of("tech", new long[] {2, 7}));
        assertTrue(index.isDirty());
        // Traced: 7 = 6 overworld + 1 nether blocks; 2 comes from the entity array; 10 = 3 from
        // blocks + 7 from entities.
        assertEquals(Map.of("tech", new ObjectCounts(7, 1, 2, 10)), index.totals());

        index.write(dir);
        // A write clears the dirty flag, and reading the file gives the same totals.
        assertFalse(index.isDirty());
        assertEquals(index.totals(), CountIndex.read(dir).totals());
        // An empty map for the nether chunk removes its counts: tech's 7 falls to 6.
        index.putBlocks("minecraft:the_nether", here, Map.of());
        assertEquals(new ObjectCounts(6, 1, 2, 10), index.totals().get("tech"));

        // An update that lands while a save runs leaves the index dirty unless the file holds it.
        for (long round = 1; round <= 200; round++) {
            // Each round puts a new number, so an update lost between the save and the flag would
            // leave the file and memory apart.
            long[] counts = {round, 1, 3};
            Thread update = new Thread(() -> index.putBlocks("minecraft:overworld", here, Map.of("tech", counts)));
            update.start();
            index.write(dir);
            update.join();
            if (!index.isDirty()) assertEquals(index.totals(), CountIndex.read(dir).totals());
        }
    }

    @Test
    void packedSectionsRoundTripAndRefuseWrongData() {
        // Sizes 2, 5, 17 and 300 lead to three array lengths: 256 longs of 16 indices each,
        // 4096/12+1 longs of 12 each and 4096/5+1 longs of 5 each.
        for (int size : new int[] {2, 5, 17, 300}) {
            List<Integer> palette = new ArrayList<>();
            for (int i = 0; i < size; i++) palette.add(i * 10);
            int[] indices = new int[PackedSection.SIZE];
            // Stepping by 7 modulo the size uses every palette entry and varies neighbouring
            // indices.
            for (int i = 0; i < indices.length; i++) indices[i] = (i * 7) % size;
            long[] data = new PackedSection<>(palette, indices).pack(12);
            assertEquals(size > 256 ? 4096 / 5 + 1 : size > 16 ? 4096 / 12 + 1 : 256, data.length, "palette of " + size);
            PackedSection<Integer> unpacked = PackedSection.unpack(palette, data, 12);
            for (int i = 0; i < indices.length; i++) assertEquals(palette.get(indices[i]), unpacked.get(i));
        }
        // A one-entry palette packs to null, and unpacking null gives that entry at every
        // position, up to the last, 4095.
        assertNull(PackedSection.of(java.util.Collections.nCopies(PackedSection.SIZE, "air")).pack(12));
        assertEquals("air", PackedSection.unpack(List.of("air"), null, 12).get(4095));
        // A 2-entry palette needs 256 longs, so 255 is refused.
        assertThrows(IllegalArgumentException.class, () -> PackedSection.unpack(List.of("a", "b"), new long[255], 12));
        long[] outOfRange = new long[256];
        // Index 3 is past the end of a 3-entry palette (0..2), so unpack refuses it.
        outOfRange[0] = 3;
        assertThrows(IllegalArgumentException.class, () -> PackedSection.unpack(List.of("a", "b", "c"), outOfRange, 12));
    }

    @Test
    void backupsKeepTheNewestOfTheirWorldAndLeaveOtherWorldsAlone() throws IOException {
        // World a sits beside files of worlds a_b and b, whose names begin the same way; rotation
        // must not count or delete them.
        Path world = Files.createDirectories(dir.resolve("saves/a"));
        Files.writeString(world.resolve("level.dat"), "level");
        Path backups = Files.createDirectories(WorldBackup.backupsDir(dir));
        Files.writeString(backups.resolve("a_b_2020-01-01_00-00-00.zip"), "other world");
        Files.writeString(backups.resolve("b_2020-01-01_00-00-00.zip"), "other world");
        Files.writeString(backups.resolve("a_2020-01-01_00-00-00.zip"), "oldest");
        // With two kept, three backups of a remove the old 2020 file and the hour-1 backup,
        // leaving hours 2 and 3.
        for (int hour = 1; hour <= 3; hour++) {
            WorldBackup.create(world, dir, 2, LocalDateTime.of(2021, 1, 1, hour, 0));
        }
        // A backup whose timestamp matches an existing one throws IOException.
        assertThrows(IOException.class, () -> WorldBackup.create(world, dir, 2, LocalDateTime.of(2021, 1, 1, 3, 0)));
        try (Stream<Path> files = Files.list(backups)) {
            assertEquals(List.of("a_2021-01-01_02-00-00.zip", "a_2021-01-01_03-00-00.zip", "a_b_2020-01-01_00-00-00.zip",
                    "b_2020-01-01_00-00-00.zip"), files.map(file -> file.getFileName().toString()).sorted().toList());
        }
    }

    @Test
    void settingsFallBackWhenMissingMisspeltOrOutOfRange() throws IOException {
        // A missing file gives the defaults, and loading the same folder again does too.
        assertEquals(WorldsureConfig.DEFAULT, WorldsureConfig.load(dir.resolve("config")));
        assertEquals(WorldsureConfig.DEFAULT, WorldsureConfig.load(dir.resolve("config")));
        Path file = dir.resolve("config").resolve(WorldsureConfig.FILE_NAME);
        // Spaces around values are trimmed and TRUE is read regardless of case.
        Files.writeString(file, "autoBackup = TRUE \nkeepBackups = 12\n");
        assertEquals(new WorldsureConfig(true, 12), WorldsureConfig.load(dir.resolve("config")));
        Files.writeString(file, "autoBackup=yes\nkeepBackups=many\n");
        // yes reads as false while an unreadable number falls back to 5, so each key falls back on
        // its own.
        assertEquals(new WorldsureConfig(false, 5), WorldsureConfig.load(dir.resolve("config")));
        Files.writeString(file, "keepBackups=-3\n");
        // A negative count is raised to 1, and the absent autoBackup takes its default, true.
        assertEquals(new WorldsureConfig(true, 1), WorldsureConfig.load(dir.resolve("config")));
    }
}
