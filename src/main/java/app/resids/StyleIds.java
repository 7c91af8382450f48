/*
 * Holds one fixed integer constant named for a theme style.
 */
package app.resids;

public final class StyleIds {
    public static final int themeStyleId = 2131689472;
}
