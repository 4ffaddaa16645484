// Stand-in for Fabric Loader's Version, semantic versions only: dotted numbers, an optional
// pre-release after '-' (lower than the release) and '+build' metadata that is ignored.
package net.fabricmc.loader.api;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Fabric Loader's Version is an interface whose parse falls back to a plain string version for
 * text that isn't semantic; this stub has no such fallback and throws VersionParsingException
 * instead.
 */
public final class Version implements Comparable<Version> {
    private static final Pattern FORMAT = Pattern.compile("\\d{1,9}(\\.\\d{1,9})*(-[0-9A-Za-z.-]+)?(\\+[0-9A-Za-z.-]+)?");

    private final String text;
    private final int[] parts;
    private final String[] pre; // null for a release

    private Version(String text, int[] parts, String[] pre) {
        this.text = text;
        this.parts = parts;
        this.pre = pre;
    }

    public static Version parse(String s) throws VersionParsingException {
        if (s == null || !FORMAT.matcher(s).matches()) throw new VersionParsingException("Not a semantic version: " + s);
        String core = s.split("\\+", 2)[0];
        int dash = core.indexOf('-');
        int[] parts = Arrays.stream((dash < 0 ? core : core.substring(0, dash)).split("\\.")).mapToInt(Integer::parseInt).toArray();
        return new Version(s, parts, dash < 0 ? null : core.substring(dash + 1).split("\\."));
    }

    public String getFriendlyString() {
        return text;
    }

    @Override
    public int compareTo(Version o) {
        for (int i = 0; i < Math.max(parts.length, o.parts.length); i++) {
            int c = Integer.compare(i < parts.length ? parts[i] : 0, i < o.parts.length ? o.parts[i] : 0);
            if (c != 0) return c;
        }
        if (pre == null || o.pre == null) return pre == o.pre ? 0 : pre == null ? 1 : -1;
        // pre-releases as SemVer orders them: numeric identifiers numerically and below words
        for (int i = 0; i < Math.min(pre.length, o.pre.length); i++) {
            boolean n = pre[i].matches("\\d+"), on = o.pre[i].matches("\\d+");
            int c = n && on ? Long.compare(Long.parseLong(pre[i]), Long.parseLong(o.pre[i]))
                    : n != on ? (n ? -1 : 1) : pre[i].compareTo(o.pre[i]);
            if (c != 0) return c;
        }
        return Integer.compare(pre.length, o.pre.length);
    }

    @Override
    public String toString() {
        return text;
    }
}
