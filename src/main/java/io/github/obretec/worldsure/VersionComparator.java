/*
 * Orders version strings. Build metadata after the first '+' is dropped, and the text before the
 * first '-' is compared piece by piece, split on dots and underscores, with missing pieces read as
 * "0". Only on a tie does the pre-release after that '-' decide: a version without one ranks
 * higher, and otherwise its pieces, split on dots, underscores and dashes, are compared in turn.
 * Numeric pieces compare by value and text pieces compare case-insensitively. For example,
 * "1.2.0+b5" equals "1.2", and "2.0-beta.2" is below "2.0-beta.10", which is below "2.0".
 */
package io.github.obretec.worldsure;

import java.util.Comparator;

/** Compares version strings well enough to tell updates from downgrades. */
public final class VersionComparator implements Comparator<String> {

    public static final VersionComparator INSTANCE = new VersionComparator();

    private VersionComparator() {
    }

    @Override
    public int compare(String a, String b) {
        // Stripping comes first, so a dash after the '+' is ignored: "1.0+a-b" has no pre-release.
        a = stripBuild(a);
        b = stripBuild(b);

        // Both parts split at the first dash, so "1.0-rc-1" has main part "1.0" and pre-release
        // "rc-1".
        int byMain = compareDottedRevision(mainPart(a), mainPart(b));
        if (byMain != 0) {
            return byMain;
        }
        String preA = preRelease(a);
        String preB = preRelease(b);
        if (preA.isEmpty() && !preB.isEmpty()) {
            return 1;  // final release beats pre-release
        }
        if (!preA.isEmpty() && preB.isEmpty()) {
            return -1;
        }
        if (preA.isEmpty()) {
            return 0;
        }
        String[] pa = preA.split("[._-]");
        String[] pb = preB.split("[._-]");
        for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
            int byPart = comparePart(pa[i], pb[i]);
            if (byPart != 0) {
                return byPart;
            }
        }

        // When all shared pieces match, "1.0-rc" ranks below "1.0-rc.1".
        return Integer.compare(pa.length, pb.length);  // fewer identifiers rank lower
    }

    private static String stripBuild(String version) {
        int plus = version.indexOf('+');
        return plus < 0 ? version : version.substring(0, plus);
    }

    private static String mainPart(String version) {
        int dash = version.indexOf('-');
        return dash < 0 ? version : version.substring(0, dash);
    }

    private static String preRelease(String version) {
        int dash = version.indexOf('-');
        return dash < 0 ? "" : version.substring(dash + 1);
    }

    private static int compareDottedRevision(String a, String b) {
        // A dash cannot occur here, because mainPart() already cut at the first one.
        String[] pa = a.split("[._]");
        String[] pb = b.split("[._]");
        int length = Math.max(pa.length, pb.length);
        for (int i = 0; i < length; i++) {
            String partA = i < pa.length ? pa[i] : "0";  // "1.2" == "1.2.0"
            String partB = i < pb.length ? pb[i] : "0";
            int byPart = comparePart(partA, partB);
            if (byPart != 0) {
                return byPart;
            }
        }
        return 0;
    }

    private static int comparePart(String a, String b) {
        // An empty piece counts as text, so it ranks below any number.
        boolean numericA = !a.isEmpty() && a.chars().allMatch(Character::isDigit);
        boolean numericB = !b.isEmpty() && b.chars().allMatch(Character::isDigit);
        if (numericA && numericB) {
            // compare without leading zeros by length first, then lexicographically
            String trimmedA = a.replaceFirst("^0+(?=.)", "");
            String trimmedB = b.replaceFirst("^0+(?=.)", "");
            if (trimmedA.length() != trimmedB.length()) {
                return Integer.compare(trimmedA.length(), trimmedB.length());
            }
            return trimmedA.compareTo(trimmedB);
        }
        if (numericA != numericB) {
            return numericA ? 1 : -1;  // numeric identifiers rank above text
        }
        // Letters compare case-insensitively, so "RC1" equals "rc1".
        return a.compareToIgnoreCase(b);
    }
}
