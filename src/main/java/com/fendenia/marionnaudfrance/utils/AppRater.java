/*
 * Decides when to ask the user to rate the app and shows the prompt. Each promptIfDue call counts
 * a launch in the apprater preferences and shows the rating dialog on counts 3 to 7. From count 8,
 * or once the user picks the first option, a don't-show-again flag stops further prompts. The
 * dialog is held in a static field, so an open prompt blocks a second one.
 */
package com.fendenia.marionnaudfrance.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.ui.widget.RatingDialog;

public final class AppRater {
    private static RatingDialog dialog;

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        private final boolean isDialogShowing() {
            return (getDialog() != null && getDialog().isShowing());
        }

        /**
         * The editor is the one from promptIfDue, reused to write the flag when option 0 is
         * chosen. Any exception while building or showing the dialog is caught, and promptIfDue
         * still returns true.
         */
        private final void showRatingDialog(final Context mContext, final SharedPreferences.Editor editor) {
            try {
                setDialog(new RatingDialog(mContext));
                RatingDialog dialog = getDialog();
                if (dialog != null) {
                    dialog.show();
                }
                RatingDialog dialog2 = getDialog();
                if (dialog2 != null) {
                    // Index 0 sets the flag and opens the store page for this package; every
                    // option then dismisses the dialog.
                    dialog2.setOptions(R.array.app_rater_options, (dialogInterface, selectedIndex) -> {
                            if (selectedIndex == 0) {
                                if (editor != null) {
                                    editor.putBoolean("rater_dontshowagain", true);
                                    editor.apply();
                                }
                                try {
                                    // On a device with no app for market links,
                                    // ActivityNotFoundException is thrown and swallowed here.
                                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getApplicationContext().getPackageName())));
                                } catch (ActivityNotFoundException e) {
                                    // ignored
                                }
                            }
                            dialogInterface.dismiss();
                    });
                }
            } catch (Exception e) {
                // ignored
            }
        }

        public final boolean promptIfDue(final Context mContext) {
            // While a prompt is open, the call returns early without counting a launch.
            if (isDialogShowing()) {
                return false;
            }
            SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
            if (prefs.getBoolean("rater_dontshowagain", false)) {
                return false;
            }
            SharedPreferences.Editor editor = prefs.edit();
            // Example: the third call reads 2, stores 3 and shows the dialog, while calls 1 and 2
            // return false.
            long launchCount = prefs.getLong("rater_launch_count", 0) + 1;
            editor.putLong("rater_launch_count", launchCount);
            editor.apply();
            if (launchCount >= 3) {
                if (launchCount < 8) {
                    showRatingDialog(mContext, editor);
                    return true;
                } else if (launchCount >= 8) {
                    // A count of 8 or more ends prompting for good without showing anything.
                    editor.putBoolean("rater_dontshowagain", true);
                    editor.apply();
                }
            }
            return false;
        }
    }

    public static final RatingDialog getDialog() {
        return dialog;
    }

    public static final void setDialog(RatingDialog ratingDialog) {
        dialog = ratingDialog;
    }
}
