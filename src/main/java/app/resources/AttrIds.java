/*
 * Holds one fixed integer constant, used as given.
 */
package app.resources;

public final class AttrIds {
    public static final int attrId = 2130772019;
}
