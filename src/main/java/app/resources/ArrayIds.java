/*
 * One-element integer array and the index 0 used to read it.
 */
package app.resources;

public final class ArrayIds {
    public static final int[] attrIds = {2130968996};
    public static final int index = 0;
}
