package io.github.obretec.worldsure;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the world folder into {@code <gameDir>/backups/worldsure/<world>_<timestamp>.zip}
 * before {@link Worldsure} lets a risky mod list touch it.
 *
 * <p>The zip is streamed entry by entry, so the heap stays flat however large the world
 * is. The game's {@code session.lock} is left out of the archive.</p>
 */
public final class WorldBackup {

    /**
     * Fixed-width and most-significant first, so names sort chronologically; the pattern length is
     * repeated literally in prune and must change with it.
     */
    private static final DateTimeFormatter STAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    /** The game's live-session lock; a backup does not carry it. */
    private static final String SESSION_LOCK = "session.lock";

    /**
     * Static helpers only; never instantiated.
     */
    private WorldBackup() {
    }

    /** {@code <gameDir>/backups/worldsure}, outside the world folder. */
    public static Path backupsDir(Path gameDir) {
        // The folder is named after the mod id, so changing that id moves where existing backups
        // are found and pruned.
        return gameDir.resolve("backups").resolve(Worldsure.MOD_ID);
    }

    /**
     * Zip {@code worldDir} and keep the newest {@code keep} archives of that world.
     *
     * <p>The zip is written to {@code .part} first, moved into place once whole, and
     * pruning runs afterwards: a reader never sees a half-written archive, and a
     * failure mid-backup costs one archive, never the ones already kept.</p>
     *
     * @return the archive that was written
     * @throws IOException if there is not enough free space or the archive could not
     *                     be written
     */
    public static Path create(Path worldDir, Path gameDir, int keep, LocalDateTime now)
            throws IOException {
        Path targetDir = backupsDir(gameDir);
        // Created before the free-space query, since getFileStore needs an existing path.
        Files.createDirectories(targetDir);

        String worldName = worldDir.getFileName().toString();

        // Counts only regular files, uncompressed; the zip is usually smaller, so this
        // overestimates the space needed.
        long worldSize = sizeOf(worldDir);
        // usable space of the volume actually written to
        long free = Files.getFileStore(targetDir).getUsableSpace();
        // An empty or missing-files world gives size 0 and always passes.
        if (free < worldSize) {
            // the world's uncompressed size is the bound checked
            throw new IOException("Not enough disk space for a backup of " + worldName
                    + ": need up to " + (worldSize / (1024 * 1024)) + " MB, "
                    + (free / (1024 * 1024)) + " MB free");
        }

        // Two backups of one world within the same second get the same name, and the move below
        // then fails because the target exists.
        Path zip = targetDir.resolve(worldName + "_" + STAMP.format(now) + ".zip");
        // The .part name ends in ".zip.part", so prune's endsWith(".zip") never matches it.
        Path partial = zip.resolveSibling(zip.getFileName() + ".part");
        try {
            // The zip stream must be closed, writing the central directory, before the move;
            // moving it open would leave an unreadable archive.
            try (OutputStream out = Files.newOutputStream(partial);
                 ZipOutputStream zipOut = new ZipOutputStream(out)) {
                writeTree(worldDir, worldName, zipOut);
            }
            // No REPLACE_EXISTING: an existing archive with this name makes the move throw, and
            // the partial file is then deleted.
            Files.move(partial, zip);
        } catch (IOException | RuntimeException e) {
            // Runtime exceptions are caught too, so a failing visitor still leaves no stray .part
            // behind.
            Files.deleteIfExists(partial);
            throw e;
        }

        // Pruning runs only after the new archive is in place, so it counts toward keep and is the
        // newest one kept.
        prune(targetDir, worldName, keep);
        return zip;
    }

    /** Walk the tree depth-first, streaming each file straight into the open entry. */
    private static void writeTree(Path worldDir, String rootName, ZipOutputStream zipOut)
            throws IOException {
        // Directory entries come before the files inside them, so extractors see parents first.
        Files.walkFileTree(worldDir, new SimpleFileVisitor<>() {

            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs)
                    throws IOException {
                // explicit directory entries keep empty folders in the archive
                String name = entryName(rootName, worldDir.relativize(dir)) + "/";
                // The root itself gets an entry named after the world plus "/".
                zipOut.putNextEntry(new ZipEntry(name));
                zipOut.closeEntry();
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
                    throws IOException {
                // the lock file is skipped before anything is written
                if (file.getFileName().toString().equals(SESSION_LOCK)) {
                    return FileVisitResult.CONTINUE;
                }
                // Entry paths start with the world folder name, so extraction recreates that
                // folder rather than spilling files loose.
                ZipEntry entry = new ZipEntry(entryName(rootName, worldDir.relativize(file)));
                // keep the file's modification time
                entry.setLastModifiedTime(attrs.lastModifiedTime());
                zipOut.putNextEntry(entry);
                // Streams the file directly, so memory does not grow with file size.
                Files.copy(file, zipOut);
                zipOut.closeEntry();
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /** {@code world/region/r.0.0.mca}, never a Windows {@code \}. */
    private static String entryName(String rootName, Path relative) {
        // On Windows Path.toString uses backslashes, which zip entry names must not contain.
        String rel = relative.toString().replace('\\', '/');
        // The empty relative path is the root directory itself.
        return rel.isEmpty() ? rootName : rootName + "/" + rel;
    }

    private static long sizeOf(Path dir) throws IOException {
        // Files.walk holds directory handles open until the stream is closed.
        try (Stream<Path> files = Files.walk(dir)) {
            return files.filter(Files::isRegularFile)
                    // a file that vanishes mid-walk must not sink the total
                    .mapToLong(file -> {
                        try {
                            return Files.size(file);
                        } catch (IOException e) {
                            // Counts 0 for a file that cannot be sized, so the check still runs on
                            // the rest.
                            return 0;
                        }
                    })
                    .sum();
        }
    }

    /**
     * Keep the newest {@code keep} archives of {@code worldName}. Sorting is by the stamps
     * themselves: the format is fixed width and most-significant first, so the names
     * order chronologically and nothing ever parses a date.
     */
    static void prune(Path targetDir, String worldName, int keep) throws IOException {
        String prefix = worldName + "_";
        List<Path> backups = new ArrayList<>();
        try (Stream<Path> files = Files.list(targetDir)) {
            // Example: world "a" with prefix "a_" matches "a_2024-01-02_03-04-05.zip" (2+19+4 = 25
            // chars), but not "a_b_…zip" from world "a_b", which is longer.
            files.filter(file -> {
                String name = file.getFileName().toString();
                // the length check keeps other worlds whose names start with this prefix out
                return name.startsWith(prefix)
                        && name.endsWith(".zip")
                        && name.length() == prefix.length() + "yyyy-MM-dd_HH-mm-ss".length()
                        + ".zip".length();
            }).forEach(backups::add);
        }
        // Lexical order equals chronological order because of the fixed stamp width.
        backups.sort(Comparator.comparing(file -> file.getFileName().toString()));

        // Oldest first; with 7 archives and keep 5, indices 0 and 1 go. A keep of 0 or less
        // deletes every archive, including the one just written; fewer archives than keep deletes
        // nothing.
        for (int i = 0; i < backups.size() - keep; i++) {
            Files.deleteIfExists(backups.get(i));
        }
    }
}
