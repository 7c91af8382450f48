/*
 * Shows simple alert dialogs with a title, a message and a single OK button through the AppCompat
 * AlertDialog.Builder. Every dialog is built non-cancelable, so back presses and outside taps do
 * not close it and OK is the only button. Variants differ in whether a theme resource is passed to
 * the builder and whether OK runs a Runnable. The OK button dismisses the dialog in every case.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.resids.StyleIds;

public final class DialogUtils {

    /**
     * title and message are string resource ids, resolved before delegating; a null context shows
     * nothing.
     */
    public static void showResourceDialog(Context context, int title, int message) {
        if (context != null) {
            showDialog(context, context.getString(title), context.getString(message));
        }
    }

    public static void showDialog(Context context, String title, String message) {
        if (context != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                    .setTitle(title);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setMessage(message);

            dialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
            // The builder's icon is set from StyleIds.themeStyleId, and show() both creates and
            // displays the dialog.
            dialogBuilder.setIcon(StyleIds.themeStyleId)
                    .show();
        }
    }

    /**
     * Same as showDialog, but the theme style resource id is passed to the builder, overriding the
     * context's dialog theme.
     */
    public static void showThemedDialog(Context context, String title, String message, int theme) {
        if (context != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, theme)
                    .setTitle(title);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setMessage(message);

            dialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
            dialogBuilder.setIcon(StyleIds.themeStyleId)
                    .show();
        }
    }

    public static void showDialogWithAction(Context context, String title, String message, Runnable runnable) {
        if (context != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                    .setTitle(title);
            dialogBuilder.setMessage(message);
            dialogBuilder.setCancelable(false);

            // OK runs the Runnable through runRunnable, which calls it without a null check, so a
            // non-null action is required here.
            dialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> runRunnable(runnable, dialog, which));
            dialogBuilder.setIcon(StyleIds.themeStyleId)
                    .show();
        }
    }

    /**
     * context must be non-null here. A null runnable is allowed and OK then just closes the
     * dialog.
     */
    public static void showThemedDialogWithAction(Context context, String title, String message, Runnable runnable, int themeId) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, themeId)
                .setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setCancelable(false);

        dialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> runIfNotNull(runnable, dialog, which));
        dialogBuilder.setIcon(StyleIds.themeStyleId)
                .show();
    }

    /**
     * The dialog and button arguments are ignored and only match the click listener's shape.
     */
    private static void runRunnable(Runnable runnable, DialogInterface dialog, int which) {
        runnable.run();
    }

    private static void runIfNotNull(Runnable runnable, DialogInterface dialog, int which) {
        if (runnable != null)
            runnable.run();
    }

}
