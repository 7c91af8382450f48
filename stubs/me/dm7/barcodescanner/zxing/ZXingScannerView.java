// Stand-in for dm77's barcodescanner ZXing view (not served by any registry): an empty FrameLayout that opens no camera and shows no preview; it keeps the result handler and the camera state, and deliverResult(text, format) hands a decoded barcode to the handler as the camera would.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

public class ZXingScannerView extends FrameLayout {
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean autoFocus = true;
    private boolean cameraStarted;
    private boolean previewing;

    public ZXingScannerView(Context context) { super(context); }

    public ZXingScannerView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setResultHandler(ResultHandler resultHandler) { this.resultHandler = resultHandler; }

    /**
     * Stored but never read, as there is no camera; the library's view applies it to the open
     * camera's focus mode.
     */
    public void setAutoFocus(boolean autoFocus) { this.autoFocus = autoFocus; }

    public void startCamera() {
        cameraStarted = true;
        previewing = true;
    }

    public void stopCamera() {
        cameraStarted = false;
        previewing = false;
    }

    /** After a result the scanning pauses; this sets the handler again and scans on. */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        previewing = cameraStarted;
    }

    /**
     * Not in the real view (there is no camera here): hands the handler the barcode as decoded,
     * only while the camera is started and not paused by an earlier result, then pauses scanning
     * until resumeCameraPreview. Returns whether the handler was called.
     */
    public boolean deliverResult(String text, BarcodeFormat format) {
        if (!previewing || resultHandler == null) {
            return false;
        }
        previewing = false;
        resultHandler.handleResult(new Result(text, null, new ResultPoint[0], format));
        return true;
    }
}
