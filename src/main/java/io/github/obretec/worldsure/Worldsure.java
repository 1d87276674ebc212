package io.github.obretec.worldsure;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cross-platform coordinator. Loader hooks call these methods around world load/join
 * and stay otherwise empty; nothing here knows whether it runs on Fabric or Forge.
 *
 * <p>Failures are logged and the safe outcome (skip the report, still load the world)
 * is chosen instead.</p>
 */
public final class Worldsure {

    /**
     * Also names the backup folder, so changing it orphans existing backups.
     */
    public static final String MOD_ID = "worldsure";
    public static final Logger LOG = LoggerFactory.getLogger("Worldsure");

    /** The join report produced during world load, parked here until the player joins. */
    private static List<Report.Line> pendingReport = List.of();

    /** Backup outcomes decided during a review, keyed by normalized world path. */
    private static final Map<Path, Report.BackupResult> decisions = new ConcurrentHashMap<>();

    /** Object counts of the world being played; replaced when a world loads. */
    private static volatile CountIndex counts = new CountIndex();

    /**
     * Whether the world's saved counts come from a newer Worldsure: they are left as they
     * are and this session's counts are not written on close.
     */
    private static volatile boolean keepCountIndex;

    /**
     * The review of the world last loaded. Published together with
     * {@link #pendingReport}: the dialog's lines and its facts are one result.
     */
    private static WorldReview currentReview;

    /**
     * Static coordinator only.
     */
    private Worldsure() {
    }

    /** What differs between this world and the current environment, plus its saved
     * object counts. Present only when the mod list changed since the last visit: a
     * first visit or an identical list yields no {@code Check}. */
    public record Check(String worldName, ModDiff diff, Map<String, ObjectCounts> counts) {
    }

    /**
     * Diff the world's {@link WorldManifest passport} against what is currently installed.
     * Fail-open throughout: a failure must never block world loading.
     */
    public static Optional<Check> check(Path worldDir, List<ModInfo> installed) {
        String worldName = worldDir.getFileName().toString();
        WorldManifest saved;
        try {
            // Read failures return empty rather than throw: loading must go on.
            saved = WorldManifest.read(worldDir).orElse(null);
        } catch (NewerFormatException e) {
            LOG.warn("World {} was last played with a newer Worldsure (passport format {},"
                    + " this one reads up to {}); skipping the check and leaving the"
                    + " passport as it is", worldName, e.found(), e.known());
            return Optional.empty();
        } catch (IOException e) {
            LOG.error("Could not read the passport of world {}; skipping the check", worldName, e);
            return Optional.empty();
        }

        // A newer passport that still parsed is diffed, but only a warning marks it.
        if (saved != null && saved.isNewer()) {
            LOG.warn("World {} was last played with a newer Worldsure (passport format {},"
                    + " this one reads up to {}); its passport is left as it is",
                    worldName, saved.format(), WorldManifest.FORMAT);
        }
        if (saved == null) {
            LOG.info("World {} has no passport yet; it will be created once the world loads", worldName);
            return Optional.empty();
        }

        // The diff is by ModDiff; WorldReview classifies separately, and the two must agree on
        // what is risky.
        ModDiff diff = ModDiff.between(saved.mods(), installed);
        if (diff.isEmpty()) {
            LOG.info("World {}: mod list unchanged ({} mods)", worldName, installed.size());
            return Optional.empty();
        }

        return Optional.of(new Check(worldName, diff, saved.counts()));
    }

    /**
     * Back up the world right away, without waiting for a risk assessment.
     * Fail-open: a failed backup is reported, not thrown.
     *
     * <p>Runs synchronously on the thread it is called from.</p>
     */
    public static Report.BackupResult backup(Path worldDir, Path gameDir, Path configDir) {
        WorldsureConfig config = loadConfig(configDir);
        // With backups off, nothing is written and no disk space is checked.
        if (!config.autoBackup()) {
            return Report.BackupResult.DISABLED;
        }
        try {
            long start = System.nanoTime();
            Path zip = WorldBackup.create(worldDir, gameDir, config.keepBackups(), LocalDateTime.now());
            LOG.info("Backed up world {} in {} ms", worldDir.getFileName(),
                    (System.nanoTime() - start) / 1_000_000);
            // Relative to the game folder, so reports show a short path.
            return Report.BackupResult.created(gameDir.relativize(zip));
        } catch (IOException | RuntimeException e) {
            LOG.error("World backup failed", e);
            // The message may be null; WorldReview.Backup.of turns it into "null".
            return Report.BackupResult.failed(e.getMessage());
        }
    }

    /**
     * Remember what the player decided about one world's backup, for
     * {@link #beforeWorldLoad} to pick up when that world loads.
     */
    public static void rememberDecision(Path worldDir, Report.BackupResult backup) {
        // Overwrites an earlier decision for the same world; it is consumed once by
        // beforeWorldLoad.
        decisions.put(worldDir.toAbsolutePath().normalize(), backup);
    }

    /**
     * Before the world is read, back it up if its mod list changed in a risky way (unless
     * a review already decided the backup), then park the join report for
     * {@link #takeJoinReport()}. Returns the report lines.
     */
    public static synchronized List<Report.Line> beforeWorldLoad(Path worldDir, Path gameDir,
                                                                 Path configDir, List<ModInfo> installed) {
        // Reset first so a failure partway leaves no report from the previous world.
        pendingReport = List.of();
        currentReview = null;

        // Removed, not read, so a decision applies to one load only.
        Report.BackupResult decided = decisions.remove(worldDir.toAbsolutePath().normalize());

        // Counts load before the passport is read so this world's index replaces the previous
        // world's.
        loadCounts(worldDir);

        int keep = loadConfig(configDir).keepBackups();

        Optional<WorldReview> review = review(worldDir, configDir, installed);

        // Reads the passport a second time; review() and check() each read independently.
        Optional<Check> check = check(worldDir, installed);
        if (check.isEmpty()) {
            // nothing to report: no backup needed, or a first visit when there is no passport; a
            // passport that review() could not read leaves no review, as below
            currentReview = review.map(r ->
                    new WorldReview(r.worldName(), r.savedAt(), r.entries(),
                            new WorldReview.Backup(WorldReview.BackupState.NOT_NEEDED, "", keep)))
                    .orElseGet(() -> Files.isRegularFile(WorldManifest.path(worldDir)) ? null
                    : new WorldReview(worldDir.getFileName().toString(), null,
                    WorldReview.entries(installed, installed, Map.of()),
                    new WorldReview.Backup(WorldReview.BackupState.FIRST_VISIT, "", keep)));
            return List.of();
        }
        ModDiff diff = check.get().diff();

        Report.BackupResult backup = Report.BackupResult.NOT_NEEDED;
        // A player's decision overrides the risk check, even when it was to skip.
        if (decided != null) {
            backup = decided;
        } else if (diff.isRisky()) {
            // Synchronous backup inside the lock, so the world does not load until the zip is
            // written.
            backup = backup(worldDir, gameDir, configDir);
        }
        // Review absent means the passport could not be read in review(), so currentReview stays
        // null.
        if (review.isPresent()) {
            currentReview = new WorldReview(review.get().worldName(), review.get().savedAt(),
                    review.get().entries(), WorldReview.Backup.of(backup, keep));
        }
        List<Report.Line> lines = Report.build(check.get().worldName(), diff,
                check.get().counts(), backup);

        for (Report.Line line : lines) {
            switch (line.kind()) {
                // Only removals, downgrades and failed backups are warnings; everything else logs
                // as info.
                case REMOVED, DOWNGRADED, BACKUP_FAILED -> LOG.warn(line.text());
                default -> LOG.info(line.text());
            }
        }
        // after a review, the join only gets the report for the decided backup
        pendingReport = decided != null ? Report.afterReview(backup) : List.copyOf(lines);
        // The caller gets the full lines even when the join only gets the short report.
        return List.copyOf(lines);
    }

    /**
     * The review of a world's saved mod list against the installed one, with the backup
     * a risky change would get. Separate from {@link Check}, which answers "did the list
     * change"; this answers "is it risky, and what exactly".
     */
    public static Optional<WorldReview> review(Path worldDir, Path configDir, List<ModInfo> installed) {
        WorldManifest saved;
        try {
            // Silent on a newer passport to avoid logging the same warning twice per load.
            saved = WorldManifest.read(worldDir).orElse(null);
        } catch (NewerFormatException e) {
            // check() logs this case
            return Optional.empty();
        } catch (IOException e) {
            LOG.error("Could not read the passport of world {}", worldDir.getFileName(), e);
            return Optional.empty();
        }
        if (saved == null) {
            return Optional.empty();
        }
        WorldsureConfig config = loadConfig(configDir);
        List<WorldReview.Entry> entries = WorldReview.entries(saved.mods(), installed, saved.counts());
        // Backup is null only in this temporary used to evaluate isRisky.
        WorldReview partial = new WorldReview(worldDir.getFileName().toString(), saved.savedAt(), entries, null);
        // before any backup ran, the state only says what will happen
        WorldReview.BackupState state;
        if (!partial.isRisky()) {
            state = WorldReview.BackupState.NOT_NEEDED;
        } else if (config.autoBackup()) {
            state = WorldReview.BackupState.WILL_BACKUP;
        } else {
            state = WorldReview.BackupState.DISABLED;
        }
        return Optional.of(new WorldReview(partial.worldName(), partial.savedAt(), entries,
                new WorldReview.Backup(state, "", config.keepBackups())));
    }

    /** The last world's review, if a world has been entered this session. */
    public static synchronized Optional<WorldReview> currentReview() {
        // Null after a world closes or before the first load.
        return Optional.ofNullable(currentReview);
    }

    private static WorldsureConfig loadConfig(Path configDir) {
        try {
            return WorldsureConfig.load(configDir);
        } catch (IOException e) {
            // Defaults are used so a bad config file never blocks loading.
            LOG.error("Could not read {}; using defaults", WorldsureConfig.FILE_NAME, e);
            return WorldsureConfig.DEFAULT;
        }
    }

    /**
     * Read a world's saved count index into the live one at the start of its load. An index
     * from a newer Worldsure is {@link #keepCountIndex kept untouched}: this session starts
     * from an empty index that is not saved. An unreadable one starts over.
     */
    private static void loadCounts(Path worldDir) {
        // Reset each load so a flag from a previous world does not carry over.
        keepCountIndex = false;
        try {
            counts = CountIndex.read(worldDir);
        } catch (NewerFormatException e) {
            LOG.warn("The object counts of world {} were saved by a newer Worldsure (format {},"
                    + " this one reads up to {}); they are left as they are and this session's"
                    + " counts are not saved", worldDir.getFileName(),
                    e.found(), e.known());
            // A fresh index lets counting run without touching the newer saved one.
            counts = new CountIndex();
            keepCountIndex = true;
        } catch (IOException e) {
            LOG.error("Could not read the object counts of world {}; counting starts over",
                    worldDir.getFileName(), e);
            counts = new CountIndex();
        }
    }

    /** The object counts of the world being played right now. */
    public static CountIndex counts() {
        // May return a different index after the next world loads; callers should not cache it.
        return counts;
    }

    /** After a world loads, record the mods it now runs in its passport. */
    public static void afterWorldLoad(Path worldDir, String loader, List<ModInfo> installed) {
        // Runs after load so the passport records the mods the world was actually loaded with.
        writePassport(worldDir, loader, installed);
    }

    private static void writePassport(Path worldDir, String loader, List<ModInfo> installed) {
        // Reads the passport again just to decide whether writing is allowed.
        if (hasNewerPassport(worldDir)) {
            // a newer Worldsure's passport is left as it is
            return;
        }
        // Offset date-time at second precision, e.g. "2024-05-01T12:00:00+02:00".
        String now = OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
        // Counts are this session's totals, which replace any earlier saved counts, unless they
        // are not saved for a newer index: then the passport keeps the counts it holds.
        Map<String, ObjectCounts> totals = counts.totals();
        try {
            if (keepCountIndex) totals = WorldManifest.read(worldDir).map(WorldManifest::counts).orElse(totals);
        } catch (IOException e) {
            // an unreadable passport is replaced
        }
        try {
            new WorldManifest(loader, now, installed, totals).write(worldDir);
        } catch (IOException e) {
            LOG.error("Could not write the passport of world {}", worldDir.getFileName(), e);
        }
    }

    private static boolean hasNewerPassport(Path worldDir) {
        try {
            return WorldManifest.read(worldDir).map(WorldManifest::isNewer).orElse(false);
        } catch (NewerFormatException e) {
            // A newer passport that cannot be parsed is still protected.
            return true;
        } catch (IOException e) {
            // an unreadable passport is replaced
            return false;
        }
    }

    /**
     * Pull the pending report once the player has actually joined. Returns empty when
     * there is nothing to show, and clears the channel so it is shown exactly once.
     */
    public static synchronized List<Report.Line> takeJoinReport() {
        List<Report.Line> report = pendingReport;
        // Cleared so a second call, or a rejoin, shows nothing.
        pendingReport = List.of();
        return report;
    }

    /**
     * When the world closes, clear the session's report and review, save the object
     * counts (unless they belong to a newer Worldsure) and refresh the passport.
     */
    public static synchronized void onWorldClosed(Path worldDir, String loader,
                                                  List<ModInfo> installed) {
        // Cleared first so a failing count write still leaves no stale report.
        pendingReport = List.of();
        currentReview = null;
        try {
            // Skipped for a newer index so its saved counts are not overwritten.
            if (!keepCountIndex) {
                counts.write(worldDir);
            }
        } catch (IOException e) {
            LOG.error("Could not write the object counts of world {}", worldDir.getFileName(), e);
        }
        // Runs even if the count write failed.
        writePassport(worldDir, loader, installed);
    }
}
