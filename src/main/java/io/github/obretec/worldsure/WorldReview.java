package io.github.obretec.worldsure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The whole review behind the notification: every mod the dialog is about, classified
 * before and now, plus what the world holds and whether it was backed up.
 */
public record WorldReview(String worldName, String savedAt, List<Entry> entries, Backup backup) {

    /**
     * Declaration order is the sort order of entries, so reordering constants changes how the
     * dialog lists them.
     */
    public enum Status {
        /** In the passport, gone now. */
        REMOVED,
        /** Installed version is older than the saved one. */
        DOWNGRADED,
        /** Installed version is newer than the saved one. */
        UPDATED,
        /** Installed now, absent from the passport. */
        ADDED,
        /** Same version as saved; context only. */
        UNCHANGED
    }

    /**
     * oldVersion is "" for ADDED and newVersion "" for REMOVED; never null.
     */
    public record Entry(String id, Status status, String oldVersion, String newVersion,
                        ObjectCounts counts) {
    }

    /**
     * The first three are predictions made before a backup; CREATED, FAILED and SKIPPED are
     * outcomes.
     */
    public enum BackupState {
        /** The change is risky and automatic backups are on: a backup will be made. */
        WILL_BACKUP,
        /** Disabled: the operator turned it off in the config. */
        DISABLED,
        /** The mod list is not risky; no backup is needed. */
        NOT_NEEDED,
        /** A backup was written; the detail is its path. */
        CREATED,
        /** The backup failed; the detail is the cause. */
        FAILED,
        /** The backup was skipped. */
        SKIPPED,
        /** The world had no readable passport yet. */
        FIRST_VISIT
    }

    /**
     * Backup section state; {@link #detail} is whatever the state refers to: the path
     * written, the failure cause. {@link #keep} is the configured number of backups kept.
     */
    public record Backup(BackupState state, String detail, int keep) {

        /** The real outcome; exhaustive over the backup statuses, so a status added later
         * fails to compile here. */
        static Backup of(Report.BackupResult result, int keep) {
            // No default branch, so the compiler enforces that every result status is mapped.
            return switch (result.status()) {
                case CREATED -> new Backup(BackupState.CREATED, result.file().toString(), keep);
                // String.valueOf turns a null error into the text "null" rather than throwing.
                case FAILED -> new Backup(BackupState.FAILED, String.valueOf(result.error()), keep);
                case DISABLED -> new Backup(BackupState.DISABLED, "", keep);
                case SKIPPED -> new Backup(BackupState.SKIPPED, "", keep);
                case NOT_NEEDED -> new Backup(BackupState.NOT_NEEDED, "", keep);
            };
        }
    }

    /**
     * Classify the diff between the passport and what is installed now, sorted by status
     * and then id.
     */
    public static List<Entry> entries(List<ModInfo> saved, List<ModInfo> installed,
                                      Map<String, ObjectCounts> counts) {
        // Duplicate ids collapse to the version listed last.
        Map<String, String> before = toMap(saved);
        Map<String, String> now = toMap(installed);

        List<Entry> entries = new ArrayList<>();
        before.forEach((id, version) -> {
            // mods without recorded counts get zero
            ObjectCounts counted = counts.getOrDefault(id, ObjectCounts.ZERO);
            String nowVersion = now.get(id);
            if (nowVersion == null) {
                entries.add(new Entry(id, Status.REMOVED, version, "", counted));
            } else if (nowVersion.equals(version)) {
                entries.add(new Entry(id, Status.UNCHANGED, version, nowVersion, counted));
            } else {
                // any change that is not a downgrade counts as an update
                ModDiff.VersionChange change = new ModDiff.VersionChange(id, version, nowVersion);
                // Whether a change is a downgrade is decided by ModDiff.VersionChange, not by
                // string order.
                entries.add(new Entry(id, change.isDowngrade()
                        ? Status.DOWNGRADED : Status.UPDATED, version, nowVersion, counted));
            }
        });
        now.forEach((id, version) -> {
            if (!before.containsKey(id)) {
                // Added mods can still carry counts if the passport recorded their namespace.
                entries.add(new Entry(id, Status.ADDED, "", version, counts.getOrDefault(id, ObjectCounts.ZERO)));
            }
        });

        entries.sort(Comparator.comparing(Entry::status).thenComparing(Entry::id));
        // Immutable copy, so the review's entries cannot be changed by callers.
        return List.copyOf(entries);
    }

    private static Map<String, String> toMap(List<ModInfo> mods) {
        Map<String, String> map = new LinkedHashMap<>();
        mods.forEach(mod -> map.put(mod.id(), mod.version()));
        return map;
    }

    /** Every entry except the unchanged ones. */
    public List<Entry> changes() {
        // Keeps the status-then-id order of entries.
        return entries.stream().filter(entry -> entry.status() != Status.UNCHANGED).toList();
    }

    public boolean hasChanges() {
        return entries.stream().anyMatch(entry -> entry.status() != Status.UNCHANGED);
    }

    /** Removals, downgrades and updates each count as risky. */
    public boolean isRisky() {
        // Only ADDED and UNCHANGED are not risky; adding a mod alone never triggers a backup.
        return entries.stream().anyMatch(entry ->
                entry.status() == Status.REMOVED
                        || entry.status() == Status.DOWNGRADED
                        || entry.status() == Status.UPDATED);
    }

    public long count(Status status) {
        return entries.stream().filter(entry -> entry.status() == status).count();
    }
}
