/*
 * Hosts a GL surface and acts as its renderer. The renderer clears each frame and can hand one
 * drawn frame to a one-shot bitmap callback. initGlSurface must receive the view before onResume
 * or onPause runs, because both reach it through getGlSurfaceView, which throws while it is unset.
 * onCreate creates the rotation helper that onSurfaceChanged, onPause and onResume all require. On
 * the GL thread, onSurfaceCreated builds the renderer's programs and textures, and
 * onSurfaceChanged records the size that readFrame uses. onResume asks for camera and storage
 * permissions when they are missing, and onRequestPermissionsResult finishes the activity if they
 * are still absent.
 */
package app.looks;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.permissions.ActivityGuard;
import app.permissions.DisplayRotationHelper;
import app.permissions.Permissions;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public class MakeupActivity extends AppCompatActivity implements GLSurfaceView.Renderer {
    /**
     * Used as the log tag. It resolves to the runtime class, so a subclass logs under its own
     * name.
     */
    private final String className = this.getClass().getName();
    /**
     * Built here, but its programs and textures are made only in onSurfaceCreated, where a GL
     * context is current.
     */
    private final MakeupRenderer makeupRenderer;
    /**
     * Pending one-shot request for a frame. onDrawFrame reads it and clears it before invoking it.
     */
    private Function1<? super Bitmap, Unit> onBitmapReady;
    private DisplayRotationHelper displayRotationHelper;
    /**
     * Last size reported by onSurfaceChanged. Both stay 0 until then, which keeps onDrawFrame from
     * calling readFrame.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    public GLSurfaceView glSurfaceView;

    public MakeupActivity() {
        // The guard receives this activity, and its instance is not kept in a field.
        new ActivityGuard(this);
        makeupRenderer = new MakeupRenderer();
    }

    public void applyLook(@NotNull MakeupLook look) {
        Intrinsics.checkNotNullParameter(look, "look");
    }

    public void onCameraReady() {
    }

    /**
     * The callback gets the next frame drawn after the surface has a non-zero size. Setting it
     * again before that frame replaces the earlier callback.
     */
    public void setOnBitmapReady(@NotNull Function1<? super Bitmap, Unit> onBitmapReady) {
        Intrinsics.checkNotNullParameter(onBitmapReady, "onBitmapReady");
        this.onBitmapReady = onBitmapReady;
    }

    @NotNull
    public final GLSurfaceView getGlSurfaceView() {
        GLSurfaceView glSurfaceView = this.glSurfaceView;
        if (glSurfaceView == null) {
            // Raises the Kotlin uninitialized-property error when neither initGlSurface nor
            // setGlSurfaceView has run.
            Intrinsics.throwUninitializedPropertyAccessException("glSurfaceView");
            throw null;
        }
        return glSurfaceView;
    }

    public final void initGlSurface(@NotNull GLSurfaceView surfaceView) {
        Intrinsics.checkNotNullParameter(surfaceView, "surfaceView");

        setGlSurfaceView(surfaceView);
        // Keeps the context across pause where the device allows it; otherwise onSurfaceCreated
        // runs again and rebuilds the renderer's GL objects.
        getGlSurfaceView().setPreserveEGLContextOnPause(true);
        // The client version and config chooser must be set before setRenderer, which
        // GLSurfaceView rejects once a renderer is set.
        getGlSurfaceView().setEGLContextClientVersion(2);
        // 8 bits per RGBA channel, a 16-bit depth buffer, no stencil.
        getGlSurfaceView().setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getGlSurfaceView().setRenderer(this);
        // setRenderMode is only allowed after setRenderer. Continuous mode calls onDrawFrame every
        // frame, so a pending callback is served without requestRender.
        getGlSurfaceView().setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        getGlSurfaceView().setWillNotDraw(false);

    }

    public final void setGlSurfaceView(@NotNull GLSurfaceView surfaceView) {
        Intrinsics.checkNotNullParameter(surfaceView, "<set-?>");
        this.glSurfaceView = surfaceView;
    }

    private final boolean checkCameraSupport() {
        return true;
    }

    public void onSplitPercentChanged(float percent) {
        Log.d(className, "Update split percent to: " + percent + " %");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onSurfaceChanged, onPause and onResume throw if this helper was never created.
        this.displayRotationHelper = new DisplayRotationHelper(this);
        this.checkCameraSupport();
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Sets the colour that glClear in onDrawFrame fills with.
        GLES20.glClearColor(0.1f, 0.1f, 0.1f, 1.0f);

        try {
            this.makeupRenderer.init(this);
            this.makeupRenderer.setBackgroundColor(0.0f, 1.0f, 0.1f, 6.0f);
        } catch (IOException ioex) {
            // The failure is logged and not rethrown, so the surface keeps drawing the clear
            // colour.
            Log.e(this.className, "Failed to read an asset file", ioex);
        }

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (this.displayRotationHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("displayRotationHelper");
            throw null;
        }
        this.displayRotationHelper.onSurfaceChanged(width, height);
        GLES20.glViewport(0, 0, width, height);
        // Stored for readFrame. For example, 1080 x 1920 gives a buffer of 1080*1920*4 = 8,294,400
        // bytes.
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // A set onBitmapReady asks for the next frame: it gets that frame once and is cleared.
        Function1<? super Bitmap, Unit> callback = onBitmapReady;
        // The size check keeps readFrame from being called with a zero width or height.
        if (callback != null && surfaceWidth > 0 && surfaceHeight > 0) {
            // Cleared before the call, so a callback that sets a new callback leaves it pending
            // for a later frame instead of having it wiped.
            onBitmapReady = null;
            callback.invoke(readFrame());
        }
    }

    /** The drawn frame as a bitmap; GL rows start at the bottom, so the image is flipped. */
    private Bitmap readFrame() {
        // Four bytes per pixel, because glReadPixels writes GL_RGBA as unsigned bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(surfaceWidth * surfaceHeight * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap frame = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
        // Copies the bytes unchanged. ARGB_8888 stores each pixel as R, G, B, A in memory, which
        // matches the GL_RGBA layout.
        frame.copyPixelsFromBuffer(pixels);
        Matrix flip = new Matrix();
        // Scale -1 on y mirrors the rows, and createBitmap returns that mirrored copy.
        flip.preScale(1.0f, -1.0f);
        return Bitmap.createBitmap(frame, 0, 0, surfaceWidth, surfaceHeight, flip, false);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (displayRotationHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("displayRotationHelper");
            throw null;
        }
        displayRotationHelper.onPause();
        // Pauses the GL thread; with setPreserveEGLContextOnPause the context may survive this.
        getGlSurfaceView().onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        // The request code is not checked. Any result leads to a new check of the permissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permissions.PermissionHelper permissionHelper = Permissions.helper;
        if (!permissionHelper.hasPermissions(this)) {
            Toast.makeText(this, "Camera permission is needed to run this application", Toast.LENGTH_LONG).show();
            // When the system will not show a rationale, the app settings screen is opened so the
            // permissions can be granted there. The activity finishes in either case.
            if (!permissionHelper.shouldShowRationale(this)) {
                permissionHelper.openAppSettings(this);
            }
            this.finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Without the camera and storage permissions the screen asks; the answer reaches onRequestPermissionsResult.
        if (!Permissions.helper.hasPermissions(this)) {
            // Request code 0. The answer arrives asynchronously, so the code below still runs now.
            ActivityCompat.requestPermissions(this, new String[]{Permissions.getCameraPermission(), Permissions.getStoragePermission()}, 0);
        }
        // Restarts the GL thread that onPause stopped.
        getGlSurfaceView().onResume();
        if (displayRotationHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("displayRotationHelper");
            throw null;
        }
        displayRotationHelper.onResume();
    }
}
