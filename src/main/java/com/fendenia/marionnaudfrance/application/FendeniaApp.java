/*
 * Application subclass that sets up attribution, crash reporting, analytics and request monitoring
 * at startup, and lazily builds the shared API controller from remote config. It also holds
 * app-wide state such as promotions, bundles, stores and the promo banner. It implements
 * AuthListener callbacks that refresh request headers or open the maintenance screen.
 * onConfigurationLoaded applies config-driven settings and then runs the single registered
 * callback. Read flags live on the promotion and bundle objects, are persisted by id through
 * PromotionUtils, and are reapplied whenever the lists are replaced.
 */
package com.fendenia.marionnaudfrance.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.LogLevel;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.fendenia.marionnaudfrance.R;

import com.fendenia.marionnaudfrance.service.PromotionUtils;
import com.fendenia.marionnaudfrance.ui.activity.MaintenancePageActivity;
import com.fendenia.marionnaudfrance.utils.DeviceIdProvider;
import com.fendenia.marionnaudfrance.utils.Marker;
import com.gartetra.consumeraswatson.model.PersonalPromotion;
import com.gartetra.consumeraswatson.model.PersonalPromotionBundle;
import com.gartetra.consumeraswatson.model.ProductCategory;
import com.gartetra.consumeraswatson.model.Token;

import app.privotor.catalog.PrivotorCategoryGroup;
import app.base.VersionedApplication;
import app.config2.ConfigKey;
import app.flags.CerberusManager;
import app.network.ApiController;
import app.network.AuthListener;
import app.promo.PromoBanner;
import app.util.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Headers;

public class FendeniaApp extends VersionedApplication implements AuthListener {

	/**
	 * Assigned in onCreate; until then getInstance and Companion.requireInstance return null.
	 */
	private static FendeniaApp instance;
	/**
	 * Holds the static helpers; the static methods on this class only delegate to it.
	 */
	public static final Companion Companion = new Companion(null);


	public Marker configHelper;
	private boolean configReady;
	private boolean maintenanceShown;
	private List<PrivotorCategoryGroup> stores;
	private PromoBanner promoBanner;
	/**
	 * Null until setPersonalPromotions runs; while null, lookups return null, the mark-read
	 * methods do nothing and hasUnreadPromotions returns false.
	 */
	private List<? extends PersonalPromotion> personalPromotions;
	private List<? extends PersonalPromotionBundle> personalPromotionBundles;
	private ProductCategory productCategory;
	/**
	 * Only one callback is kept, so a later setter call replaces the earlier one; it runs at the
	 * end of every onConfigurationLoaded and is not cleared afterwards.
	 */
	private Runnable configurationLoadedCallback;
	/**
	 * Both flags start as true and change only through their setters.
	 */
	private boolean promotionsEnabled = true;
	private boolean promoBannerShown;
	private boolean monitoringEnabled = true;

	/**
	 * getExtras returns this same list, so every caller reads and mutates one shared instance.
	 */
	private final List<Object> extras = new ArrayList<>();

	/**
	 * Appends a fixed version and the SDK level to the resource string; for example, a resource
	 * "Shop" on SDK 33 gives "Shop/3.7.1 (Android/33)".
	 */
	private final String buildUserAgent() {
		String userAgent = this.getString(R.string.user_agent);
		return userAgent + "/" + "3.7.1" + " (Android/" + Build.VERSION.SDK_INT + ")";
	}

	/**
	 * Static bridge used by the deep-link listener registered in onCreate.
	 */
	private static final boolean handleDeeplink(FendeniaApp app, Uri deeplink) {
		return app.isAdjustDeeplink(deeplink);
	}

	private final boolean isAdjustDeeplink(Uri uri) {
		String scheme = uri.getScheme();
		// A link without a scheme yields false.
		return scheme != null && scheme.equals(this.getString(R.string.adjust_url_scheme));
	}

	public static final ApiController controllerFor(Context context) {
		return Companion.controllerFor(context);
	}

	public static final Object getConfigValueByName(FendeniaApp app, String name) {
		return app.getConfigValueByName(name);
	}

	public static final FendeniaApp getInstance() {
		return instance;
	}

	public static final <T> T getAppConfig(Context context, com.fendenia.marionnaudfrance.application.config.ConfigKey key) {
		return Companion.getAppConfig(context, key);
	}

	public static final <T> T getRemoteConfig(Context context, ConfigKey key) {
		return Companion.getRemoteConfig(context, key);
	}

	public static final Location getDefaultLocation(Context context) {
		return Companion.getDefaultLocation(context);
	}

	public static final FendeniaApp getAppFromContext(Context context) {
		return Companion.getAppFromContext(context);
	}

	public final boolean isConfigReady() {
		return this.configReady;
	}

	public final boolean isMaintenanceShown() {
		return this.maintenanceShown;
	}

	public final PromoBanner getPromoBanner() {
		return this.promoBanner;
	}

	public final List<PrivotorCategoryGroup> getStores() {
		return this.stores;
	}

	/**
	 * Returns the first promotion whose number equals the code under null-safe equality, so a null
	 * code matches a promotion with a null number; the result is null when the list is unset or
	 * nothing matches.
	 */
	public final PersonalPromotion getPromotionByCode(String personalPromotionCode) {
		PersonalPromotion promotion;
		if (this.personalPromotions == null) {
			promotion = null;
		} else {
			Iterable<? extends PersonalPromotion> promotions = this.personalPromotions;
			List<PersonalPromotion> matches = new ArrayList<>();

			for (PersonalPromotion candidate : promotions) {
				if (Intrinsics.areEqual(candidate.getNumber(), personalPromotionCode)) {
					matches.add(candidate);
				}
			}

			promotion = (PersonalPromotion) kotlin.collections.CollectionsKt.firstOrNull(matches);
		}

		if (promotion == null) {
			promotion = null;
		}

		if (promotion != null) {
			return promotion;
		} else {
			return null;
		}
	}

	/**
	 * Same lookup as getPromotionByCode, matching on bundle id instead of promotion number.
	 */
	public final PersonalPromotionBundle getBundleById(String bundleId) {
		PersonalPromotionBundle bundle;
		if (this.personalPromotionBundles == null) {
			bundle = null;
		} else {
			Iterable<? extends PersonalPromotionBundle> bundles = this.personalPromotionBundles;
			List<PersonalPromotionBundle> matches = new ArrayList<>();

			for (PersonalPromotionBundle candidate : bundles) {
				if (Intrinsics.areEqual(candidate.getId(), bundleId)) {
					matches.add(candidate);
				}
			}

			bundle = (PersonalPromotionBundle) kotlin.collections.CollectionsKt.firstOrNull(matches);
		}

		if (bundle == null) {
			bundle = null;
		}

		if (bundle != null) {
			return bundle;
		} else {
			return null;
		}
	}

	/**
	 * Returns the stored list reference itself, or null if none has been set.
	 */
	public final List<PersonalPromotionBundle> getPersonalPromotionBundles() {
		List<? extends PersonalPromotionBundle> bundles = this.personalPromotionBundles;
		return (List<PersonalPromotionBundle>) bundles;
	}

	public final List<PersonalPromotion> getPersonalPromotions() {
		List<? extends PersonalPromotion> promotions = this.personalPromotions;
		return (List<PersonalPromotion>) promotions;
	}

	public final ProductCategory getProductCategory() {
		return this.productCategory;
	}

	public final List<Object> getExtras() {
		return this.extras;
	}

	public final boolean isPromotionsEnabled() {
		return this.promotionsEnabled;
	}

	public final boolean isPromoBannerShown() {
		return this.promoBannerShown;
	}

	public final boolean isMonitoringEnabled() {
		return this.monitoringEnabled;
	}

	/**
	 * Reads the config value as a Double: a missing value returns false, otherwise the value and
	 * the current promotions go to AppHelper.hasPromotionExpiringWithin.
	 */
	public final boolean isPromotionWarningExpired() {
		Double warningValue = (Double) Companion.getAppConfig(this.getApplicationContext(),
				com.fendenia.marionnaudfrance.application.config.ConfigKey.PromotionWarningExpirationDate);
		if (warningValue == null) {
			return false;
		} else {
			double value = warningValue.doubleValue();
			return AppHelper.hasPromotionExpiringWithin(this.getPersonalPromotions(), value);
		}
	}

	/**
	 * Returns true only when the list is set and at least one promotion is not marked read.
	 */
	public final boolean hasUnreadPromotions() {
		Iterable<? extends PersonalPromotion> promotions = this.personalPromotions;
		Boolean hasUnread = null;
		if (promotions != null) {
			List<PersonalPromotion> unread = new ArrayList<>();

			for (PersonalPromotion promotion : promotions) {
				if (!promotion.isRead()) {
					unread.add(promotion);
				}
			}

			if ((PersonalPromotion) kotlin.collections.CollectionsKt.firstOrNull(unread) != null) {
				hasUnread = Boolean.TRUE;
			}
		}

		return hasUnread == null ? false : hasUnread;
	}

	/**
	 * Invoked through onRefreshHeaders. The User-Agent string is rebuilt on each call, so it
	 * always reflects the current resource and SDK level.
	 */
	public final void refreshOauthHeaders() {
		ApiController controller = VersionedApplication.controllerFor(this);
		if (controller != null) {
			// Headers.of takes alternating name/value strings; the sensor value is fetched at the
			// moment of this call.
			controller.removeHeaders(Headers.Companion.of(new String[]{"User-Agent",
					this.buildUserAgent(), "x-acf-sensor-data",
					com.cyberfend.cyfsecurity.CYFMonitor.getSensorData()}));
			// Only User-Agent is added back, so after this call the controller carries no
			// x-acf-sensor-data header from this method.
			controller.addHeaders(Headers.Companion.of(new String[]{"User-Agent",
					this.buildUserAgent()}));
		}

		Log.d("FendeniaApp", "Called refreshOauthHeaders " + this.buildUserAgent());
	}

	/**
	 * Marks only the first bundle with a matching id; with no match or an unset list nothing is
	 * changed or saved.
	 */
	public final void markBundleRead(String bundleId) {
		if (this.personalPromotionBundles != null) {
			Iterable<? extends PersonalPromotionBundle> bundles = this.personalPromotionBundles;
			Object element;
			PersonalPromotionBundle bundle;
			Iterator<? extends PersonalPromotionBundle> iterator = bundles.iterator();

			do {
				if (!iterator.hasNext()) {
					element = null;
					break;
				}

				element = iterator.next();
				bundle = (PersonalPromotionBundle) element;
				if (Intrinsics.areEqual(bundle.getId(), bundleId)) {
					break;
				}
			} while (true);

			bundle = (PersonalPromotionBundle) element;
			if (bundle != null) {
				bundle.setRead(true);
				// Saving the id lets setPersonalPromotions restore the read flag when a fresh list
				// arrives.
				PromotionUtils.saveBundleId(this, bundleId);
				return;
			}
		}

	}

	public final void setConfigurationLoadedCallback(Runnable configurationLoaded) {
		this.configurationLoadedCallback = configurationLoaded;
	}

	public final void setConfigReady(boolean configReady) {
		this.configReady = configReady;
	}

	public final void setPromoBanner(PromoBanner promoBanner) {
		this.promoBanner = promoBanner;
	}

	public final void setStores(List<PrivotorCategoryGroup> stores) {
		this.stores = stores;
	}

	/**
	 * Same flow as markBundleRead, matching on promotion number and saving through
	 * savePromotionId.
	 */
	public final void markPromotionRead(String personalPromotionNumber) {
		if (this.personalPromotions != null) {
			Iterable<? extends PersonalPromotion> promotions = this.personalPromotions;
			Object element;
			PersonalPromotion promotion;
			Iterator<? extends PersonalPromotion> iterator = promotions.iterator();

			do {
				if (!iterator.hasNext()) {
					element = null;
					break;
				}

				element = iterator.next();
				promotion = (PersonalPromotion) element;
				if (Intrinsics.areEqual(personalPromotionNumber, promotion.getNumber())) {
					break;
				}
			} while (true);

			promotion = (PersonalPromotion) element;
			if (promotion != null) {
				promotion.setRead(true);
				PromotionUtils.savePromotionId(this, personalPromotionNumber);
				return;
			}
		}

	}

	/**
	 * Stores both lists and then reapplies the saved read state. For example, if "P1" was saved
	 * earlier, a newly loaded promotion numbered "P1" is marked read again.
	 */
	public final void setPersonalPromotions(List<? extends PersonalPromotion> personalPromotions,
											List<? extends PersonalPromotionBundle> personalPromotionBundles) {
		this.personalPromotions = personalPromotions;
		this.personalPromotionBundles = personalPromotionBundles;
		// A null saved list, or a null incoming list, skips that half of the restore.
		List<String> savedBundleIds = PromotionUtils.getSavedBundleIds(this.getApplicationContext());
		List<String> savedPromotionIds = PromotionUtils.getSavedPromotionIds(this.getApplicationContext());
		if (personalPromotions != null && savedPromotionIds != null) {
			for (PersonalPromotion promotion : personalPromotions) {
				if (savedPromotionIds.contains(promotion.getNumber())) {
					promotion.setRead(true);
				}
			}
		}

		if (savedBundleIds != null && personalPromotionBundles != null) {
			for (PersonalPromotionBundle bundle : personalPromotionBundles) {
				if (savedBundleIds.contains(bundle.getId())) {
					bundle.setRead(true);
				}
			}
		}

	}

	@Override
	public void onMaintenance() {
		this.maintenanceShown = true;
		// The application context has no activity task of its own, so the new-task flag in the
		// combined value below is what allows this start.
		Intent intent = new Intent(this.getApplicationContext(), MaintenancePageActivity.class);
		// NEW_TASK | CLEAR_TOP | SINGLE_TOP
		intent.setFlags(872415232);
		this.startActivity(intent);
	}

	public final void setProductCategory(ProductCategory productCategory) {
		this.productCategory = productCategory;
	}

	/**
	 * MultiDex.install has to run here, before classes from secondary dex files are needed.
	 */
	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(context);
		androidx.multidex.MultiDex.install(this);
	}

	@Override
	public void onRefreshHeaders() {
		this.refreshOauthHeaders();
	}

	@Override
	public void onTokenReceived(Token token) {
		// Ignore token
	}

	public final void setPromotionsEnabled(boolean promotionsEnabled) {
		this.promotionsEnabled = promotionsEnabled;
	}

	/**
	 * Runs after the base class handling, then applies config-driven settings; the registered
	 * callback runs last, so it already sees the promo banner set here.
	 */
	@Override
	public void onConfigurationLoaded() {
		super.onConfigurationLoaded();
		CerberusManager monitor = CerberusManager.INSTANCE;
		Boolean disableMonitoring = (Boolean) this.getConfig(com.fendenia.marionnaudfrance.application.config.ConfigKey.ShouldDisableCerberusMonitoring);
		// A missing config value counts as false, so logging stays enabled.
		monitor.setLoggingDisabled(disableMonitoring == null ? false : (boolean) disableMonitoring);
		com.cyberfend.cyfsecurity.CYFMonitor.initialize(this, (String) this.getConfigValue(ConfigKey.BaseUrl));
		Log.d("FendeniaApp", "SensorData " + com.cyberfend.cyfsecurity.CYFMonitor.getSensorData());
		// The config value must be a Gson LinkedTreeMap or null; serialising it back to JSON and
		// parsing it again turns the untyped map into a PromoBanner.
		LinkedTreeMap bannerMap = (LinkedTreeMap) this.getConfig(com.fendenia.marionnaudfrance.application.config.ConfigKey.FendeniaPromoBanner);
		if (bannerMap != null) {
			this.setPromoBanner(new Gson().fromJson(new Gson().toJson(bannerMap),
					PromoBanner.class));
			// The shown flag is set only when a banner was present; otherwise it keeps its
			// previous value.
			this.setPromoBannerShown(true);
		}

		Runnable callback = this.configurationLoadedCallback;
		if (callback != null) {
			callback.run();
		}
	}

	public final void setPromoBannerShown(boolean promoBannerShown) {
		this.promoBannerShown = promoBannerShown;
	}

	public final void setMonitoringEnabled(boolean monitoringEnabled) {
		this.monitoringEnabled = monitoringEnabled;
	}

	@Override
	public int getVersionCode() {
		return 375;
	}

	@Override
	public String getEnvironmentName() {
		return "YOUR_PASS_KEY";
	}

	@Override
	public String getConfigFileName() {
		return "RemoteConfig.json";
	}

	/**
	 * Because this returns false, onCreate tags the monitoring session "Prod".
	 */
	@Override
	public boolean isDebugMode() {
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned right after super.onCreate, so static getInstance calls made later in this
		// method and afterwards see this app.
		instance = this;
		String adjustToken = this.getString(R.string.adjust_token);
		// Attribution is configured for the production environment with its log output suppressed.
		AdjustConfig config = new AdjustConfig(this, adjustToken, "production");
		AdjustFactory.enableSigning();
		config.setLogLevel(LogLevel.SUPRESS);
		FendeniaApp app = this;
		// The boolean returned to the SDK decides whether it launches the received deep link; only
		// links with the configured scheme are launched.
		config.setOnDeeplinkResponseListener(uri -> handleDeeplink(app, uri));
		Adjust.onCreate(config);
		// The default FirebaseApp is initialised first, because FirebaseCrashlytics.getInstance
		// relies on it.
		FirebaseApp.initializeApp(this);
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
		timber.log.Timber.plant(new timber.log.Timber.DebugTree());
		AnalyticsTracker.trackAppOpen(this);
		String deviceId = DeviceIdProvider.Companion.getDeviceId(this);
		// The device id is applied only when both the id and a controller are available; otherwise
		// the step is skipped.
		if (deviceId != null) {
			ApiController controller = Companion.controllerFor(this);
			if (controller != null) {
				controller.setDeviceId(deviceId);
			}
		}

		String adobeApiKey = AppHelper.getStringSetting(this, com.fendenia.marionnaudfrance.application.config.ConfigKey.AdobeApiKey);
		// The Neolane client is configured only for a non-empty key; the setting is assumed to be
		// non-null here.
		if (adobeApiKey.length() > 0) {
			com.neolane.android.v1.Neolane adobeClient = com.neolane.android.v1.Neolane.getInstance();
			adobeClient.setIntegrationKey(adobeApiKey);
			adobeClient.setMarketingHost(AppHelper.getStringSetting(this, com.fendenia.marionnaudfrance.application.config.ConfigKey.AdobeMarketingHost));
			adobeClient.setTrackingHost(AppHelper.getStringSetting(this, com.fendenia.marionnaudfrance.application.config.ConfigKey.AdobeTrackingHost));
		}

		CerberusManager monitor = CerberusManager.INSTANCE;
		monitor.configure(this);
		monitor.setSessionTag(this.isDebugMode() ? "Stage" : "Prod");
		monitor.setSessionFlag(Boolean.FALSE);
		// Registered last, so the session pause and resume forwarding starts once setup is
		// complete.
		this.registerActivityLifecycleCallbacks(new ActivityTracker());
	}

	/**
	 * Forwards only pause and resume to Adjust, which uses them to track sessions; every other
	 * callback is empty.
	 */
	private static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
			Adjust.onPause();
		}

		@Override
		public void onActivityResumed(Activity activity) {
			Adjust.onResume();
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		public ActivityTracker() {

		}
	}

	public static final class Companion {

		public final ApiController controllerFor(Context context) {
			return VersionedApplication.controllerFor(context);
		}

		/**
		 * A null context returns null. Otherwise both DefaultLongitude and DefaultLatitude must
		 * resolve to numbers, because each value is cast to Number before it is used.
		 */
		public final Location getDefaultLocation(Context context) {
			if (context == null) {
				return null;
			} else {
				Location location = new Location("");
				Companion companion = FendeniaApp.Companion;
				Object configValue = companion.getAppConfig(context,
						com.fendenia.marionnaudfrance.application.config.ConfigKey.DefaultLongitude);
				double coordinate = ((Number) configValue).doubleValue();
				location.setLongitude(coordinate);
				configValue = companion.getAppConfig(context, com.fendenia.marionnaudfrance.application.config.ConfigKey.DefaultLatitude);
				coordinate = ((Number) configValue).doubleValue();
				location.setLatitude(coordinate);
				return location;
			}
		}

		/**
		 * Returns the static instance as is, which is null before onCreate.
		 */
		public final FendeniaApp requireInstance() {
			FendeniaApp app = FendeniaApp.getInstance();
			return app;
		}

		/**
		 * Returns null when the context's application is not a FendeniaApp. The config getters
		 * below then return null too.
		 */
		public final FendeniaApp getAppFromContext(Context context) {
			VersionedApplication app = VersionedApplication.companion.getApp(context);
			return app instanceof FendeniaApp ?
					(FendeniaApp) app : null;
		}

		private Companion() {

		}

		/**
		 * Public constructor used for the static Companion field; it delegates to the private one.
		 */
		public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
			this();
		}

		/**
		 * Looks the value up by the enum constant's name and casts it unchecked to the caller's T,
		 * so a mismatched type fails only where the result is used.
		 */
		public final <T> T getAppConfig(Context context, com.fendenia.marionnaudfrance.application.config.ConfigKey key) {
			FendeniaApp app = this.getAppFromContext(context);
			return app == null ? null : (T) FendeniaApp.getConfigValueByName(app, key.name());
		}

		/**
		 * Performs the same name-based lookup as getAppConfig, but takes the other ConfigKey enum.
		 */
		public final <T> T getRemoteConfig(Context context, ConfigKey key) {
			FendeniaApp app = this.getAppFromContext(context);
			return app == null ? null : (T) FendeniaApp.getConfigValueByName(app, key.name());
		}
	}

	/**
	 * Instance version of getAppConfig that needs no Context.
	 */
	public final <T> T getConfig(com.fendenia.marionnaudfrance.application.config.ConfigKey key) {
		return getConfigValueByName(key.name());
	}

	/**
	 * Creates the controller only on the first call that finds none, using the environment name
	 * and the API, OAuth, key, secret and ghost-home-page config values.
	 */
	@Override
	public ApiController ensureController(Context context) {
		if (this.getController() == null) {
			ApiController controller = ApiController.Companion.getOrCreate(
                    context, getEnvironmentName(), (String) getConfigValue(ConfigKey.APIBaseURL),
                    (String) getConfigValue(ConfigKey.OAuthBaseURL),
                    (String) getConfigValue(ConfigKey.ApiKey),
                    (String) getConfigValue(ConfigKey.ApiSecret),
                    (Boolean) getConfigValue(ConfigKey.LoadGhostHomePage),
                    false, RequestErrorLogger.instance);
			if (controller != null) {
				// The app registers itself as the controller's listener.
				controller.setListener(this);
			}

			// A null result is stored as well, so the next call tries to create the controller
			// again.
			this.setController(controller);
		}

		return this.getController();
	}
}
