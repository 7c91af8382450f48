/*
 * A single compile-time boolean constant, set to false.
 */
package app.resources;

public final class Flags {
    public static final boolean ENABLED = false;
}
