// Stand-in for the ExoPlayer 2 SDK (not served by any registry): a media item that only carries its URI.
package com.google.android.exoplayer2;

import android.net.Uri;

public final class MediaItem {
    public final Uri uri;

    private MediaItem(Uri uri) { this.uri = uri; }

    public static MediaItem fromUri(Uri uri) { return new MediaItem(uri); }

    public static MediaItem fromUri(String uri) { return new MediaItem(Uri.parse(uri)); }
}
