/*
 * Holds one integer resource identifier, a compile-time constant inlined into callers.
 */
package app.ids;

/** Resource IDs. */
public final class IntegerIds {
    public static final int integerId = 2131951923;
}
