/*
 * Loads a JSON file from the app's assets and converts it with Gson into whatever type the caller
 * passes as a reflective Type, through one shared INSTANCE that the private constructor keeps
 * unique.
 */
package app.assets;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

public final class JsonAssetLoader {
    public static final JsonAssetLoader INSTANCE = new JsonAssetLoader();

    private JsonAssetLoader() {
    }

    public final <T> T loadJson(Context context, Type type, String fileName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        Reader reader = null;

        try {
            InputStream inputStream = context.getAssets().open(fileName);
            Intrinsics.checkNotNullExpressionValue(inputStream, "context.assets.open(fileName)");
            // Decodes the asset as UTF-8 rather than the platform default charset.
            reader = new InputStreamReader(inputStream, "UTF-8");
            Gson gson = new Gson();
            return (T) gson.fromJson(reader, type);

        } catch (IOException e) {
            // A missing or unreadable asset yields null after the stack trace is printed;
            // malformed JSON raises Gson's unchecked exceptions instead, since those are not
            // IOException.
            e.printStackTrace();
            return null;

        }

    }
}
