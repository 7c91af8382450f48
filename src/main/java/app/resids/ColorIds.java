/*
 * Holds three fixed integer constants named for colors, used as given.
 */
package app.resids;

public final class ColorIds {
    public static final int primaryColorId = 2131099697;
    public static final int accentColorId = 2131099907;
    public static final int highlightColorId = 2131099929;
}
