/*
 * Builder.attach() puts a click listener on an image view, and the listener calls show(). show()
 * copies the view's current drawable into a new full-screen dialog, and detach() removes the
 * listener again. Nothing is cached between taps, so each tap shows whatever the view holds at
 * that moment.
 */
package app.widget.imageviewer;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Tap-to-zoom for image views: a tap on an attached view opens its current picture full screen
 * in a dialog, and a tap on the picture closes it.
 */
public final class ImageViewerHelper {

    private ImageViewerHelper() {
    }

    /**
     * Removes the tap listener that attach() set, so the view no longer opens the viewer.
     */
    public static void detach(View view) {
        if (view != null) {
            // setOnClickListener made the view clickable, and clearing the listener does not undo
            // that, so clickable is reset explicitly.
            view.setOnClickListener(null);
            view.setClickable(false);
        }
    }

    /**
     * Shows the target's drawable full screen. Nothing opens while the image has not loaded yet
     * or once the activity is finishing.
     */
    static void show(Activity activity, ImageView target) {
        Drawable drawable = target.getDrawable();
        // A finishing activity's window is going away, so no dialog is started on it.
        if (drawable == null || activity.isFinishing()) {
            return;
        }
        // A copy of the drawable keeps the pager's view and the dialog's view from sharing state.
        Drawable.ConstantState state = drawable.getConstantState();
        // Without a ConstantState, the same drawable object is shown in both views.
        Drawable picture = state != null ? state.newDrawable(activity.getResources()) : drawable;

        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageDrawable(picture);
        // The listener captures the dialog, so a tap anywhere on the full-screen picture closes
        // it.
        imageView.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    public static class ImageViewerBuilder {

        private final Activity activity;
        private ImageView target;

        public ImageViewerBuilder(Activity activity) {
            this.activity = activity;
        }

        public ImageViewerBuilder setTarget(ImageView target) {
            this.target = target;
            return this;
        }

        /**
         * Makes a tap on the target open the viewer; throws when no target was set.
         */
        public void attach() {
            if (target == null) {
                throw new IllegalStateException("No target image view set");
            }
            // Copying the field to a local pins the view, so a later setTarget() does not change
            // what an already attached listener opens.
            final ImageView view = target;
            view.setOnClickListener(v -> show(activity, view));
        }
    }
}
