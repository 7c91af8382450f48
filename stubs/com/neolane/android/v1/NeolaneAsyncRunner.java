// Stand-in for the Adobe Campaign (Neolane) push SDK (not served by any registry): sends nothing; each request reports an IOException to its listener on the main looper.
package com.neolane.android.v1;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class NeolaneAsyncRunner {
    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onNeolaneException(NeolaneException e, Object state);
    }

    private final Neolane neolane;

    public NeolaneAsyncRunner(Neolane neolane) { this.neolane = neolane; }

    public void notifyOpening(int messageId, String deliveryId, RequestListener listener) {
        IOException failure = new IOException("campaign server not available");
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onIOException(failure, null));
        }
    }
}
