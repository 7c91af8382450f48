/*
 * Builds two GL programs and the textures they sample, through init, which must run where a GL
 * context is current. createBackgroundProgram makes an external texture, the full-screen quad
 * vertex buffer and a screen-quad program. createMakeupProgram then preloads TextureAssets.cache,
 * links the makeup program and creates eight texture names. textureIds[n] is configured while
 * texture unit n is active: slot 0 as the external camera texture and slots 1 to 7 from cached
 * bitmaps. TextureBinder does the binding and uploads, and its bitmap uploads depend on the cache
 * preload done first. textureId is overwritten by the second step, so it ends up as textureIds[0].
 */
package app.looks;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.looks.gl.shader.ShaderUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the shader programs and the textures used to draw the camera image with makeup.
 */
public final class MakeupRenderer {
    /**
     * Passed to ShaderUtil as its log tag.
     */
    private static final String TAG = "a";

    /**
     * One shared instance. Its private constructor means only code inside this class can create a
     * binder.
     */
    @NotNull
    public static final TextureBinder textureBinder = new TextureBinder();

    private int quadProgram;

    /**
     * Never assigned, so it stays 0 and the camera texture is textureIds[0].
     */
    private int cameraTextureIndex;
    /**
     * -1 until createBackgroundProgram generates a name. createMakeupProgram later replaces that
     * name.
     */
    private int textureId = -1;

    /**
     * Eight floats forming four x,y pairs in clip space: bottom-left, bottom-right, top-left,
     * top-right.
     */
    private static final float[] quadVertices = new float[]{
            -1f, -1f, +1f, -1f, -1f, +1f, +1f, +1f,
    };

    private FloatBuffer vertexBuffer;

    /**
     * Eight names filled by glGenTextures. Slot 0 is the camera texture, and the index fields
     * below name slots 1 to 7.
     */
    private final int[] textureIds = new int[8];
    private final int blushIndex = 1;
    private final int eyeshadowIndex = 2;
    private final int lipstickIndex = 3;
    private final int eyeContourIndex = 4;
    private final int eyelashesIndex = 5;
    private final int kohlIndex = 6;
    private final int skinWrinklesIndex = 7;
    private int makeupProgram;

    public MakeupRenderer() {
        new MakeupSettings(
                0.1f,
                0.0f,
                1.0f,
                0.5f,
                0.5f,
                0.0f,
                1.0f,
                0.3f,
                0.5f,
                10.0f,
                1.0f,
                1.0f,
                new float[]{1.0f, 0.0f, 0.0f, 1.0f},
                new float[]{0.788f, 0.431f, 0.317f, 1.0f},
                new float[]{0.0f, 0.0f, 0.0f, 1.0f},
                new float[]{0.0f, 0.0f, 0.0f, 1.0f},
                new float[]{0.0f, 0.0f, 0.0f, 1.0f},
                new float[]{0.592f, 0.231f, 0.243f, 1.0f}
        );
    }

    /**
     * The background step runs first. Either step can throw IOException while reading shader or
     * bitmap assets, and an exception stops what follows.
     */
    public final void init(@NotNull Context context) throws IOException {
        Intrinsics.checkNotNullParameter(context, "context");
        createBackgroundProgram(context);
        createMakeupProgram(context);
    }

    public final void setBackgroundColor(float r, float g, float b, float a) {
    }


    public final void createBackgroundProgram(Context context) throws IOException {
        int[] nTex = new int[1];
        GLES20.glGenTextures(1, nTex, 0);
        this.textureId = nTex[0];

        // Binds the new name as GL_TEXTURE_EXTERNAL_OES on the active unit and sets its filtering.
        textureBinder.configureExternalTexture(textureId);

        // 8 floats / 2 components = 4 vertices. The check fails fast if quadVertices is edited to
        // another count.
        int numVertices = quadVertices.length / 2;
        if (4 != numVertices) {
            throw new RuntimeException("Unexpected number of vertices in BackgroundRenderer.");
        }

        // Four bytes per float. The buffer is direct and in native byte order, as GL client arrays
        // need.
        ByteBuffer bbVertices = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bbVertices.order(ByteOrder.nativeOrder());
        vertexBuffer = bbVertices.asFloatBuffer();
        vertexBuffer.put(quadVertices);
        // Rewinds after put so readers start at the first vertex.
        vertexBuffer.position(0);


        // 32 bytes is room for eight floats, as many as quadVertices holds.
        ByteBuffer bbTexCoordsTransformed = ByteBuffer.allocateDirect(32);
        bbTexCoordsTransformed.order(ByteOrder.nativeOrder());
        bbTexCoordsTransformed.asFloatBuffer();


        // Reads the shader source from the named asset. An IOException here leaves quadProgram
        // unset.
        int vertexShader = ShaderUtil.loadShader(TAG, context, GLES20.GL_VERTEX_SHADER, "shaders/screenquad.vert");
        int fragmentShader = ShaderUtil.loadShader(TAG, context, GLES20.GL_FRAGMENT_SHADER, "shaders/screenquad.frag");

        quadProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(quadProgram, vertexShader);
        GLES20.glAttachShader(quadProgram, fragmentShader);
        GLES20.glLinkProgram(quadProgram);
        // Makes the program current right after linking.
        GLES20.glUseProgram(quadProgram);

        GLES20.glGetAttribLocation(quadProgram, "a_Position");
        GLES20.glGetAttribLocation(quadProgram, "a_TexCoord");

        ShaderUtil.checkGlError(TAG, "Program creation");

        GLES20.glGetUniformLocation(quadProgram, "sTexture");
        ShaderUtil.checkGlError(TAG, "Program parameters");
    }

    public final void createMakeupProgram(@NotNull Context context) throws IOException {
        Intrinsics.checkNotNullParameter(context, "context");
        // Must come before the uploads at the end of this method, which look up bitmaps in this
        // cache by name.
        TextureAssets.cache.preload(context);

        int vertexShader = ShaderUtil.loadShader(TAG, context, GLES20.GL_VERTEX_SHADER, "shaders/makeup_shader.vert");
        int fragmentShader = ShaderUtil.loadShader(TAG, context, GLES20.GL_FRAGMENT_SHADER, "shaders/makeup_shader_improved.frag");

        makeupProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(makeupProgram, vertexShader);
        GLES20.glAttachShader(makeupProgram, fragmentShader);
        GLES20.glLinkProgram(makeupProgram);

        // Uniform lookups match names in the shader source. GL returns -1 for a name the linked
        // program lacks or has optimised away.
        GLES20.glGetUniformLocation(makeupProgram, "u_ModelViewProjection");
        GLES20.glGetUniformLocation(makeupProgram, "u_ModelView");

        GLES20.glGetUniformLocation(makeupProgram, "_CameraTex");
        GLES20.glGetUniformLocation(makeupProgram, "_BlushTex");
        GLES20.glGetUniformLocation(makeupProgram, "_EyeshadowTex");
        GLES20.glGetUniformLocation(makeupProgram, "_LipstickTex");
        GLES20.glGetUniformLocation(makeupProgram, "_EyeContourTex");
        GLES20.glGetUniformLocation(makeupProgram, "_EyelashesTex");
        GLES20.glGetUniformLocation(makeupProgram, "_KohlTex");
        GLES20.glGetUniformLocation(makeupProgram, "_SkinWrinklesTex");

        // The "uniforms." prefix addresses members of a struct uniform named uniforms in the
        // shader.
        GLES20.glGetUniformLocation(makeupProgram, "uniforms._BlushDiffuse");
        GLES20.glGetUniformLocation(makeupProgram, "uniforms._BlushSpecular");
        GLES20.glGetUniformLocation(makeupProgram, "uniforms._LipstickSpecular");
        GLES20.glGetUniformLocation(makeupProgram, "uniforms._EyeshadowDiffuse");
        GLES20.glGetUniformLocation(makeupProgram, "uniforms._EyeshadowSpecular");
        GLES20.glGetUniformLocation(makeupProgram, "uniforms._EyeContourDiffuse");
        GLES20.glGetUniformLocation(makeupProgram, "uniforms._EyeContourSpecular");
        GLES20.glGetUniformLocation(makeupProgram, "uniforms._KohlDiffuse");
        GLES20.glGetUniformLocation(makeupProgram, "uniforms._KohlSpecular");
        GLES20.glGetUniformLocation(makeupProgram, "uniforms._SkinWrinklesTile");

        GLES20.glGetUniformLocation(makeupProgram, "uniforms._scaledWidth");
        GLES20.glGetUniformLocation(makeupProgram, "uniforms._scaledHeight");

        GLES20.glGetUniformLocation(makeupProgram, "uniforms._BlushColor");
        GLES20.glGetUniformLocation(makeupProgram, "uniforms._EyeshadowColor");
        GLES20.glGetUniformLocation(makeupProgram, "uniforms._EyeContourColor");
        GLES20.glGetUniformLocation(makeupProgram, "uniforms._EyelashesColor");
        GLES20.glGetUniformLocation(makeupProgram, "uniforms._KohlColor");
        GLES20.glGetUniformLocation(makeupProgram, "uniforms._LipstickColor");
        GLES20.glGetUniformLocation(makeupProgram, "u_Size");
        GLES20.glGetUniformLocation(makeupProgram, "u_SplitPercent");
        GLES20.glGetUniformLocation(makeupProgram, "u_LightningParameters");
        GLES20.glGetUniformLocation(makeupProgram, "u_MaterialParameters");
        GLES20.glGetUniformLocation(makeupProgram, "u_ColorCorrectionParameters");
        GLES20.glGetUniformLocation(makeupProgram, "u_ObjColor");

        GLES20.glGetAttribLocation(makeupProgram, "a_Position");
        GLES20.glGetAttribLocation(makeupProgram, "a_TexCoord");
        GLES20.glGetAttribLocation(makeupProgram, "a_Normal");


        // Generate textures
        GLES20.glGenTextures(8, textureIds, 0);
        // With cameraTextureIndex at 0 this is textureIds[0], replacing the name made in
        // createBackgroundProgram.
        textureId = textureIds[cameraTextureIndex];

        // Activating unit n before each texture keeps textureIds[n] paired with unit n, for n from
        // 0 to 7.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        textureBinder.configureExternalTexture(textureId);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // Slots 1 to 6 each get their own texture, all uploaded from the same cached bitmap named
        // defaultTransparent.
        textureBinder.loadBitmapTexture(textureIds[blushIndex], "defaultTransparent");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        textureBinder.loadBitmapTexture(textureIds[eyeshadowIndex], "defaultTransparent");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        textureBinder.loadBitmapTexture(textureIds[lipstickIndex], "defaultTransparent");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        textureBinder.loadBitmapTexture(textureIds[eyeContourIndex], "defaultTransparent");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        textureBinder.loadBitmapTexture(textureIds[eyelashesIndex], "defaultTransparent");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
        textureBinder.loadBitmapTexture(textureIds[kohlIndex], "defaultTransparent");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE7);
        // Slot 7 is uploaded from the cached bitmap named skin_wrinkles.
        textureBinder.loadBitmapTexture(textureIds[skinWrinklesIndex], "skin_wrinkles");
    }


    /**
     * TextureBinder configures the camera's external texture and uploads cached bitmaps
     * as mipmapped 2D textures.
     */
    public static final class TextureBinder {
        private TextureBinder() {
        }

        /**
         * External OES textures accept only clamp-to-edge wrapping and no mipmaps, so only plain
         * linear filtering is set here.
         */
        private void configureExternalTexture(int externalTexture) throws IOException {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalTexture);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
        }

        private void loadBitmapTexture(int texture, String name) throws IOException {
            // The name must already be in the cache that createMakeupProgram preloads.
            Bitmap bitmap = TextureAssets.cache.getBitmaps().get(name);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // A mipmapped minifying filter needs every mip level, which glGenerateMipmap builds
            // after the upload. Without them the texture is incomplete.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Uploads the bitmap as level 0 with no border. The GL format is derived from the
            // bitmap.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            // Unbinds, so later 2D binds or parameter calls on this unit cannot change this
            // texture.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }
}
