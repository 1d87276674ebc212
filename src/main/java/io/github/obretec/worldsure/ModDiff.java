/*
 * Compares two mod lists by id. Each list becomes an id-to-version map. Saved ids missing now are
 * removals, saved ids whose version string differs are changes, and ids found only in the current
 * list are additions. Each result list is sorted by id and wrapped in an unmodifiable copy.
 * isRisky() and hasDowngrade() read the result, and the downgrade test ranks versions with
 * VersionComparator.
 */
package io.github.obretec.worldsure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The difference between the mods saved in a world and the mods loaded now. */
public record ModDiff(List<ModInfo> removed, List<ModDiff.VersionChange> changed, List<ModInfo> added) {

    public record VersionChange(String id, String oldVersion, String newVersion) {
        public boolean isDowngrade() {
            // Only a strictly lower rank is a downgrade. "1.2" and "1.2.0" rank equal, so
            // between() can list them as changed while isDowngrade() returns false.
            return VersionComparator.INSTANCE.compare(newVersion, oldVersion) < 0;
        }
    }

    public static ModDiff between(List<ModInfo> saved, List<ModInfo> current) {
        Map<String, String> before = toMap(saved);
        Map<String, String> now = toMap(current);

        List<ModInfo> removed = new ArrayList<>();
        List<VersionChange> changed = new ArrayList<>();
        List<ModInfo> added = new ArrayList<>();

        before.forEach((id, version) -> {
            String nowVersion = now.get(id);
            if (nowVersion == null) {
                removed.add(new ModInfo(id, version));
            } else if (!nowVersion.equals(version)) {
                changed.add(new VersionChange(id, version, nowVersion));
            }
        });
        now.forEach((id, version) -> {
            if (!before.containsKey(id)) {
                added.add(new ModInfo(id, version));
            }
        });

        // Sorting by id makes the output independent of the order of the input lists.
        removed.sort(Comparator.comparing(ModInfo::id));
        changed.sort(Comparator.comparing(VersionChange::id));
        added.sort(Comparator.comparing(ModInfo::id));
        return new ModDiff(List.copyOf(removed), List.copyOf(changed), List.copyOf(added));
    }

    private static Map<String, String> toMap(List<ModInfo> mods) {
        Map<String, String> map = new LinkedHashMap<>();
        // A repeated id keeps the version of its last entry, at the position of its first.
        mods.forEach(mod -> map.put(mod.id(), mod.version()));
        return map;
    }

    public boolean isEmpty() {
        return removed.isEmpty() && changed.isEmpty() && added.isEmpty();
    }

    /** Removals and any version change count as risky; additions do not. */
    public boolean isRisky() {
        // Any version change counts, including an ordinary update to a newer version.
        return !removed.isEmpty() || !changed.isEmpty();
    }

    public boolean hasDowngrade() {
        return changed.stream().anyMatch(VersionChange::isDowngrade);
    }
}
