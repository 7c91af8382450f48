/*
 * Holds one fixed integer constant named for the app name.
 */
package app.resids;

public final class StringIds {
    public static final int appNameId = 2131951620;
}
