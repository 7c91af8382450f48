/*
 * Keeps the root view so that subclasses can find and fill their child views.
 */
package app.home.holders;

import android.view.View;

public class BaseHolder {
    protected final View view;

    public BaseHolder(View view) {
        this.view = view;
    }
}
