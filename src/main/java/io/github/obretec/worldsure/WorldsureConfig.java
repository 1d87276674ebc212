package io.github.obretec.worldsure;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * The user-tunable settings, kept in {@code worldsure.properties} inside the config directory.
 * The file is written with its defaults when it does not exist yet, with a comment above each option.
 */
public record WorldsureConfig(boolean autoBackup, int keepBackups) {

    /**
     * Name of the file inside the config directory; load and write both resolve it against the
     * directory they are given.
     */
    public static final String FILE_NAME = "worldsure.properties";

    /**
     * Used both as the content of a freshly written file and as the fallback for any option that
     * is absent or unparsable.
     */
    public static final WorldsureConfig DEFAULT = new WorldsureConfig(true, 5);

    /** Loads the config from the config directory, writing a commented default file if it is missing. */
    public static WorldsureConfig load(Path configDir) throws IOException {
        Path file = configDir.resolve(FILE_NAME);

        // A directory or other non-regular file at this path also counts as missing, so the write
        // below would then fail with an IOException.
        if (!Files.isRegularFile(file)) {
            DEFAULT.write(file);
            return DEFAULT;
        }

        Properties props = new Properties();
        try (var reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            props.load(reader);
        }

        // Any text other than "true" (case-insensitive) reads as false, so a typo turns automatic
        // backups off rather than falling back to the default.
        boolean autoBackup = Boolean.parseBoolean(props.getProperty("autoBackup",
                Boolean.toString(DEFAULT.autoBackup())).trim());

        int keep;
        try {
            keep = Integer.parseInt(props.getProperty("keepBackups", Integer.toString(DEFAULT.keepBackups())).trim());
        } catch (NumberFormatException e) {
            keep = DEFAULT.keepBackups();
        }

        // At least one backup is always kept; zero or negative values become 1, while an
        // unparsable value falls back to 5.
        return new WorldsureConfig(autoBackup, Math.max(1, keep));
    }

    private void write(Path file) throws IOException {
        // Creates the config directory first, so writing into a directory that does not exist yet
        // still works.
        Files.createDirectories(file.getParent());
        try (var writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            writer.write("# Worldsure settings\n");
            writer.write("# Back the world up before loading it when a mod was removed or changed version.\n");
            writer.write("autoBackup=" + autoBackup + "\n");
            writer.write("# How many automatic backups to keep per world (oldest are deleted first).\n");
            writer.write("keepBackups=" + keepBackups + "\n");
        }
    }
}
