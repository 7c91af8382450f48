/*
 * Plays a raw-resource video in a TextureView sized to the full screen width, with a description
 * text and a tap that starts an activity. bind creates the MediaPlayer, and the surface listener
 * attaches it to the texture when the surface becomes available, sets the data source and prepares
 * it synchronously. The prepared callback seeks and, for the main video only, starts looping
 * playback. When the surface is destroyed the player is released and cleared, and a later surface
 * creates a new one.
 */
package app.home.holders;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.ui.activity.MyFendeniaActivity;

import app.util.AppUtils;

import java.io.IOException;

public class PromoVideoHolder extends BaseHolder {

    /**
     * Static, so the first video measured fixes the aspect ratio for every holder, including
     * holders bound to other videos; it stays null if the metadata is missing or reading it fails.
     */
    private static Point screenSize;
    private final TextView description;
    public final View itemView;
    private final TextureView textureView;
    /**
     * Holds at most one player; bind and onSurfaceTextureDestroyed release it before it is
     * replaced or dropped.
     */
    private MediaPlayer player;

    public static class RawVideo {
        /**
         * Raw resource id of the video file.
         */
        private int resId;

        public RawVideo(int resId) {
            this.resId = resId;
        }

        int getResId() {
            return resId;
        }
    }

    public PromoVideoHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        textureView = (TextureView) itemView.findViewById(R.id.surfaceView);
        description = (TextView) itemView.findViewById(R.id.txtPromoDescription);
    }

    private static AssetFileDescriptor openRawDescriptor(Context context, RawVideo video) {
        // The descriptor covers a slice of the app package, so callers pass its start offset and
        // declared length along with the file descriptor.
        return context.getResources().openRawResourceFd(video.getResId());
    }

    // Reads the video's width and height from its metadata once and caches them.
    private static void loadVideoSize(Context context, RawVideo video) {
        try {
            // Because this checks the static field, calls after the first success do nothing,
            // whatever video they are given.
            if (screenSize == null) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                AssetFileDescriptor descriptor = openRawDescriptor(context, video);
                retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getDeclaredLength());

                String vcodecHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String vcodecWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                // If the width or height is missing, screenSize stays unset; any exception,
                // including a NumberFormatException from parsing, is caught and printed.
                if (vcodecWidth != null && vcodecHeight != null) {
                    int height = Integer.parseInt(vcodecHeight);
                    int width = Integer.parseInt(vcodecWidth);
                    screenSize = new Point(width, height);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new MediaPlayer on every call; the previous one held in player is released
     * first.
     */
    public void bind(final RawVideo video, final boolean isMainVideo) {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            startPlayback(isMainVideo, mp);
        });
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // onSurfaceTextureDestroyed sets player to null, so when a surface becomes
                // available again a new player is created with the same prepared callback.
                if (player == null) {
                    player = new MediaPlayer();
                    player.setOnPreparedListener(mp -> startPlayback(isMainVideo, mp));
                }
                Surface srf = new Surface(surface);
                AssetFileDescriptor descriptor = textureView.getContext().getResources().openRawResourceFd(video.getResId());
                // Video frames are drawn onto a new Surface that wraps the texture.
                player.setSurface(srf);
                try {
                    player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getDeclaredLength());
                    // prepare runs synchronously inside the callback; an IOException is only
                    // printed, and the player stays unprepared.
                    player.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (player != null) {
                    player.release();
                    player = null;
                }
                // Returning false leaves releasing the SurfaceTexture to the caller; returning
                // true would let TextureView release it.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        // Must run before the height calculation below, which reads screenSize.
        loadVideoSize(textureView.getContext(), video);
        // Scales the view to the full screen width, keeping the video's aspect ratio.
        int screenWidth = AppUtils.getScreenWidth(textureView.getContext());
        // A 1280×720 video on a 1080-pixel-wide screen gives 720 / 1280 × 1080 = 607.5, truncated
        // to 607 pixels.
        int screenHeight = (int) ((float) screenSize.y / screenSize.x * screenWidth);
        // -1 is MATCH_PARENT for the width; the height is the computed value.
        RelativeLayout.LayoutParams screenLayout = new RelativeLayout.LayoutParams(-1, screenHeight);
        textureView.setLayoutParams(screenLayout);

        itemView.setOnClickListener(view -> {
            view.getContext().startActivity(MyFendeniaActivity.Companion.newIntent(view.getContext()));
        });
    }

    private void startPlayback(boolean isMainVideo, MediaPlayer mp) {
        // Every prepared video seeks to 50 ms; only the main video then loops and starts, and the
        // others stay paused at that position.
        player.seekTo(50);
        if (isMainVideo) {
            player.setLooping(true);
            player.start();
        }
    }

    /**
     * id is a string resource id, passed to setText(int).
     */
    public void setDescription(int id) {
        description.setText(id);
    }
}
