/*
 * Holds four fixed integer constants named for icons, used as given.
 */
package app.resids;

public final class IconIds {
    public static final int iconPrimaryId = 2131231080;
    public static final int iconSecondaryId = 2131231453;
    public static final int iconAltId = 2131231454;
    public static final int iconLargeId = 2131231457;
}
