/*
 * Replaces the real app for tests. One stub shop server is started for the whole JVM. Each new
 * app's onCreate resets that server, rewrites the bundled configuration to its port, sets up the
 * device environment Robolectric lacks, and clears process-wide singletons before FendeniaApp
 * starts. Tests then drive the app with await, which runs the main looper, with startMain, which
 * goes through the splash, and with signIn. afterTest waits for background threads to go quiet, so
 * one test's calls do not land in the next.
 */
package com.fendenia.marionnaudfrance.application;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import app.config.ConfigData;
import app.config.ConfigStorage;
import shopserver.ShopServer;

/**
 * FendeniaApp whose configuration points at the stub shop server, started once for all tests on
 * a free port: the bundled config asset is stored with that port before the app starts, and the
 * app's own loader reads it from there.
 */
public class ShopTestApp extends FendeniaApp implements org.robolectric.TestLifecycleApplication {
    /**
     * Port 0 lets the system pick a free port, which port() then reports; the field is static, so
     * every test class shares one server.
     */
    public static final ShopServer SERVER = ShopServer.start(0, Paths.get("stubs/shopserver/shop-data.json"));

    @Override
    public void onCreate() {
        // Every test starts on the shop's data as the file holds it.
        SERVER.reset();
        // On a device Retrofit hands callbacks to the main thread; it decides so by this property.
        String vm = System.getProperty("java.vm.name");
        // Class.forName with initialization makes Platform read the property now; the old value
        // comes back in finally, even when loading fails.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // Reads the same asset the app would, under the app's own getConfigFileName.
        try (InputStreamReader reader = new InputStreamReader(getAssets().open(getConfigFileName()), "UTF-8")) {
            ConfigData config = new Gson().fromJson(reader, ConfigData.class);
            for (Map.Entry<String, Object> entry : config.getConfig().entrySet()) {
                // Only string values are rewritten; numbers and booleans pass through. With the
                // server on port 41234, a value holding localhost:8080 becomes localhost:41234.
                if (entry.getValue() instanceof String) {
                    entry.setValue(((String) entry.getValue()).replace("localhost:8080", "localhost:" + SERVER.port()));
                }
            }
            // adjust runs after the port rewrite, so a subclass can add or override any key.
            adjust(config.getConfig());
            ConfigStorage.save(this, config, getVersionCode());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // On a device the normal permissions of the manifest are granted at install.
        org.robolectric.Shadows.shadowOf(this).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        // As on a device, starting an activity that the manifest does not declare fails; what the
        // app hands on to the device's own apps (browser, store, dialer, settings, share sheet,
        // permission prompt) finds them.
        org.robolectric.Shadows.shadowOf(this).checkActivities(true);
        // One filter holds every action with every scheme, so ACTION_DIAL with a tel link and
        // ACTION_VIEW with an https link both resolve to DeviceApps.
        IntentFilter withData = new IntentFilter();
        for (String action : new String[] {Intent.ACTION_VIEW, Intent.ACTION_DIAL, Intent.ACTION_SENDTO,
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS}) {
            withData.addAction(action);
        }
        for (String scheme : new String[] {"http", "https", "market", "tel", "mailto", "package"}) {
            withData.addDataScheme(scheme);
        }
        deviceApp(new ComponentName("android", "DeviceApps"), withData);
        deviceApp(new ComponentName("android", "ShareSheet"), new IntentFilter(Intent.ACTION_CHOOSER));
        // Registered under the platform's permission controller package, so runtime permission
        // requests resolve.
        deviceApp(new ComponentName(getPackageManager().getPermissionControllerPackageName(), "PermissionPrompt"),
                new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS));
        // The request monitor is set up once per process; every test here starts a new app.
        try {
            // Reflection reaches private static fields; if either field is renamed, onCreate
            // throws IllegalStateException.
            java.lang.reflect.Field configured = app.flags.CerberusManager.class.getDeclaredField("configured");
            configured.setAccessible(true);
            configured.setBoolean(null, false);
            // So is the app's controller, with its customer and tokens.
            java.lang.reflect.Field controller = app.network.ApiController.class.getDeclaredField("instance");
            controller.setAccessible(true);
            controller.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The rating dialog an earlier app left open does not block this app's prompt.
        com.fendenia.marionnaudfrance.utils.AppRater.setDialog(null);
        // The customer has answered the first start's notification prompt (NotificationSettingsTest clears this).
        app.util.PreferencesStore.setNotificationsShown(this, true);
        // Runs last, after the stored configuration and the cleared singletons are in place.
        super.onCreate();
    }

    @Override
    public void beforeTest(java.lang.reflect.Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * The next test's set-up runs the main looper before its app exists, so what this test left
     * at work in the background (calls to the server, coroutines, image loads, the app's own
     * threads) ends before the test does; what it posted is dropped with the main looper's queue.
     */
    @Override
    public void afterTest(java.lang.reflect.Method method) {
        // Waits at most ten seconds and returns without error when the time is up.
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        try {
            while (quiet < 2 && System.currentTimeMillis() < end) {
                // Needs two checks in a row, 20 ms apart, with nothing at work, so a thread
                // between two tasks is not taken for finished.
                quiet = atWork() ? 0 : quiet + 1;
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the runner still sees it.
            Thread.currentThread().interrupt();
        }
    }

    /** Whether an OkHttp call is running or a worker thread of the app's pools is at work. */
    private static boolean atWork() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            // BLOCKED counts as work; pool threads that are WAITING or TIMED_WAITING count as
            // idle.
            boolean running = thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED;
            // OkHttp call threads count in any state; threads with the other prefixes count only
            // while running or blocked.
            if (name.startsWith("OkHttp http") || running && name.matches("(DefaultDispatcher-worker-|glide-|pool-|AsyncTask #|Thread-).*")) {
                return true;
            }
        }
        return false;
    }

    private void deviceApp(ComponentName app, IntentFilter filter) {
        // Implicit intents passed to startActivity only match filters that hold CATEGORY_DEFAULT,
        // so every filter gets it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        org.robolectric.Shadows.shadowOf(getPackageManager()).addActivityIfNotPresent(app);
        org.robolectric.Shadows.shadowOf(getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /**
     * Runs the main looper, where the app's callbacks arrive, until the condition holds or the
     * time is up; returns the condition's last value.
     */
    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // idle runs everything posted so far, including results that background threads
            // delivered since the last pass.
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // the callbacks that came in while the test thread slept past the end still run
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            // Sleeping away from the main looper gives background threads time to post their
            // results.
            Thread.sleep(20);
        }
    }

    /**
     * Starts the app as the launcher does, SplashActivity with this intent (null: the plain
     * launch), and returns the main screen that the splash opens.
     */
    public static com.fendenia.marionnaudfrance.ui.activity.MainTabActivity startMain(android.content.Intent launch)
            throws InterruptedException {
        // A null launch stands for the plain launcher intent for SplashActivity.
        android.content.Intent intent = launch != null ? launch
                : new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                        com.fendenia.marionnaudfrance.ui.activity.SplashActivity.class);
        com.fendenia.marionnaudfrance.ui.activity.SplashActivity splash = org.robolectric.Robolectric
                .buildActivity(com.fendenia.marionnaudfrance.ui.activity.SplashActivity.class, intent).setup().get();
        android.content.Intent[] next = new android.content.Intent[1];
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(splash);
        // The splash may start its next screen only after background work, so the started intents
        // are polled for up to ten seconds; the one found then builds MainTabActivity.
        if (!await(() -> (next[0] = shadow.getNextStartedActivity()) != null, 10000)) {
            throw new AssertionError("the splash opened no screen");
        }
        return org.robolectric.Robolectric.buildActivity(com.fendenia.marionnaudfrance.ui.activity.MainTabActivity.class, next[0])
                .setup().get();
    }

    /** Signs the test customer in through the app's own controller. */
    public static void signIn() throws InterruptedException {
        // the app makes its controller once its configuration loader (a thread) holds the settings
        await(() -> controllerFor(org.robolectric.RuntimeEnvironment.getApplication()) != null, 5000);
        app.network.ApiController controller = controllerFor(org.robolectric.RuntimeEnvironment.getApplication());
        // Success is detected by polling getCustomer rather than through a callback.
        controller.loginWithCredentials("test@example.com", "Test1234!", null);
        if (!await(() -> controller.getCustomer() != null, 10000)) {
            throw new AssertionError("the test customer could not sign in");
        }
    }

    /** A test's own changes to the configuration the app starts with. */
    protected void adjust(Map<String, Object> config) {
    }

    /** Starts with a configuration that requires a newer version of the app. */
    public static class ForcedUpdate extends ShopTestApp {
        @Override
        protected void adjust(Map<String, Object> config) {
            // A double, as Gson gives for JSON numbers read into an Object map, so the type
            // matches the loaded values.
            config.put("MinimumVersionCode", 999.0);
        }
    }
}
