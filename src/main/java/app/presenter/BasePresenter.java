/*
 * Base for presenters that holds an Android Context, a Handler, an optional progress dialog, a
 * typed data value and the current Retrofit call. Subclasses keep their pending request in call.
 * That lets cancelRequest stop it, whether reached from a cancelled progress dialog or from
 * destroy. destroy clears the context, handler and data, so getContext returns null after it.
 */
package app.presenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.fendenia.marionnaudfrance.R;
import app.base.VersionedApplication;
import app.network.ApiController;

public abstract class BasePresenter<T>
{
    protected Context context;
    private Handler handler;
    private ProgressDialog progressDialog;
    protected T data;
    protected retrofit2.Call call;
    
    protected BasePresenter(Context cx)
    {
        context = cx;
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one, such as the main thread.
        handler = new Handler();
    }
    
    public void dismissProgress()
    {
        progressDialog.dismiss();
    }
    
    public ProgressDialog showProgressDialog(boolean dismissable)
    {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(R.string.progressTitle);
        progressDialog.setMessage(getContext().getString(R.string.progressMessage));
        // Cancelling the dialog is possible only when dismissable is true, and it stops the
        // pending request through cancelRequest.
        progressDialog.setOnCancelListener((dlg) -> onProgressCancel(dlg));
        progressDialog.setCancelable(dismissable);
        progressDialog.show();
        return progressDialog;
    }
    
    private void onProgressCancel(DialogInterface dlg)
    {
        cancelRequest();
    }
    
    public Context getContext()
    {
        return context;
    }

    protected ApiController getApi()
    {
        return VersionedApplication.controllerFor(context);
    }
    
    protected void cancelRequest()
    {
        if(call == null) return;

        if(call.isCanceled() == false)
        {
            call.cancel();
        }
        // Clearing call makes a repeated cancelRequest return at the null check.
        call = null;
    }
    
    public void setData(T data)
    {
        this.data = data;
    }
    
    public ProgressDialog showProgress()
    {
        return showProgressDialog(true);
    }

    public void destroy()
    {
        cancelRequest();

        if(handler != null)
        {
            // A null token removes every callback and message still queued on this handler.
            handler.removeCallbacksAndMessages(null);
        }
        data = null;
        context = null;
        handler = null;
    }
}
