/*
 * Gives every subclass screen the shared session layout as its view, unless a subclass overrides
 * onCreateView.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendenia.marionnaudfrance.R;

import app.ui.fragment.ToolbarFragment;

/**
 * Base for screens of the customer's session that show a message and one action button. The
 * subclass fills in the text and the button and decides which of them is visible.
 */
public abstract class SessionFragment extends ToolbarFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_session, container, false);
    }
}
