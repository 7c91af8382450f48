/*
 * Static helpers that read values from the app configuration lookup and turn them into booleans,
 * ints, strings, lists and typed objects, with a default when a value is absent or of another
 * type. Other helpers build on these readers: image and web URL resolution, which appends the
 * configured mobile-view query; voucher filtering by status and an optionally shifted expiry date;
 * and promotion status text. The rest open system settings screens, hide the soft keyboard, strip
 * HTML and map member tier labels. The class holds no fields, so its methods can be called in any
 * order.
 */
package com.fendenia.marionnaudfrance.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.internal.LinkedTreeMap;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.application.config.EBillingConfig;
import com.fendenia.marionnaudfrance.application.config.HomeConfig;
import com.gartetra.consumeraswatson.model.Address;
import com.gartetra.consumeraswatson.model.Customer;
import com.gartetra.consumeraswatson.model.PersonalPromotion;
import com.gartetra.consumeraswatson.model.Product;
import com.gartetra.consumeraswatson.model.Voucher;

import app.util.DateUtils;

import java8.util.stream.StreamSupport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AppHelper {

    /**
     * Like the other flag getters below, this goes through getBooleanSetting, so a null context or
     * an absent key reads as false.
     */
    public static boolean isShowMyFendenia(Context context) {
        return getBooleanSetting(context, ConfigKey.ShowMyFendenia);
    }

    public static boolean isShowMyOrders(Context context) {
        return getBooleanSetting(context, ConfigKey.ShowMyOrders);
    }

    public static boolean isShowPrivacyNotificationEmail(Context context) {
        return getBooleanSetting(context, ConfigKey.ShowPrivacyNotificationEmail);
    }

    public static boolean isShowWishList(Context context) {
        return getBooleanSetting(context, ConfigKey.ShowWishList);
    }

    /**
     * Opens this app's details screen in system settings. FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context start it. Any failure to start shows a short generic error toast
     * instead of throwing.
     */
    public static void openAppSettings(Context context) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.generic_error_title, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent();

        // API 26 and up use the platform extra EXTRA_APP_PACKAGE. API 21 to 25 pass the package
        // and uid under the plain keys "app_package" and "app_uid". Older versions fall back to
        // the app details screen. Unlike openAppSettings, nothing is caught here, so a failure to
        // start the activity reaches the caller.
        if(Build.VERSION.SDK_INT > 25) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if(Build.VERSION.SDK_INT >= 21) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }

        context.startActivity(intent);
    }

    /**
     * Maps display labels to tiers. toString returns the label, so toString and fromLabel
     * round-trip for every constant.
     */
    public enum MemberTier {
        unknown(""),
        privilege("Privilege Member"),
        vip("Privilege VIP"),
        diamond("Privilege Diamond"),
        employeeDiamond("Employee Diamond");

        private final String label;

        MemberTier(String label) {
            this.label = label;
        }

        /**
         * The match is exact and case-sensitive. "Privilege VIP" gives vip, while "privilege vip",
         * null or any unlisted text gives unknown. equals(null) is false, so a null label never
         * throws.
         */
        public static MemberTier fromLabel(String memberTierType) {
            for (MemberTier type : values()) {
                if(type.label.equals(memberTierType)) return type;
            }
            return unknown;
        }

        @Override
        public String toString(){
            return label;
        }
    }

    // Calls the matching "setXxx(String)" setter of the address for every String value in the map.
    public static void applyAddressFields(Address address, HashMap<String, Object> addressFields) {
        for(String key : addressFields.keySet()) {
            Object value = addressFields.get(key);
            if(value != null && value instanceof String) {
                try {
                    // The setter name comes from upper-casing the first character, so key "town"
                    // gives "setTown". An empty key, a missing setter or a failing setter is
                    // caught and logged at debug level with the key, and the loop goes on with the
                    // other keys.
                    String methodName = "set" + key.substring(0,1).toUpperCase() + key.substring(1);
                    address.getClass().getMethod(methodName, String.class).invoke(address, addressFields.get(key));
                } catch (Exception e) {
                    Log.d("AddressUpdate", key);
                }
            }
        }
    }

    /**
     * When the RemoveVoucherExpirationDate flag is true, this returns a new Date one calendar year
     * earlier with the same day and time. Otherwise it returns the given Date object itself. Both
     * the displayed expiry and the usability check go through this, so what is shown matches what
     * is compared.
     */
    private static Date adjustExpirationDate(Context context, Date date){
        Boolean removeExpirationDate = (Boolean)FendeniaApp.getAppConfig(context, ConfigKey.RemoveVoucherExpirationDate);
        if(removeExpirationDate != null && removeExpirationDate) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.YEAR, -1);
            return new Date(cal.getTimeInMillis());
        }else{
            return date;
        }
    }

    /**
     * Returns false for a null context or an absent value. A present value is cast to Boolean, so
     * the config value must be a Boolean.
     */
    public static boolean getBooleanSetting(Context context, ConfigKey key) {
        if(context == null) return false;
        Boolean result = (Boolean)FendeniaApp.getAppConfig(context, key);
        return result != null ? result : false;
    }

    /**
     * The config list is returned as is when it is an ArrayList, and its elements are not checked.
     * Otherwise a new empty list is returned, so callers never get null. The checkout variant
     * below works the same way.
     */
    public static ArrayList<String> getCartInterceptPaths(Context context) {
        Object cartInterceptPaths = FendeniaApp.getAppConfig(context, ConfigKey.CartInterceptPath);
        return (cartInterceptPaths instanceof ArrayList) ? (ArrayList<String>)cartInterceptPaths : new ArrayList<>();
    }

    public static ArrayList<String> getCheckoutInterceptPaths(Context context) {
        Object checkoutInterceptPaths = FendeniaApp.getAppConfig(context, ConfigKey.CheckoutInterceptPath);
        return (checkoutInterceptPaths instanceof ArrayList) ? (ArrayList<String>)checkoutInterceptPaths : new ArrayList<>();
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getDailyOffersUrl(Context context) {
        return (String) FendeniaApp.getAppConfig(context, ConfigKey.DailyOffersUrl);
    }

    /**
     * The raw config value, typically a generic map, is written to a Gson tree and then bound to
     * EBillingConfig. That round trip turns untyped data into the typed class. A value that is not
     * a JSON object makes getAsJsonObject throw.
     */
    public static EBillingConfig getEuropeanBillingInfo(Context context) {
        Object eBillingInfo = FendeniaApp.getAppConfig(context, ConfigKey.EuropeanBilling);
        if(eBillingInfo == null) return null;
        Gson gson = new Gson();
        JsonElement jsonElement = gson.toJsonTree(eBillingInfo);
        return gson.fromJson(jsonElement.getAsJsonObject(), EBillingConfig.class);
    }

    public static ArrayList<HomeConfig> getHomeItems(Context context) {
        ArrayList<HomeConfig> result = new ArrayList<>();

        Object homeConfigList = FendeniaApp.getAppConfig(context, ConfigKey.HomeItems);
        if(homeConfigList instanceof ArrayList) {
            ArrayList<Object> list = (ArrayList<Object>)homeConfigList;
            for(int i = 0;i < list.size();i++) {
                // Each element must be a Gson LinkedTreeMap. After parsing, the items are sorted
                // ascending by getOrder, so orders 3, 1, 2 become 1, 2, 3. Collections.sort is
                // stable, so equal orders keep their config order. An absent or non-list config
                // gives an empty list.
                LinkedTreeMap<String,Object> homeConfigMap = (LinkedTreeMap<String,Object>)list.get(i);
                result.add(HomeConfig.fromMap(homeConfigMap));
            }
            Collections.sort(result, (o1, o2) -> o1.getOrder() - o2.getOrder());
        }

        return result;
    }

    /**
     * A null or empty url gives null. A url starting with "http", or already starting with the
     * non-empty image base, is kept as is. Otherwise the base is prefixed with no separator added:
     * base "B/" and url "p.jpg" give "B/p.jpg".
     */
    public static String resolveImageUrl(Context context, String url) {
        String resolvedUrl;
        if(url != null && !url.isEmpty()) {
            String baseUrl = getStringSetting(context, ConfigKey.BaseUrlImages);
            // If the image base URL setting is missing, baseUrl is "" and relative paths are
            // resolved against the remote BaseUrl below.
            if((!baseUrl.isEmpty() && url.startsWith(baseUrl)) || url.startsWith("http"))
                resolvedUrl = url;
            else {
                if(baseUrl.isEmpty()) baseUrl = (String) FendeniaApp.getRemoteConfig(context, app.config2.ConfigKey.BaseUrl);
                resolvedUrl = baseUrl + url;
            }
        } else
            resolvedUrl = null;

        return resolvedUrl;
    }

    /**
     * Returns -1 for a null context, an absent value or a non-numeric value. Float and Double
     * values are truncated toward zero, so 17.9 gives 17. This matters because numbers parsed by
     * Gson into maps arrive as Double.
     */
    public static int getIntSetting(Context context, ConfigKey key) {
        if(context == null) return -1;

        int intValue = -1;
        Object obj = FendeniaApp.getAppConfig(context, key);
        if (obj instanceof Integer) intValue = (Integer) obj;
        else if (obj instanceof Float) intValue = ((Float) obj).intValue();
        else if (obj instanceof Double) intValue = ((Double) obj).intValue();
        return intValue;
    }

    // Looks up the string resource named by the third dot-separated part of the path; falls back to the path itself.
    public static String resolveStringResource(Context context, String stringPath) {
        String result;
        try {
            // Brackets are removed before splitting on dots, so "[a].[b].[key]" becomes "a.b.key"
            // and part 2 is "key". Fewer than three parts, a null path, or a name with no string
            // resource (identifier 0) all throw, and the catch then returns the original path.
            String resourceKey = stringPath.replaceAll("\\[", "").replaceAll("]", "").split("\\.")[2];
            result = context.getResources().getString(context.getResources().getIdentifier(resourceKey, "string", context.getPackageName()));
        } catch(Exception e) {
            result = stringPath;
        }
        return result;
    }

    /**
     * The URL is the configured web base plus "search/?text=" and the product code. Because the
     * literal already contains "?", the mobile-view query is always joined with "&". For example,
     * mobile view "m=1" and code 123 give "…search/?text=123&m=1".
     */
    public static String buildProductUrl(Context context, Product product) {
        String baseUrl = String.valueOf(FendeniaApp.<Object>getAppConfig(context, ConfigKey.WebViewBaseURL));
        String URL = (baseUrl + "search/?text=" + product.getCode());
        String mobileViewInfo = (String) FendeniaApp.getAppConfig(context, ConfigKey.MobileView);
        if(mobileViewInfo != null && URL != null && !URL.contains(mobileViewInfo)) {
            if(URL.contains("?"))
                URL += "&";
            else
                URL += "?";
            URL += mobileViewInfo;
        }
        return URL;
    }

    public static String getPromotionStatusText(Context context, PersonalPromotion promotion) {
        String result;
        // The checks run in priority order: redeemed, then activated, then not yet started, then
        // time left. With 30 hours left, the text is the hours message with "30". With 72 hours
        // left and a limit of 5, it shows the activations used out of 5. With 72 hours left and no
        // limit, it shows the days left.
        if(promotion.isRedeemed())
            result = context.getString(R.string.mymarionnaud_redeemed);
        else if(promotion.isActivated())
            result = context.getString(R.string.mymarionnaud_activated);
        else if(new Date().before(promotion.getStartDate()))
            result = context.getString(R.string.mymarionnaud_not_yet_started);
        else {
            int hoursLeft = promotion.getHoursLeft();
            if(hoursLeft <= 0)
                result = context.getString(R.string.mymarionnaud_expired);
            else if(hoursLeft < 48)
                result = context.getString(R.string.mymarionnaud_expires_hour, String.valueOf(promotion.getHoursLeft()));
            else if(promotion.getActivationLimit() > 0)
                result = context.getString(R.string.mymarionnaud_activation_limit, promotion.getAmountActivations(), promotion.getActivationLimit());
            else
                result = context.getString(R.string.mymarionnaud_expires_day, String.valueOf(promotion.getDaysLeft()));
        }
        return result;
    }

    /**
     * Returns "" for an absent or non-String value, so callers can use isEmpty without a null
     * check.
     */
    public static String getStringSetting(Context context, ConfigKey key) {
        Object obj = FendeniaApp.getAppConfig(context, key);
        return obj instanceof String ? (String)obj : "";
    }

    /**
     * The no-argument SimpleDateFormat uses the default locale's short date and time pattern.
     * Keeping the text before the first space leaves only the date part. The date is shifted by
     * adjustExpirationDate first.
     */
    public static String getVoucherExpiryDate(Context context, Voucher voucherInfo) {
        SimpleDateFormat sdf = new SimpleDateFormat();
        String expiryDate = sdf.format(adjustExpirationDate(context, voucherInfo.getExpirationDATE()));

        if(expiryDate.contains(" ")) {
            expiryDate = expiryDate.substring(0, expiryDate.indexOf(" "));
        }

        return expiryDate;
    }

    /**
     * A null voucher list gives an empty list. Usable vouchers keep their original order.
     */
    public static List<Voucher> getAvailableVouchers(Context context, Customer customer) {
        List<Voucher> vouchers = customer.getAllVouchers();
        List<Voucher> availableVouchers = new ArrayList<>();

        if(vouchers == null) return availableVouchers;

        for(Voucher voucher : vouchers) {
            if(isVoucherUsable(context, voucher)) {
                availableVouchers.add(voucher);
            }
        }
        return availableVouchers;
    }

    public static String resolveWebUrl(Context context, String url) {
        String resolvedUrl;

        // A relative url loses one leading slash and is appended to the web base: "/a/b" with base
        // "B/" gives "B/a/b". Absolute "http" urls are kept. A null or empty url gives null, and
        // nothing is appended to it.
        if(url != null && !TextUtils.isEmpty(url)) {
            if(!url.startsWith("http")) {
                if(url.startsWith("/")) url = url.substring(1);
                resolvedUrl = FendeniaApp.getAppConfig(context, ConfigKey.WebViewBaseURL) + url;
            } else
                resolvedUrl = url;
        } else
            resolvedUrl = null;

        String mobileViewInfo = (String) FendeniaApp.getAppConfig(context, ConfigKey.MobileView);
        // The mobile-view query is added to any non-null result, absolute ones included, unless
        // the URL already contains it. It is joined with "&" when a query already exists and with
        // "?" otherwise.
        if(mobileViewInfo != null && resolvedUrl != null && !resolvedUrl.contains(mobileViewInfo)) {
            if(resolvedUrl.contains("?"))
                resolvedUrl += "&";
            else
                resolvedUrl += "?";
            resolvedUrl += mobileViewInfo;
        }
        return resolvedUrl;
    }

    // True if an activated, unredeemed promotion expires within the given number of seconds from now.
    public static boolean hasPromotionExpiringWithin(List<PersonalPromotion> promotions, double expirationLimitSeconds) {
        if (promotions != null) {
            // Seconds become milliseconds, so 86400.0 gives 86,400,000. Only promotions with an
            // expiry strictly between now and that limit count, so ones already expired are
            // excluded. findFirst stops at the first match, and a null list gives false.
            long expirationLimitMillis = (long)(expirationLimitSeconds*1000.0);
            return StreamSupport.stream(promotions)
                    .filter((PersonalPromotion voucher) -> voucher.isActivated())
                    .filter((PersonalPromotion voucher) -> !voucher.isRedeemed())
                    .filter((PersonalPromotion voucher) -> {
                        Calendar voucherExpiryDate = Calendar.getInstance();
                        voucherExpiryDate.setTime ( voucher.getExpirationDate() );

                        Calendar currentDate = Calendar.getInstance();

                        long diff = voucherExpiryDate.getTimeInMillis() - currentDate.getTimeInMillis();
                        return (diff > 0 && diff < expirationLimitMillis);
                    })
                    .findFirst().isPresent();
        }
        return false;
    }

    /**
     * Hiding needs the focused view's window token. With no focused view, nothing happens.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        if (v != null)
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static boolean isUnderage(Context context) {
        try {
            // Any exception, such as no customer or an unparsable birthday, is swallowed and gives
            // false. The comparison is strict, so an age equal to the configured Underage
            // threshold is not underage.
            Date birthday = DateUtils.parseDefault(FendeniaApp.controllerFor(context).getCustomer().getBirthday());
            return DateUtils.getAge(birthday) < getIntSetting(context, ConfigKey.Underage);
        } catch (Exception e) {}
        return false;
    }

    private static boolean isVoucherUsable(Context context, Voucher voucher) {
        String status = voucher.getStatus(context);
        // The formatted string only feeds the null test below. A voucher with a null expiration
        // date gives null here and is not compared by date.
        String expiryDate = voucher.getExpirationDATE() != null ? getVoucherExpiryDate(context, voucher) : null;

        // The status is compared, ignoring case, against the localized "available" and "active"
        // strings. Both sides therefore come from the same context's resources.
        boolean statusIsUsable = (context.getString(R.string.voucher_available).equalsIgnoreCase(status) || context.getString(R.string.voucher_active).equalsIgnoreCase(status));

        // An expiry date must fall strictly after the current moment, measured on the adjusted
        // date. This is the date the user sees via getVoucherExpiryDate.
        return statusIsUsable && (expiryDate == null || adjustExpirationDate(context, voucher.getExpirationDATE()).after(new Date()));
    }

    /**
     * Null or empty input gives "". Otherwise the HTML is parsed and only its text content is
     * kept.
     */
    public static String stripHtml(String html) {
        if(html == null || html.isEmpty()) {
            return "";
        } else {
            return Html.fromHtml(html).toString();
        }
    }

    public static boolean isRemoveWishList(Context context) {
        return getBooleanSetting(context, ConfigKey.RemoveWishList);
    }

    public static boolean isShowAlertLoginPopUp(Context context) {
        return getBooleanSetting(context, ConfigKey.ShowAlertLoginPopUp);
    }

    public static boolean isPriceHiddenForBrand(Context context, String brand) {
        boolean shouldHide = false;
        if(!TextUtils.isEmpty(brand)) {
            // With an empty brand or no configured list, the result is false. Matching is a
            // case-insensitive substring test of each configured name within the brand.
            List<String> hideMarkdownPriceForBrands = (List<String>) FendeniaApp.getAppConfig(context, ConfigKey.HideMarkdownPriceForBrands);
            if (hideMarkdownPriceForBrands != null) {
                for (String brandName : hideMarkdownPriceForBrands) {
                    // Both sides are lower-cased, so configured "brand" hides prices for "My BRAND
                    // Paris". The first match stops the loop.
                    if (brand.toLowerCase().contains(brandName.toLowerCase())) {
                        shouldHide = true;
                        break;
                    }
                }
            }
        }
        return shouldHide;
    }
}
