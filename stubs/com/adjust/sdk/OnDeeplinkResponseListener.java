// Stand-in for the Adjust SDK (not served by any registry): asked whether a (deferred) deeplink should be opened.
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
