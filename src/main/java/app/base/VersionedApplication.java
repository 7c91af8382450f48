/*
 * Adds update checking and a lazily built API controller on top of the configurable application
 * base. onCreate creates the VersionChecker after the base has started configuration loading.
 * onFinished stops that checker and then schedules onConfigurationLoaded on the main thread. The
 * API controller is built on its first request from the environment name and the loaded
 * configuration values, then kept in a field for later callers, including static lookups from any
 * Context.
 */
package app.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gartetra.consumeraswatson.application.versioning.VersionChecker;

import app.config.ConfigListener;
import app.config2.ConfigKey;
import app.network.ApiController;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class VersionedApplication extends ConfigurableApplication implements ConfigListener {
    public static final Companion companion = new Companion(null);

    /**
     * Created in onCreate after configuration loading has begun, so loader callbacks may find it
     * null; each use checks for null.
     */
    private VersionChecker versionChecker;
    private ApiController controller;

    @Override
    public void onFinished() {
        super.onFinished();

        if (versionChecker != null && versionChecker.isEnabled()) {
            versionChecker.stop();
        }
        // Runs onConfigurationLoaded on the main thread after this callback returns, whichever
        // thread delivered onFinished.
        new Handler(Looper.getMainLooper()).post(this::onConfigurationLoaded);
    }

    /**
     * Runs on the main thread once configuration loading has finished.
     */
    public void onConfigurationLoaded() {
    }

    public final void checkForUpdates(VersionChecker.UpdateListener listener) {
        if (versionChecker != null) {
            versionChecker.addListener(listener);
        }

        // If configuration loading has already finished, the checker is kept stopped; otherwise it
        // is enabled until onFinished stops it. The listener is added in both cases.
        if (isStarted()) {
            if (versionChecker != null) {
                versionChecker.stop();
            }
            return;
        }

        if (versionChecker != null) {
            versionChecker.setEnabled(true);
        }
    }

    public static ApiController controllerFor(Context context) {
        return companion.getController(context);
    }

    protected ApiController getController() {
        return controller;
    }

    protected void setController(ApiController controller) {
        this.controller = controller;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        versionChecker = new VersionChecker(this);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final VersionedApplication getApp(Context context) {
            if (!(context instanceof Application)) context = context == null ? null : context.getApplicationContext();
            return (VersionedApplication) context;
        }

        public final ApiController getController(Context context) {
            VersionedApplication app = getApp(context);
            return app == null ? null : app.ensureController(context);
        }
    }

    public ApiController ensureController(Context context) {
        // Built only once: values read on this first call, such as APIBaseURL or ApiKey, stay
        // fixed for the controller, and they are null if configuration has not loaded yet.
        if (getController() == null) {
            setController(ApiController.Companion.getOrCreate(context, getEnvironmentName(),
                    (String) getConfigValue(ConfigKey.APIBaseURL),
                    (String) getConfigValue(ConfigKey.OAuthBaseURL),
                    (String) getConfigValue(ConfigKey.ApiKey),
                    (String) getConfigValue(ConfigKey.ApiSecret),
                    (Boolean) getConfigValue(ConfigKey.LoadGhostHomePage),
                    true,
                    null));
        }

        return getController();
    }

    public final VersionChecker getVersionChecker() {
        return versionChecker;
    }
}
