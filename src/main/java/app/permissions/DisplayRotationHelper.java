/*
 * Records that the renderer's viewport needs updating: onSurfaceChanged stores the new size, and a
 * DisplayManager change report for the activity's display sets the same flag.
 */
package app.permissions;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

/**
 * Follows the display rotation and the GL surface size while the activity is resumed; a change
 * of either marks the viewport as changed.
 */
public final class DisplayRotationHelper implements DisplayManager.DisplayListener {
    private final DisplayManager displayManager;
    private final Display display;
    private boolean viewportChanged;
    private int viewportWidth;
    private int viewportHeight;

    public DisplayRotationHelper(Activity activity) {
        displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        display = activity.getWindowManager().getDefaultDisplay();
    }

    public void onResume() {
        // A null handler delivers callbacks on the calling thread's looper. Each onResume needs a
        // matching onPause so the listener does not stay registered.
        displayManager.registerDisplayListener(this, null);
    }

    public void onPause() {
        displayManager.unregisterDisplayListener(this);
    }

    public void onSurfaceChanged(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
        viewportChanged = true;
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
        // Changes to other displays, such as an external screen, are ignored.
        if (displayId == display.getDisplayId()) {
            viewportChanged = true;
        }
    }
}
