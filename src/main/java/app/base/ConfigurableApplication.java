/*
 * Base Android application that starts loading configuration when the process creates it and
 * exposes the loaded values by key. onCreate builds a ConfigLoader, registers this class as its
 * listener and starts it. The loader's onLocalLoaded and onFinished callbacks are forwarded to an
 * optional second listener, and onFinished also marks the app as started. The static companion
 * resolves any Context to this application, so code without a reference to it can still read
 * configuration values.
 */
package app.base;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDexApplication;

import app.resources.Flags;
import app.config.ConfigListener;
import app.config.ConfigLoader;
import app.core.config.VersionUtils;
import app.config2.ConfigKey;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ConfigurableApplication extends MultiDexApplication implements ConfigListener {
    public static final Companion companion = new Companion(null);

    /**
     * Null until onCreate has started the loader; every value getter returns null while it is
     * null.
     */
    private ConfigLoader config;
    private ConfigListener listener;

    /**
     * Set once configuration loading reports onFinished; subclasses read it through isStarted.
     */
    private boolean started;

    @Override
    public void onFinished() {
        if (listener != null) {
            listener.onFinished();
        }

        // Set after forwarding, so the forwarded listener still sees isStarted return false during
        // its onFinished.
        started = true;
    }

    @Override
    public void onLocalLoaded() {
        if (listener != null) {
            listener.onLocalLoaded();
        }
    }

    public String getConfigFileName() {
        return "config.json";
    }

    public int getVersionCode() {
        return VersionUtils.getVersionCode(getApplicationContext());
    }

    public abstract String getEnvironmentName();

    public final ConfigLoader getConfig() {
        return config;
    }

    public boolean isDebugMode() {
        return Flags.ENABLED;
    }

    public final boolean isStarted() {
        return started;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Subclasses change the file name, version code, environment and debug mode by overriding
        // their getters; those overrides run here, inside onCreate.
        ConfigLoader loader = new ConfigLoader(getApplicationContext(), getConfigFileName(), getVersionCode(), getEnvironmentName());
        loader.setUseSandbox(isDebugMode());
        loader.setListener(this);
        loader.startLoading();
        // Assigned only after startLoading returns, so getConfig and the value getters give null
        // until this point.
        config = loader;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ConfigurableApplication getApp(Context context) {
            // An Activity or Service context is swapped for its application context; a null
            // context gives a null result. The cast throws ClassCastException if the application
            // is not a ConfigurableApplication.
            if (!(context instanceof Application)) context = context == null ? null : context.getApplicationContext();
            return (ConfigurableApplication) context;
        }

        public final <T> T getConfigValue(Context context, ConfigKey key) {
            ConfigurableApplication app = getApp(context);
            // T is chosen by the caller and not checked here, so it must match the type stored
            // under the key's name.
            return app == null ? null : app.getConfigValueByName(key.name());
        }
    }

    protected final <T> T getConfigValue(ConfigKey key) {
        ConfigLoader conf = config;
        return conf == null ? null : conf.get(key.name());
    }

    protected final <T> T getConfigValueByName(String key) {
        ConfigLoader conf = config;
        return conf == null ? null : conf.get(key);
    }
}
