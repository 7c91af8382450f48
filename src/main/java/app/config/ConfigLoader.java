/*
 * Loads a key-value configuration on its own thread. It first reads saved storage or, failing
 * that, a bundled JSON asset, then merges a remote JSON document whose address is itself a config
 * value. Each stage encrypts plain sensitive values and saves the result, and the listener is told
 * after each stage. Reads through get share a lock with the local stage and the merge, so they
 * wait while either runs. Set the listener and sandbox flag before startLoading so run is sure to
 * see them.
 */
package app.config;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads the configuration from storage or the bundled asset on a background thread,
 * then merges in the remote configuration found under "ConfigurationURL".
 */
public final class ConfigLoader extends Thread {
    /**
     * Null until run loads it. If neither storage nor the asset yields data it stays null, get
     * returns null for every key, and the remote step changes nothing.
     */
    private ConfigData currentConfig;
    private final Context context;
    private final int version;
    private final String localPath;
    private boolean useSandbox;
    /**
     * Read by run on the loader thread; when null, no callbacks are made.
     */
    private ConfigListener listener;
    /**
     * Passed to the cipher both to encrypt plain sensitive values and to decrypt them on read.
     */
    private final String encryptedKey;

    /**
     * Guards currentConfig between the loader thread and callers of get; the local stage of run
     * and mergeConfig both hold it.
     */
    private final Object lock = new Object();

    public ConfigLoader(Context context, String localPath, int version, String encryptedKey) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(localPath, "pathLocalConfiguration");
        Intrinsics.checkNotNullParameter(encryptedKey, "encryptedKey");
        this.context = context;
        this.localPath = localPath;
        this.version = version;
        this.encryptedKey = encryptedKey;
    }

    /**
     * Source keys replace target keys, and a key whose source value is null is removed from the
     * target rather than kept. For example, target {a:1, b:2} and source {b:3, c:null} give {a:1,
     * b:3}. A null map on either side throws here, and run's catch absorbs it.
     */
    private final ConfigData mergeConfig(ConfigData target, ConfigData source) {
        synchronized (this.lock) {
            HashMap<String, Object> config = target.getConfig();
            Intrinsics.checkNotNull(config);
            // Removal goes through the iterator so the key set can shrink while it is being
            // walked.
            Iterator<String> it = config.keySet().iterator();
            while (it.hasNext()) {
                String next = it.next();
                Intrinsics.checkNotNullExpressionValue(next, "keyIterator.next()");
                HashMap<String, Object> config2 = source.getConfig();
                Intrinsics.checkNotNull(config2);
                if (config2.containsKey(next)) {
                    it.remove();
                }
            }
            HashMap<String, Object> config3 = source.getConfig();
            Intrinsics.checkNotNull(config3);
            for (String key : config3.keySet()) {
                HashMap<String, Object> config4 = source.getConfig();
                Object obj = config4 == null ? null : config4.get(key);
                if (obj != null) {
                    HashMap<String, Object> config5 = target.getConfig();
                    if (config5 != null) {
                        config5.put(key, obj);
                    }
                }
            }
            Unit unit = Unit.INSTANCE;
        }
        return target;
    }

    /**
     * Returns null when the asset cannot be opened or read. Gson can also yield null for an empty
     * asset.
     */
    private final ConfigData loadAssetConfig(Context location, String path) {
        try {
            InputStream open = location.getAssets().open(path);
            Intrinsics.checkNotNullExpressionValue(open, "context.assets.open(path)");
            return (ConfigData) new Gson().fromJson(new InputStreamReader(open, "UTF-8"), ConfigData.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final synchronized <T> T get(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        T readValue;
        synchronized (this.lock) {
            // With the sandbox flag on, "ApiUrl" is read as "SandboxApiUrl" when that key exists;
            // otherwise the plain key is used.
            String sandboxKey = Intrinsics.stringPlus("Sandbox", key);
            if (useSandbox) {
                ConfigData configData = this.currentConfig;
                boolean hasSandboxKey = false;
                if (configData != null && configData.getConfig() != null) {
                    HashMap<String, Object> config = configData.getConfig();
                    hasSandboxKey = config.containsKey(sandboxKey);
                }
                if (hasSandboxKey) {
                    key = sandboxKey;
                }
            }
            readValue = ConfigValues.readValue(this.currentConfig, key, this.encryptedKey);
        }
        return readValue;
    }

    /**
     * Thread.start throws on a second call, so loading can start only once per instance.
     */
    public final ConfigLoader startLoading() {
        start();
        return this;
    }

    public final ConfigLoader setListener(ConfigListener configurationEvents) {
        Intrinsics.checkNotNullParameter(configurationEvents, "configurationEvents");
        this.listener = configurationEvents;
        return this;
    }

    public final ConfigLoader setUseSandbox(boolean useSandbox) {
        this.useSandbox = useSandbox;
        return this;
    }

    @Override
    public void run() {
        synchronized (this.lock) {
            // The version check comes before the load, and every later save passes the same
            // version.
            ConfigStorage.checkVersion(this.context, this.version);
            this.currentConfig = ConfigStorage.load(this.context);
            if (this.currentConfig == null) {
                this.currentConfig = loadAssetConfig(this.context, this.localPath);
            }
            ConfigData configData = this.currentConfig;
            // The config is saved only when encryption actually changed a value.
            if (configData != null && ConfigValues.encryptPlainValues(configData, this.encryptedKey)) {
                ConfigStorage.save(this.context, configData, this.version);
            }
            ConfigListener configListener = this.listener;
            if (configListener != null) {
                configListener.onLocalLoaded();
                Unit unit = Unit.INSTANCE;
            }
        }
        // Read through get, so a "SandboxConfigurationURL" entry takes over when the sandbox flag
        // is on.
        String configurationUrl = (String) get("ConfigurationURL");
        if (configurationUrl != null) {
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url(configurationUrl);
            Request request = builder.build();
            try {
                Response response = client.newCall(request).execute();
                // Any status other than 200 leaves the local config as it is. Network, parse and
                // merge failures are printed and skipped the same way.
                if (response.code() == 200) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        ConfigData configData2 = (ConfigData) new Gson().fromJson(body.string(), ConfigData.class);
                        ConfigData configData3 = this.currentConfig;
                        if (configData3 != null) {
                            Intrinsics.checkNotNullExpressionValue(configData2, "remoteConfiguration");
                            configData3 = mergeConfig(configData3, configData2);
                            this.currentConfig = configData3;
                        }
                        // Saved after every successful fetch, even when the merge changed nothing.
                        ConfigValues.encryptPlainValues(this.currentConfig, this.encryptedKey);
                        ConfigData configData4 = this.currentConfig;
                        if (configData4 != null) {
                            ConfigStorage.save(this.context, configData4, this.version);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Called after the remote step whether it succeeded, failed, or was skipped because no URL
        // was set.
        ConfigListener configListener2 = this.listener;
        if (configListener2 != null) {
            configListener2.onFinished();
        }
    }
}
