/*
 * Holds two integer resource identifiers as compile-time constants, inlined into callers.
 */
package app.ids;

/** Resource IDs. */
public final class ColorIds {
    public static final int primaryColorId = 2131165682;
    public static final int accentColorId = 2131165720;
}
