/*
 * A single shared instance decodes the files of the assets folder into a map of bitmaps. preload
 * fills the map, and getBitmaps hands out that same map.
 */
package app.looks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The make-up textures, decoded once from the assets folder "textures" and kept by file name
 * without its extension (e.g. "textures/skin_wrinkles.png" as "skin_wrinkles").
 */
public final class TextureAssets {
    public static final TextureAssets cache = new TextureAssets();

    private static final String FOLDER = "textures";

    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    private TextureAssets() {
    }

    public Map<String, Bitmap> getBitmaps() {
        return bitmaps;
    }

    public synchronized void preload(Context context) throws IOException {
        String[] files = context.getAssets().list(FOLDER);
        if (files == null) {
            return;
        }
        for (String file : files) {
            int dot = file.lastIndexOf('.');
            // Only a dot after the first character is cut, so "a.b.png" becomes "a.b" and ".png"
            // stays ".png".
            String name = dot > 0 ? file.substring(0, dot) : file;
            // Names already in the map are not decoded again; when two files share a name, the
            // first one listed wins.
            if (bitmaps.containsKey(name)) {
                continue;
            }
            try (InputStream in = context.getAssets().open(FOLDER + "/" + file)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Files that BitmapFactory cannot decode are skipped. An IOException on open ends
                // the loop and keeps the bitmaps already loaded.
                if (bitmap != null) {
                    bitmaps.put(name, bitmap);
                }
            }
        }
    }
}
