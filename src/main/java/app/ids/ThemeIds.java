/*
 * Holds one integer resource identifier, a compile-time constant inlined into callers.
 */
package app.ids;

/** Resource IDs. */
public final class ThemeIds {
    public static final int styleId = 2131099648;
}
