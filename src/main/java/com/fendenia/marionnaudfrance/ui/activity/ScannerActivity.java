/*
 * Runs a ZXing camera scanner inside scannerContainer and returns the first non-empty decoded text
 * to the caller. The scanner view is created in onCreate. Each onResume registers this activity as
 * its result handler and starts the camera, and onPause stops it. A decoded value finishes the
 * activity with that value as the result, while an empty one shows a toast and resumes scanning
 * two seconds later.
 */
package com.fendenia.marionnaudfrance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.fendenia.marionnaudfrance.R;

import app.util.AnalyticsTracker;
import app.util.ScreenName;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public final class ScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
	
	/**
	 * Created in onCreate; onPause, onResume and resumeScanning all rely on it being set.
	 */
	private ZXingScannerView mScannerView;
	
	private static final void resumeScanning(ScannerActivity activity) {
		activity.mScannerView.resumeCameraPreview(activity);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_scanner);
		ZXingScannerView scannerView = new ZXingScannerView(this);
		scannerView.setAutoFocus(true);
		this.mScannerView = scannerView;
		
		FrameLayout container = (FrameLayout)this.findViewById(R.id.scannerContainer);
		container.addView(this.mScannerView);
		
		// Camera permission (request code 100) is requested whenever it is not granted (0),
		// including when a rationale is due.
		if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 100);
		}
	}
	
	@Override
	protected void onPause() {
		this.mScannerView.stopCamera();
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The handler is registered before the camera starts on every resume.
		this.mScannerView.setResultHandler(this);
		this.mScannerView.startCamera();
		AnalyticsTracker.trackScreen(this, ScreenName.Scanner);
	}
	
	@Override
	public void handleResult(Result result) {
		String value = result.getText();
		
		if (value.length() != 0) {
			Intent intent = new Intent();
			intent.putExtra("result", value);
			// -1 is RESULT_OK, and the text goes back under the extra key result.
			this.setResult(-1, intent);
			this.finish();
		} else {
			Toast.makeText(this, R.string.invalid_card_number, Toast.LENGTH_SHORT).show();
			// Resumes the preview with this activity as the handler after 2000 ms, so a later scan
			// can be handled.
			new Handler().postDelayed(() -> resumeScanning(this), 2000L);
		}
	}
}
