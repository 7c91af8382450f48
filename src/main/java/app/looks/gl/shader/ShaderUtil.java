/*
 * Static GLES20 helpers: loadShader turns a GLSL asset into a compiled shader id, and checkGlError
 * drains the GL error queue. Both call GL, so they need a GL context that is current on the
 * calling thread.
 */
package app.looks.gl.shader;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Compiles GLSL shaders read from the app's assets and reports GL errors.
 */
public final class ShaderUtil {
    private ShaderUtil() {
    }

    /**
     * Compiles the shader source at [assetPath] as a shader of [type]; returns its id, or 0 when
     * compiling fails (the compile log is written under [tag]).
     */
    public static int loadShader(String tag, Context context, int type, String assetPath) throws IOException {
        String code;
        try (InputStream in = context.getAssets().open(assetPath)) {
            // The whole file is buffered before it is decoded as UTF-8, so a multi-byte character
            // split across two 4096-byte reads still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            code = out.toString("UTF-8");
        }

        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);

        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        // A shader that fails to compile is deleted, so this method returns either a usable id or
        // 0.
        if (compileStatus[0] == 0) {
            Log.e(tag, "Error compiling shader " + assetPath + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /** Throws when GL reports an error for [label]; every pending error is logged under [tag]. */
    public static void checkGlError(String tag, String label) {
        int lastError = GLES20.GL_NO_ERROR;
        int error;
        // glGetError returns one flag per call and clears it, so this loop drains every pending
        // error. With two errors pending, both are logged and the exception names the later one.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(tag, label + ": glError " + error);
            lastError = error;
        }
        if (lastError != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(label + ": glError " + lastError);
        }
    }
}
