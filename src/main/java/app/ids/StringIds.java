/*
 * Holds one integer resource identifier, a compile-time constant inlined into callers.
 */
package app.ids;

/** Resource IDs. */
public final class StringIds {
    public static final int stringId = 2131755010;
}
