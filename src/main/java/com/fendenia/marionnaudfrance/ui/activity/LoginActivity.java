/*
 * Hosts the email-and-password login fragment, and provides static helpers that place and wire the
 * log-in and sign-up options inside any container. The ARG_FINISH extra decides what happens after
 * a successful login. With true, the default, the fragment finishes with a result. With false, it
 * opens the main tabs again. Both helpers take care of the click targets, so the screens that call
 * them only supply a container.
 */
package com.fendenia.marionnaudfrance.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.fendenia.marionnaudfrance.R;

import app.account.fragments.SignupFragment;
import app.ui.fragment.CredentialLoginFragment;

/**
 * The older login screen: email and password in CredentialLoginFragment. newlogin.LoginActivity's
 * launcher opens it while the new registration is not switched on. It also binds the log-in and
 * sign-up options that screens show to a signed-out user.
 */
public class LoginActivity extends TitledActivity {

    /**
     * Defaults to true, like the launcher's extra: the screen closes after a login instead of
     * opening the main tabs.
     */
    private boolean finishWhenDone = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        // A missing extra reads as true, the same as the field's default.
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
        // On a recreation the restored fragment is already in place, so a new one is added only on
        // the first creation.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // CredentialLoginFragment reloads the main tabs unless it is told to finish with a
            // result instead.
            transaction.replace(R.id.fragmentContainer, CredentialLoginFragment.Companion.newInstance(!finishWhenDone));
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like back and returns to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills a container (such as the card area of a signed-out card tab) with the log-in and
     * sign-up options. The options are inflated once; later calls only bind them again.
     */
    public static void bindLoginOptions(Activity activity, View container) {
        // Looks for options already placed in this container, so repeated calls don't stack
        // copies.
        RelativeLayout options = container.findViewById(R.id.loggedOffUserWidget);
        if (options == null && container instanceof ViewGroup) {
            // The layout's root must be a RelativeLayout for this cast. It is inflated against the
            // container so it gets that container's layout params, then added to it by hand. A
            // container that is not a ViewGroup and has no options gets nothing.
            options = (RelativeLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.view_login_options, (ViewGroup) container, false);
            ((ViewGroup) container).addView(options);
        }
        if (options != null) {
            // This helper always shows the separate sign-up label.
            bindLoginOptionsWithLabels(activity, options, true);
        }
    }

    /**
     * The log-in button opens whichever login screen the configuration asks for. The sign-up
     * label under it is shown only with separateLabels.
     */
    public static void bindLoginOptionsWithLabels(Context context, RelativeLayout options, boolean separateLabels) {
        TextView login = options.findViewById(R.id.submitWidget);
        login.setText(R.string.login_title);
        // The view's own context is used, so the click works even where the caller's context isn't
        // at hand.
        login.setOnClickListener(v -> com.fendenia.marionnaudfrance.newlogin.LoginActivity.start(v.getContext(), true));

        TextView signUp = options.findViewById(R.id.buttonTitle);
        signUp.setText(R.string.create_account);
        // GONE also frees the label's space, so the log-in button stands alone.
        signUp.setVisibility(separateLabels ? View.VISIBLE : View.GONE);
        // Sign-up opens in a plain DetailActivity that hosts the sign-up fragment.
        signUp.setOnClickListener(v -> v.getContext().startActivity(
                DetailActivity.createIntent(v.getContext(), SignupFragment.newInstance())));
    }
}
