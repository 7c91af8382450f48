/*
 * Seeds the stored configuration, runs ConfigLoader against the test server's remote file, and
 * checks the merged values the loader then reports. The shared load helper saves the map, starts
 * loading and blocks until the listener's onFinished, so every assertion reads a finished loader.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fendenia.marionnaudfrance.application.ShopTestApp;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's configuration: the stored config, the remote merge, sandbox keys and secrets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopTestApp.class)
public class ConfigLoaderTest {

    @Test
    public void theRemoteConfigIsMergedOverTheLocalOneAndSandboxKeysWin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Object> local = new HashMap<>();
        // Points the loader at the test server's RemoteConfig.json, which is the remote side of
        // the merge.
        local.put("ConfigurationURL", "http://localhost:" + ShopTestApp.SERVER.port() + "/config/RemoteConfig.json");
        local.put("ShowPDP", false);
        local.put("CartUrl", "cart");
        local.put("APIBaseURL", "http://localhost/api/");
        local.put("SandboxAPIBaseURL", "http://localhost/sandbox/api/");
        ConfigLoader loader = load(context, local, true);

        assertEquals(Boolean.TRUE, loader.get("ShowPDP"));            // the remote value wins
        assertEquals("cart", loader.get("CartUrl"));                  // a local-only key survives
        assertTrue(loader.get("FendeniaPromoBanner") instanceof Map); // a remote-only key is added
        // With the sandbox flag on, APIBaseURL reads as the SandboxAPIBaseURL value.
        assertEquals("http://localhost/sandbox/api/", loader.get("APIBaseURL"));
    }

    @Test
    public void secretsAreStoredEncryptedAndReadBackPlain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Object> local = new HashMap<>();
        local.put("ApiSecret", "secret-android");
        ConfigLoader loader = load(context, local, false);

        // The raw map, read straight from ConfigStorage, holds the secret in its stored form:
        // wrapped in '#', but not as the plain text wrapped.
        String stored = (String) ConfigStorage.load(context).getConfig().get("ApiSecret");
        assertTrue(stored.startsWith("#") && stored.endsWith("#"));
        assertNotEquals("#secret-android#", stored);
        assertEquals("secret-android", loader.get("ApiSecret"));
    }

    /**
     * Saves the values under version 7 and builds a loader with the same version and pass key. It
     * then waits up to 10 seconds for onFinished; if that never comes, the assertion fails and no
     * loader is returned.
     */
    private static ConfigLoader load(Context context, Map<String, Object> values, boolean sandbox) throws Exception {
        // Gson gives a ConfigData whose config is an empty map, so the given values can be added
        // to it.
        ConfigData data = new Gson().fromJson("{\"config\":{}}", ConfigData.class);
        data.getConfig().putAll(values);
        ConfigStorage.save(context, data, 7);
        CountDownLatch finished = new CountDownLatch(1);
        ConfigLoader loader = new ConfigLoader(context, "RemoteConfig.json", 7, "test-pass-key")
                .setUseSandbox(sandbox)
                .setListener(new ConfigListener() {
                    @Override
                    public void onLocalLoaded() {
                    }

                    @Override
                    public void onFinished() {
                        finished.countDown();
                    }
                });
        loader.startLoading();
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        return loader;
    }
}
