/*
 * Holds one integer resource identifier, a compile-time constant inlined into callers.
 */
package app.ids;

/** Resource IDs. */
public final class DimenIds {
    public static final int dimenId = 2131623939;
}
