/*
 * Turns a ModDiff, per-key object counts and a backup outcome into text lines, each tagged with a
 * Kind so a presenter can style it. build() lists the changes, puts the header first and appends
 * at most one indented backup line. changes() gives the change lines alone. afterReview() gives a
 * standalone chat form of the backup outcome, and for a disabled backup it returns nothing.
 */
package io.github.obretec.worldsure;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What the player is told about a mod change.
 */
public final class Report {

    private Report() {
    }

    /**
     * One line of report output, with its kind so each presenter can style it.
     */
    public record Line(Kind kind, String text) {
    }

    public enum Kind {
        /** The title line of the report. */
        HEADER,
        REMOVED,
        DOWNGRADED,
        UPDATED,
        ADDED,
        /** The outcome of the backup. */
        BACKUP_OK,
        BACKUP_FAILED,
        /** What happened, such as backups disabled or skipped. */
        INFO
    }

    /** The complete report: header, changes, backup status. */
    public static List<Line> build(String worldName, ModDiff diff, Map<String, ObjectCounts> counts,
                                   BackupResult backup) {
        List<Line> lines = new ArrayList<>(changes(diff, counts));
        // The header is inserted in front after the changes are built, so the list must be a
        // mutable ArrayList.
        lines.add(0, new Line(Kind.HEADER,
                "[Worldsure] The mods of world \"" + worldName + "\" changed since it was last saved."));
        // With NOT_NEEDED nothing is appended, so the report then ends with its last change line.
        backupLine(backup, lines);
        return lines;
    }

    /** Changes only, without header and backup status. */
    public static List<Line> changes(ModDiff diff, Map<String, ObjectCounts> counts) {
        List<Line> lines = new ArrayList<>();
        // Lines follow the diff's own order: removals, then version changes, then additions.
        for (ModInfo mod : diff.removed()) {
            lines.add(new Line(Kind.REMOVED, "  Removed: " + mod.id() + " " + mod.version()
                    + " (" + describe(counts.get(mod.id())) + ")"));
        }
        for (ModDiff.VersionChange change : diff.changed()) {
            // A downgrade gets a warning suffix instead of the plain update wording.
            if (change.isDowngrade()) {
                lines.add(new Line(Kind.DOWNGRADED, "  Downgraded: " + change.id()
                        + " " + change.oldVersion() + " -> " + change.newVersion()
                        + " (older versions may not read newer data)"));
            } else {
                lines.add(new Line(Kind.UPDATED, "  Updated: " + change.id()
                        + " " + change.oldVersion() + " -> " + change.newVersion()));
            }
        }
        for (ModInfo mod : diff.added()) {
            lines.add(new Line(Kind.ADDED, "  Added: " + mod.id() + " " + mod.version()));
        }
        return lines;
    }

    /**
     * Lists only the positive counts, grouped with commas under Locale.ROOT. For example,
     * ObjectCounts(1200, 0, 3, 0) gives "1,200 blocks, 3 mobs or other entities in the world".
     */
    static String describe(ObjectCounts counts) {
        if (counts == null || counts.isZero()) {
            return "nothing of it counted in saved chunks";
        }
        List<String> parts = new ArrayList<>();
        if (counts.blocks() > 0) parts.add(String.format(Locale.ROOT, "%,d blocks", counts.blocks()));
        if (counts.blockEntities() > 0) parts.add(String.format(Locale.ROOT, "%,d chests or machines", counts.blockEntities()));
        if (counts.entities() > 0) parts.add(String.format(Locale.ROOT, "%,d mobs or other entities", counts.entities()));
        if (counts.items() > 0) parts.add(String.format(Locale.ROOT, "%,d items", counts.items()));
        return String.join(", ", parts) + " in the world";
    }

    /** Result of the backup decision. */
    public record BackupResult(BackupResult.Status status, Path file, String error) {

        public enum Status { CREATED, FAILED, DISABLED, SKIPPED, NOT_NEEDED }

        /**
         * Only CREATED carries a file and only FAILED carries an error. The other field is null in
         * both, and both are null for the three constants.
         */
        public static BackupResult created(Path file) {
            return new BackupResult(Status.CREATED, file, null);
        }

        public static BackupResult failed(String error) {
            return new BackupResult(Status.FAILED, null, error);
        }

        public static final BackupResult DISABLED = new BackupResult(Status.DISABLED, null, null);

        public static final BackupResult SKIPPED = new BackupResult(Status.SKIPPED, null, null);

        public static final BackupResult NOT_NEEDED = new BackupResult(Status.NOT_NEEDED, null, null);
    }

    /**
     * Chat lines after the review decision.
     */
    public static List<Line> afterReview(BackupResult backup) {
        // The switch expression must cover every Status. DISABLED and NOT_NEEDED give an empty
        // list here, although backupLine() writes an info line for DISABLED.
        return switch (backup.status()) {
            case CREATED -> List.of(new Line(Kind.BACKUP_OK,
                    "[Worldsure] Backup made before loading: " + backup.file()));
            case FAILED -> List.of(new Line(Kind.BACKUP_FAILED,
                    "[Worldsure] The backup FAILED: " + backup.error()
                            + ". Quit without saving if you want to keep the world as it was."));
            case SKIPPED -> List.of(new Line(Kind.INFO, "[Worldsure] Loaded without a backup, as chosen."));
            case DISABLED, NOT_NEEDED -> List.of();
        };
    }

    /**
     * Appends after the change lines, indented like them. NOT_NEEDED adds nothing.
     */
    private static void backupLine(BackupResult backup, List<Line> lines) {
        switch (backup.status()) {
            case CREATED -> lines.add(new Line(Kind.BACKUP_OK, "  A backup was made before loading: " + backup.file()));
            case FAILED -> lines.add(new Line(Kind.BACKUP_FAILED, "  The backup FAILED: " + backup.error()
                    + ". Quit without saving if you want to keep the world as it was."));
            case DISABLED -> lines.add(new Line(Kind.INFO, "  Automatic backups are off (config/worldsure.properties)."));
            case SKIPPED -> lines.add(new Line(Kind.INFO, "  Loaded without a backup, as chosen."));
            case NOT_NEEDED -> {
            }
        }
    }
}
