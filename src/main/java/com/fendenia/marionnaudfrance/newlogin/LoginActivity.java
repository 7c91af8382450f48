/*
 * Login host screen whose launcher uses the UseNewRegistration config to choose between this
 * screen and the older login activity in the ui.activity package. It passes a finish flag to
 * whichever screen it starts. Here, LoginFragment fills the container. When the fragment reports
 * submitted credentials, it is replaced by SignUpFragment carrying them, and a successful login
 * finishes the screen.
 */
package com.fendenia.marionnaudfrance.newlogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.ui.activity.TitledActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LoginActivity extends TitledActivity implements LoginFragment.OnLoginListener {

    public static final Launcher launcher = new Launcher(null);

    /**
     * Defaults to true and is overwritten from the ARG_FINISH extra in onCreate before being
     * handed to LoginFragment.
     */
    private boolean finishWhenDone = true;

    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        public final void start(Context activity, boolean finishWhenDone) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            // Only a stored true selects this screen. False, or a null config result, falls back
            // to the older login activity; for example, config false yields an intent for the
            // ui.activity class.
            Boolean showNew = (Boolean) FendeniaApp.getAppConfig(activity, ConfigKey.UseNewRegistration);
            Intent it = null;
            if (showNew != null) {
                it = showNew.booleanValue() ? new Intent(activity, LoginActivity.class) : new Intent(activity, com.fendenia.marionnaudfrance.ui.activity.LoginActivity.class);
            }
            if (it == null) {
                it = new Intent(activity, com.fendenia.marionnaudfrance.ui.activity.LoginActivity.class);
            }
            // Both possible targets receive the same ARG_FINISH extra, which this screen reads
            // with a default of true.
            it.putExtra("ARG_FINISH", finishWhenDone);
            activity.startActivity(it);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        finishWhenDone = getIntent().getBooleanExtra("ARG_FINISH", true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        setTitle(R.string.login_title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Using replace keeps one fragment in the container. Because no back-stack entry is added,
        // back leaves the activity instead of revealing an empty container.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, LoginFragment.Companion.newInstanceFinishOnly(finishWhenDone));
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoginSuccess() {
        finish();
    }

    public static final void start(Context activity, boolean finishWhenDone) {
        // use same code to determine actual activity to be started
        launcher.start(activity, finishWhenDone);
    }

    @Override
    public void onCredentialsSubmitted(String email, String password, String cardNumber) {
        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(cardNumber, "cardNumber");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Swaps login for sign-up, carrying over the entered email, password and card number.
        // Without a back-stack entry, back then leaves the activity rather than returning to the
        // login form.
        transaction.replace(R.id.fragmentContainer, SignUpFragment.Companion.newInstanceWithArgs(true, email, password, cardNumber, true));
        transaction.commit();
    }

    @Override
    public void onLoginCancelled() {
    }
}
