/*
 * Checks how ScannerActivity treats results from the ZXingScannerView placed first in
 * scannerContainer. An empty code shows the invalid-card toast, keeps the activity open and pauses
 * scanning. After two seconds of looper time, a real code ends the activity with RESULT_OK and the
 * code under the "result" extra.
 */
package com.fendenia.marionnaudfrance.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.google.zxing.BarcodeFormat;

import java.time.Duration;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The barcode scanner hands a scanned code back to the screen that asked for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class ScannerActivityTest {

    @Test
    public void aScannedCodeIsReturnedAndAnEmptyScanKeepsScanning() {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // Assumes the scanner view is the container's first child; the cast fails if anything else
        // is placed there first.
        ZXingScannerView camera = (ZXingScannerView) ((FrameLayout) scanner.findViewById(R.id.scannerContainer)).getChildAt(0);

        assertTrue(camera.deliverResult("", BarcodeFormat.EAN_13));
        // The empty scan must not end the screen; only the toast reports it.
        assertFalse(scanner.isFinishing());
        assertEquals(scanner.getString(R.string.invalid_card_number), ShadowToast.getTextOfLatestToast());
        // scanning resumes two seconds later
        assertFalse(camera.deliverResult("2000000001007", BarcodeFormat.EAN_13));
        // Advancing the main looper's clock by two seconds runs the delayed resume without waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(camera.deliverResult("2000000001007", BarcodeFormat.EAN_13));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The scanned digits come back unchanged as the string extra "result".
        assertEquals("2000000001007", shadowOf(scanner).getResultIntent().getStringExtra("result"));
    }
}
