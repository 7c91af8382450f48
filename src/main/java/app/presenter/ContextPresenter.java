/*
 * Adds nothing to BasePresenter beyond passing the Context on.
 */
package app.presenter;

import android.content.Context;

public abstract class ContextPresenter<T> extends BasePresenter<T>
{
    protected ContextPresenter(Context cx)
    {
        super(cx);
    }
}
