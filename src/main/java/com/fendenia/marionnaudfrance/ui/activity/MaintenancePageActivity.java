/*
 * Shows the maintenance page, whose retry button restarts the app from the splash screen.
 */
package com.fendenia.marionnaudfrance.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fendenia.marionnaudfrance.R;

/**
 * Shown when the shop's API answers that it is under maintenance (HTTP 503); retry starts the
 * app again from the splash screen.
 */
public final class MaintenancePageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);
        findViewById(R.id.retryButton).setOnClickListener(view -> {
            Intent intent = new Intent(this, SplashActivity.class);
            // Together these flags clear every activity in the task, so the splash becomes its
            // only screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }
}
