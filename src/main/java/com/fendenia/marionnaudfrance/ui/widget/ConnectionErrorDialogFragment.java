/*
 * Non-cancellable dialog fragment that shows an offline message with a close button. The button
 * calls an optional DismissListener and then dismisses the dialog. Instances come from
 * Companion.newInstance, which stores the listener in a plain field.
 */
package com.fendenia.marionnaudfrance.ui.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.fendenia.marionnaudfrance.R;


public final class ConnectionErrorDialogFragment extends DialogFragment {
    public static final Companion companion = new Companion();
    private DismissListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog it = new Dialog(this.requireContext(), R.style.AppTheme_ProductDetail);
        View contentView = it.getLayoutInflater().inflate(R.layout.connection_error_dialog, null, false);
        it.setContentView(contentView);
        // Back presses and outside touches don't close it, so the close button is the user's only
        // way to dismiss it.
        it.setCancelable(false);
        it.setTitle(R.string.offline_dialog_title);
        ((ActionbarTextView) it.findViewById(R.id.dialogTitle)).setText(R.string.offline_dialog_title);
        ((ActionbarTextView) it.findViewById(R.id.dialogTitle)).setTextColor(ContextCompat.getColor(it.getContext(), R.color.colorPrimary));
        ((Button) it.findViewById(R.id.btnClose)).setOnClickListener(v -> {
            // Read when clicked, so a listener set after creation still applies. With a null
            // listener the button only dismisses.
            DismissListener listener = this.getListener();
            if (listener != null) {
                listener.onDismiss();
            }
            it.dismiss();
        });
        return it;
    }

    public final DismissListener getListener() {
        return this.listener;
    }

    public final void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public static final class Companion {
        public final ConnectionErrorDialogFragment newInstance(DismissListener listener) {
            ConnectionErrorDialogFragment $this$apply = new ConnectionErrorDialogFragment();
            // The listener is kept in a field rather than the arguments bundle, so a fragment the
            // system recreates has none.
            $this$apply.setListener(listener);
            return $this$apply;
        }

        private Companion() {
        }
    }

    public interface DismissListener {
        void onDismiss();
    }
}
