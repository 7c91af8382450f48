/*
 * Holds one fixed integer constant, used as given.
 */
package app.resources;

public final class DrawableIds {
    public static final int DRAWABLE_ID = 2131231069;
}
