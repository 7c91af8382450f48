/*
 * Shows a splash screen with a muted looping-free video while app configuration, login and
 * personal promotions load, then opens the main tab screen. onCreate starts the player, handles
 * push and deep-link extras, runs a version check and then checkPermissionsAndStart; once
 * configuration is ready, registerSessionListener logs in and its callback feeds handleResponse,
 * which either shows a server error dialog, refreshes promotion bundles or navigates.
 * navigateToMain is reached from several callbacks and does nothing until shouldOpenMain,
 * playerReady and appReady are all true, so the order in which the video, configuration and login
 * finish does not matter.
 */
package com.fendenia.marionnaudfrance.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import com.adjust.sdk.Adjust;
import com.google.android.exoplayer2.ui.PlayerView;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.service.FendeniaFirebaseMessagingService;
import com.fendenia.marionnaudfrance.service.PromotionService;
import com.fendenia.marionnaudfrance.ui.widget.ServerErrorDialogFragment;
import com.gartetra.consumeraswatson.application.versioning.VersionChecker;
import com.gartetra.consumeraswatson.application.versioning.VersionChecker2;
import com.gartetra.consumeraswatson.model.PersonalPromotion;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import app.network.api.ShopApi;
import app.base.VersionedApplication;
import app.network.ApiController;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.ScreenName;
import app.date.StatusBarHelper;

import java.util.List;

import retrofit2.Response;

public final class SplashActivity extends BaseActivity implements PromotionService.BundlesCallback {
    /**
     * Kept as a field so the server error dialog's close action can retry login with the same
     * callback.
     */
    private ShopApi.Callback sessionListener;
    /**
     * Set by both onSaveInstanceState overloads; while true, handleResponse shows no error dialog,
     * since committing a fragment after state is saved is not allowed.
     */
    private boolean stateSaved;
    private boolean shouldOpenMain = true;
    private PromotionService promotionLoader;
    /**
     * Package-visible, unlike the other flags; one of the three conditions navigateToMain waits
     * for.
     */
    boolean playerReady;
    private boolean appReady;
    /**
     * Last login response, read by handleResponse and by the version check's onUpdateRequired
     * callback.
     */
    private Response<Object> response;

    private void registerSessionListener() {
        Context context = getApplicationContext();
        ApiController mainController = VersionedApplication.controllerFor(context);
        if (mainController != null) {
            // Stores the response first so handleResponse and onUpdateRequired can read it later,
            // even when this callback returns early.
            sessionListener = (boolean success, Response data, Throwable exception) -> {
                response = data;
                // A 503 stops here: no dialog and no navigation, so the splash stays on screen.
                boolean serverError = data != null && data.code() == 503;

                if (serverError) return;

                VersionChecker checker = VersionChecker2.getChecker(this);
                // When an update is pending, navigation is left to the version check callbacks
                // instead of this login answer.
                boolean updateAvailable = checker != null && !checker.isUpToDate();

                if (updateAvailable) return;

                handleResponse();
            };

            mainController.loginIfNeeded(sessionListener);
        }
    }

    /**
     * Decides what follows a login answer: an error dialog for server errors other than 503, then
     * either a promotion refresh when a session exists or a direct attempt to open the main
     * screen.
     */
    private void handleResponse() {
        // A missing response maps to code 0, which is passed to isServerError like any other code.
        int responseAsCode = response == null ? 0 : response.code();
        if (!stateSaved) {
            if(ServerErrorDialogFragment.Companion.isServerError(responseAsCode)) {
                if(responseAsCode == 503) return;
                if (!getSupportFragmentManager().isStateSaved()) {
                    ServerErrorDialogFragment errorDialog = ServerErrorDialogFragment.Companion.create(new ServerErrorDialogFragment.OnServerErrorListener() {
                        @Override public void onClose() {
                            Context context = getApplicationContext();
                            ApiController mainController = VersionedApplication.controllerFor(context);
                            // Closing the dialog retries login with the stored listener, which
                            // runs this method again with the new response.
                            if (mainController != null && sessionListener != null) mainController.loginIfNeeded(sessionListener);
                        }
                    });
                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                    errorDialog.showIfServerError(supportFragmentManager, responseAsCode);
                }
            }
        }
        // With promotions disabled, hasSession stays false and the main screen is attempted at
        // once.
        boolean hasSession = false;
        if(FendeniaApp.getAppFromContext(this).isPromotionsEnabled()){
            hasSession = promotionLoader != null && promotionLoader.hasSession();
        }
        if(hasSession) {
            if(promotionLoader == null) return;
            // Navigation then waits for onPromotionsLoaded.
            promotionLoader.refreshBundles();
        }else {
            navigateToMain();
        }
    }

    /**
     * Returns true only when the intent carries a non-empty OPEN_IN_BROWSER link and it was
     * opened; onCreate then sets shouldOpenMain to false so the main screen never opens.
     */
    private boolean openDeepLinkInBrowser() {
        if(getIntent().hasExtra("OPEN_IN_BROWSER")) {
            final String link = getIntent().getStringExtra("OPEN_IN_BROWSER");
            if (link == null || TextUtils.isEmpty(link)) return false;
            AppUtils.openUrl(this, link);
            return true;
        }
        return false;
    }

    void navigateToMain() {
        if (shouldOpenMain && playerReady && appReady) {
            // The player is stopped and released here because the activity finishes right after
            // starting the main screen.
            Player player = ((PlayerView) findViewById(R.id.playerView)).getPlayer();
            if(player !=null){
                player.stop();
            }
            Player player_release =  ((PlayerView) findViewById(R.id.playerView)).getPlayer();
            if(player_release!=null){
                player_release.release();
            }
            VersionChecker checker = VersionChecker2.getChecker(this);
            if (checker != null) {
                // Clears the listener so version results arriving later no longer call into this
                // finishing activity.
                checker.setUpdateListener(null);
            }

            Intent mainIntent = new Intent(this, MainTabActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Deep link from the intent data, if any
            String deepLink = getIntent().getDataString();
            if (deepLink != null) {
                mainIntent.putExtra("DEEP_LINK", deepLink);
            }

            // Deep link passed as an extra, if any
            deepLink = getIntent().getStringExtra("DEEP_LINK");
            // Both sources use the same key, so when the intent has data and a DEEP_LINK extra,
            // the extra is written last and wins.
            if (deepLink != null) {
                mainIntent.putExtra("DEEP_LINK", deepLink);
            }

            // Remove notifications and start activity
            FendeniaFirebaseMessagingService.Companion.clearNotifications(this);
            startActivity(mainIntent);
            // the player and the session answer both come here: the main screen opens once
            shouldOpenMain = false;

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        StatusBarHelper.setLightStatusBar(this, false);
        // Cleared on each creation so a restored activity can show the error dialog again.
        stateSaved = false; // reset state saved flag
        FendeniaApp app = FendeniaApp.Companion.getAppFromContext(getApplicationContext());
        if (app != null) {
            app.refreshOauthHeaders();
        }
        setContentView(R.layout.activity_splash);


        /* Screen tracking */
        AnalyticsTracker.trackScreen(this, ScreenName.Splash);

        handleIncomingIntent();

        // raw resource id of the splash video
        Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/2131820549");
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(this)
                .build();
        // Volume 0 keeps the splash video muted.
        player.setVolume(0f);
        ((PlayerView) findViewById(R.id.playerView)).setPlayer(player);
        MediaItem mediaItem = MediaItem.fromUri(videoUri);
        player.setMediaItem(mediaItem);
        // The listener gets both the player and this activity.
        player.addListener(new PlayerEventListener(player, this));
        player.prepare();
        // resize mode: zoom
        ((PlayerView) findViewById(R.id.playerView)).setResizeMode(4);
        ((PlayerView) findViewById(R.id.playerView)).setUseController(false);
        // Playback starts as soon as prepare completes.
        player.setPlayWhenReady(true);

        // A link opened in the browser replaces the main screen, so the version check is skipped
        // as well.
        shouldOpenMain = !openDeepLinkInBrowser();
        if (shouldOpenMain) {
            VersionChecker2.checkVersion(this, new VersionChecker.UpdateListener() {
                @Override
                public void onCheckComplete(boolean isUpToDate) {
                    super.onCheckComplete(isUpToDate);
                    // An outdated app keeps shouldOpenMain false, so navigateToMain never
                    // proceeds.
                    shouldOpenMain = isUpToDate;
                }

                @Override
                public void onUpdateRequired() {
                    // Only reruns handleResponse once login has answered; before that, the login
                    // callback will call it.
                    if (response != null) {
                        handleResponse();
                    }
                }
            });
        }
        checkPermissionsAndStart();
    }

    private void handleIncomingIntent() {
        final Uri adUri = getIntent().getData();
        if (adUri != null) {
            // Passes the launch URI to the Adjust SDK.
            Adjust.appWillOpenUrl(adUri, getApplicationContext());
        }

        if (getIntent().hasExtra("MESSAGE_ID") && getIntent().hasExtra("DELIVERY_ID")) {
            String messageId = getIntent().getStringExtra("MESSAGE_ID");
            String deliveryId = getIntent().getStringExtra("DELIVERY_ID");

            // The extras are removed so a recreated activity, which gets the same intent, does not
            // report the same notification opening twice.
            getIntent().removeExtra("MESSAGE_ID");
            getIntent().removeExtra("DELIVERY_ID");

            com.neolane.android.v1.NeolaneAsyncRunner fcmNotifyOpening = new com.neolane.android.v1.NeolaneAsyncRunner(com.neolane.android.v1.Neolane.getInstance());
            if (messageId != null && deliveryId != null) {
                // A non-numeric message id makes Integer.valueOf throw a NumberFormatException.
                fcmNotifyOpening.notifyOpening(
                        Integer.valueOf(messageId),
                        deliveryId,
                        new FcmNotifyCallback());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        stateSaved = true;
    }

    /**
     * Starts loading when the network is available, otherwise shows a retry button.
     */
    public void checkPermissionsAndStart() {
        if (NetworkUtils.isConnected(this)) {
            startPromotionLoading();
        } else {
            Button retry = findViewById(R.id.retryButton);
            if (retry != null) {
                retry.setVisibility(View.VISIBLE);
            }
            Button retryTarget = findViewById(R.id.retryButton);
            if (retryTarget != null) {
                // Each tap rechecks connectivity; once online, it hides the button and starts
                // loading, otherwise the prompt is shown again.
                retryTarget.setOnClickListener(view -> {
                    if (NetworkUtils.isConnected(SplashActivity.this)) {
                        Button button = findViewById(R.id.retryButton);
                        if (button != null) {
                            button.setVisibility(View.GONE);
                        }
                        startPromotionLoading();
                    }else {
                        showRetryPrompt();
                    }
                });
            }
            showRetryPrompt();
        }
    }

    private void showRetryPrompt() {
    }

    /**
     * Shows progress, creates the promotion loader and then starts login, waiting for app
     * configuration when it is not loaded yet.
     */
    private void startPromotionLoading() {
        View progress = findViewById(R.id.progressBar);
        progress.setVisibility(View.VISIBLE);

        promotionLoader = new PromotionService(this);
        if (promotionLoader != null) {
            // The listener is set before login starts, so a bundle refresh from handleResponse
            // always reports back to onPromotionsLoaded.
            promotionLoader.setBundlesListener(this);
        }

        FendeniaApp app = FendeniaApp.Companion.getAppFromContext(getApplicationContext());
        if (app != null) {
            if (!app.isStarted()) {
                app.setConfigurationLoadedCallback(() -> {
                    // appReady is set before login starts, so a later navigateToMain call sees it
                    // as true.
                    appReady = true;
                    registerSessionListener();
                });
            } else {
                appReady = true;
                registerSessionListener();
            }
        }
    }

    @Override
    public void onPromotionsLoaded(Response<List<PersonalPromotion>> response) {
        navigateToMain();
    }

}
