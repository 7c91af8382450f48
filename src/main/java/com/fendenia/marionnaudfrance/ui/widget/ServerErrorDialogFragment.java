/*
 * Shows a dialog for the server error codes 500 and 503; the dialog can't be cancelled, and its
 * close button may notify a listener. The code is kept in the saved state. After recreation the
 * listener is looked up on the parent fragment, then on the activity, because a listener passed to
 * create is held only in a field of the old instance. The static methods mirror the Companion
 * helpers.
 */
package com.fendenia.marionnaudfrance.ui.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;

import com.fendenia.marionnaudfrance.R;

public final class ServerErrorDialogFragment extends DialogFragment {
    public interface OnServerErrorListener {
        void onClose();
    }

    private static final String KEY_ERROR_CODE = "errorCode";

    private int errorCode;
    private OnServerErrorListener serverErrorListener;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this the code would reset to 0 after recreation, and the 503 check in the close
        // handler would no longer apply.
        outState.putInt(KEY_ERROR_CODE, errorCode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Falls back to the current field value when the key is absent.
            errorCode = savedInstanceState.getInt(KEY_ERROR_CODE, errorCode);
        }
        // A listener set through create takes precedence, and the parent fragment is checked
        // before the activity.
        if (serverErrorListener == null) {
            if (getParentFragment() instanceof OnServerErrorListener) {
                serverErrorListener = (OnServerErrorListener) getParentFragment();
            } else if (getActivity() instanceof OnServerErrorListener) {
                serverErrorListener = (OnServerErrorListener) getActivity();
            }
        }
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialog.getLayoutInflater().inflate(R.layout.server_error_dialog, null));
        // Back presses and taps outside are disabled, leaving the close button to dismiss the
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button closeButton = dialog.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(v -> {
            // For 503 the dialog just closes without calling onClose; for 500 the listener is
            // notified first.
            if (errorCode != 503 && serverErrorListener != null) {
                serverErrorListener.onClose();
            }
            dialog.dismiss();
        });
        return dialog;
    }

    public final void showIfServerError(FragmentManager fragmentManager, int errorCode) {
        // Codes other than 500 and 503 are ignored and nothing is shown; show is called with a
        // null tag.
        if (Companion.isServerError(errorCode)) {
            this.errorCode = errorCode;
            show(fragmentManager, null);
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public final boolean isServerError(int errorCode) {
            return kotlin.collections.ArraysKt.contains(getServerErrorCodes(), errorCode);
        }

        public final ServerErrorDialogFragment create(OnServerErrorListener onServerErrorListener) {
            ServerErrorDialogFragment dialog = new ServerErrorDialogFragment();
            setServerErrorListener(dialog, onServerErrorListener);
            return dialog;
        }
    }

    public static final Companion Companion = new Companion();

    /**
     * Membership is checked by value through Kotlin's contains, so an int argument matches after
     * boxing.
     */
    private static final Integer[] SERVER_ERROR_CODES = {500, 503};

    public static final Integer[] getServerErrorCodes() {
        return SERVER_ERROR_CODES;
    }

    public static final void setServerErrorListener(ServerErrorDialogFragment fragment, OnServerErrorListener onServerErrorListener) {
        fragment.serverErrorListener = onServerErrorListener;
    }

    public static final boolean isServerError(int errorCode) {
        return ServerErrorDialogFragment.Companion.isServerError(errorCode);
    }

    public static final ServerErrorDialogFragment create(OnServerErrorListener onServerErrorListener) {
        return ServerErrorDialogFragment.Companion.create(onServerErrorListener);
    }
}
