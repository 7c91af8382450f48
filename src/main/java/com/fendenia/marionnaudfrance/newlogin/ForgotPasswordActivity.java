/*
 * Password-reset screen that can be started with the email field already filled in. From it the
 * user either requests a reset email or goes to the login screen. The entered text is validated
 * locally first. A valid address is sent through EmailService, and its three-argument callback
 * shows a dialog: on success a confirmation whose action closes the screen, otherwise an error
 * dialog. The callback does no UI work if the activity is already finishing or destroyed when the
 * result arrives.
 */
package com.fendenia.marionnaudfrance.newlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.service.EmailService;
import com.fendenia.marionnaudfrance.ui.activity.TitledActivity;
import com.fendenia.marionnaudfrance.ui.widget.NormalEditText;
import com.fendenia.marionnaudfrance.utils.AppHelpers;

import app.common.navigation.screens.Navigator;
import app.util.DialogUtils;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import retrofit2.Response;

public final class ForgotPasswordActivity extends TitledActivity {

    /**
     * Single shared launcher. The static start method below delegates to it, so both entry points
     * build the same intent.
     */
    public static final Launcher launcher = new Launcher(null);

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * The marker argument is ignored; this constructor only forwards to the private one so the
         * static field can create the instance.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The email extra is added only when non-null, so onCreate then reads null and leaves the
         * field empty.
         */
        public final void start(Activity activity, String email) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intent intent = new Intent(activity, ForgotPasswordActivity.class);
            if (email != null) {
                intent.putExtra("email_key", email);
            }
            activity.startActivity(intent);
        }
    }

    public static final void start(Activity activity, String email) {
        launcher.start(activity, email);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // The toolbar is optional in the layout. The up arrow is enabled only when a support
        // action bar actually exists after this step.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        setTitle(R.string.forgot_password_title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        String extra = getIntent().getStringExtra("email_key");
        if (extra != null) {
            ((NormalEditText) findViewById(R.id.txtDescription)).setText(extra);
        }

        ((Button) findViewById(R.id.resetButton)).setOnClickListener(v -> onResetClick(this, v));
        ((RelativeLayout) findViewById(R.id.loginLayout)).setOnClickListener(v -> onLoginClick(this, v));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // The up arrow behaves like back and consumes the event by returning true. Any other item
        // goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Clears any earlier error and focuses the field before validating, so a failed check shows
     * only the new error on the focused field. No network call is made until the address passes
     * validation.
     */
    private static final void onResetClick(ForgotPasswordActivity this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ((NormalEditText) this$0.findViewById(R.id.txtDescription)).setError(null);
        ((NormalEditText) this$0.findViewById(R.id.txtDescription)).requestFocus();
        // Only text accepted by isValidEmail triggers a request and returns early. Anything else
        // falls through to the invalid-email error on the field.
        if (AppHelpers.Companion.isValidEmail(String.valueOf(((NormalEditText) this$0.findViewById(R.id.txtDescription)).getText()))) {
            // Handles the result of the password reset request
            final class ResetCallback extends Lambda implements Function3 {
                /**
                 * The arity of 3 passed to Lambda matches the three arguments that invoke
                 * receives.
                 */
                ResetCallback() {
                    super(3);
                }

                private static final void finishActivity(ForgotPasswordActivity activity) {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.finish();
                }

                /**
                 * Exactly one branch runs. Success shows the confirmation dialog. A failure whose
                 * throwable carries a message shows that message under the error title. Any other
                 * failure, including a null throwable, shows the generic reset error text.
                 */
                public final void handleResult(boolean success, Response<?> apiResponse, Throwable throwable) {
                    if (!this$0.isFinishing() && !this$0.isDestroyed()) {
                        if (success) {
                            Activity forgotPasswordActivity = this$0;
                            String string = forgotPasswordActivity.getString(com.fendenia.marionnaudfrance.R.string.forgot_password_message_title);
                            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.forgot_password_message_title)");
                            String string2 = this$0.getString(com.fendenia.marionnaudfrance.R.string.forgot_password_message);
                            Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.forgot_password_message)");
                            // The dialog's action finishes this screen, so confirming the message
                            // also leaves the reset screen.
                            DialogUtils.showDialogWithAction(forgotPasswordActivity, string, string2, () -> finishActivity(this$0));
                            return;
                        } else if ((throwable == null ? null : throwable.getMessage()) != null) {
                            String message = throwable.getMessage();
                            if (message == null) {
                                return;
                            }
                            Activity forgotPasswordActivity2 = this$0;
                            String string3 = forgotPasswordActivity2.getString(com.fendenia.marionnaudfrance.R.string.error_title);
                            Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.error_title)");
                            DialogUtils.showDialog(forgotPasswordActivity2, string3, message);
                            return;
                        } else {
                            Activity forgotPasswordActivity3 = this$0;
                            String string4 = forgotPasswordActivity3.getString(com.fendenia.marionnaudfrance.R.string.error_title);
                            Intrinsics.checkNotNullExpressionValue(string4, "getString(R.string.error_title)");
                            DialogUtils.showDialog(forgotPasswordActivity3, string4, this$0.getString(com.fendenia.marionnaudfrance.R.string.forgot_password_error_message));
                            return;
                        }
                    }
                }

                @Override
                public Object invoke(Object bool, Object apiResponse, Object th) {
                    handleResult((Boolean) bool, (Response) apiResponse, (Throwable) th);
                    return Unit.INSTANCE;
                }
            }
            // A new EmailService is created per click. The field text is read again at send time,
            // so the address sent is the one just validated.
            new EmailService(this$0).requestEmailReset(String.valueOf(((NormalEditText) this$0.findViewById(R.id.txtDescription)).getText()), new ResetCallback());
            return;
        }
        ((NormalEditText) this$0.findViewById(R.id.txtDescription)).setError(this$0.getResources().getString(com.fendenia.marionnaudfrance.R.string.invalid_email));
    }

    /**
     * Only opens login through Navigator; this method does not finish the reset screen itself.
     */
    private static final void onLoginClick(ForgotPasswordActivity this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Navigator.openLogin(this$0);
    }
}
