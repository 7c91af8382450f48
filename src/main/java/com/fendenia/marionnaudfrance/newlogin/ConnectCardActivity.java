/*
 * Screen that only inflates the card-connection layout and adds nothing beyond the standard
 * activity lifecycle.
 */
package com.fendenia.marionnaudfrance.newlogin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fendenia.marionnaudfrance.R;

public final class ConnectCardActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_card);
    }
}
