/*
 * Holds two fixed integer constants, used as given.
 */
package app.resids;

public final class AttrPairIds {
    public static final int firstAttrId = 2130772015;
    public static final int secondAttrId = 2130772016;
}
