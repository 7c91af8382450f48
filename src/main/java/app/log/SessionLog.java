/*
 * Models a Parse object that records one session's diagnostic values: app and bundle versions,
 * device, locale and timezone data, the requested endpoint, and the HTTP and error outcome. Each
 * of the sixteen String fields goes through its own StringParseDelegate, built with a pass-through
 * function from this package and paired with the KProperty at a fixed index in properties.
 * Boolean, Integer and Date fields bypass the delegates and are written with put under literal
 * keys. Only errorDomain and httpResponseStatusCode can be read back here; every other field has a
 * setter alone.
 */
package app.log;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ktx.delegates.StringParseDelegate;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * Binds this subclass to the Parse class name SessionLog; Parse needs the subclass registered
 * under that name before such objects are created or fetched as this type.
 */
@ParseClassName("SessionLog")
public final class SessionLog extends ParseObject {

    /**
     * Parse creates subclass instances reflectively, so this public no-argument constructor has to
     * stay.
     */
    public SessionLog() {
        super();
    }

    /**
     * Each delegate gets its own pass-through function, and its position among these fields
     * matches the properties index its setter passes; for example carrier is the fourth delegate
     * and setCarrier uses properties[3].
     */
    private final StringParseDelegate appVersionDelegate = new StringParseDelegate(AppVersionIdentity.INSTANCE);

    private final StringParseDelegate bundleIdentifierDelegate = new StringParseDelegate(BundleIdentifierIdentity.INSTANCE);

    private final StringParseDelegate bundleVersionDelegate = new StringParseDelegate(BundleVersionIdentity.INSTANCE);

    private final StringParseDelegate carrierDelegate = new StringParseDelegate(CarrierIdentity.INSTANCE);

    private final StringParseDelegate deviceModelDelegate = new StringParseDelegate(DeviceModelIdentity.INSTANCE);

    private final StringParseDelegate endpointDomainDelegate = new StringParseDelegate(EndpointDomainIdentity.INSTANCE);

    private final StringParseDelegate endpointPathDelegate = new StringParseDelegate(EndpointPathIdentity.INSTANCE);

    private final StringParseDelegate endpointSchemeDelegate = new StringParseDelegate(EndpointSchemeIdentity.INSTANCE);

    private final StringParseDelegate environmentDelegate = new StringParseDelegate(EnvironmentIdentity.INSTANCE);

    private final StringParseDelegate errorDomainDelegate = new StringParseDelegate(ErrorDomainIdentity.INSTANCE);

    private final StringParseDelegate httpRequestMethodDelegate = new StringParseDelegate(HttpRequestMethodIdentity.INSTANCE);

    private final StringParseDelegate httpResponseBodyDelegate = new StringParseDelegate(HttpResponseBodyIdentity.INSTANCE);

    private final StringParseDelegate localeDelegate = new StringParseDelegate(LocaleIdentity.INSTANCE);

    private final StringParseDelegate osVersionDelegate = new StringParseDelegate(OsVersionIdentity.INSTANCE);

    private final StringParseDelegate platformDelegate = new StringParseDelegate(PlatformIdentity.INSTANCE);

    private final StringParseDelegate timezoneDelegate = new StringParseDelegate(TimezoneIdentity.INSTANCE);

    // Property references handed to the delegates, indexed in declaration order
    static final KProperty[] properties = {
            mutableProperty(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SessionLog.class), "appVersion", "getAppVersion()Ljava/lang/String;")),
            mutableProperty(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SessionLog.class), "bundleIdentifier", "getBundleIdentifier()Ljava/lang/String;")),
            mutableProperty(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SessionLog.class), "bundleVersion", "getBundleVersion()Ljava/lang/String;")),
            mutableProperty(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SessionLog.class), "carrier", "getCarrier()Ljava/lang/String;")),
            mutableProperty(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SessionLog.class), "deviceModel", "getDeviceModel()Ljava/lang/String;")),
            mutableProperty(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SessionLog.class), "endpointDomain", "getEndpointDomain()Ljava/lang/String;")),
            mutableProperty(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SessionLog.class), "endpointPath", "getEndpointPath()Ljava/lang/String;")),
            mutableProperty(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SessionLog.class), "endpointScheme", "getEndpointScheme()Ljava/lang/String;")),
            mutableProperty(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SessionLog.class), "environment", "getEnvironment()Ljava/lang/String;")),
            mutableProperty(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SessionLog.class), "errorDomain", "getErrorDomain()Ljava/lang/String;")),
            mutableProperty(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SessionLog.class), "httpRequestMethod", "getHttpRequestMethod()Ljava/lang/String;")),
            mutableProperty(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SessionLog.class), "httpResponseBody", "getHttpResponseBody()Ljava/lang/String;")),
            mutableProperty(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SessionLog.class), "locale", "getLocale()Ljava/lang/String;")),
            mutableProperty(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SessionLog.class), "osVersion", "getOsVersion()Ljava/lang/String;")),
            mutableProperty(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SessionLog.class), "platform", "getPlatform()Ljava/lang/String;")),
            mutableProperty(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SessionLog.class), "timezone", "getTimezone()Ljava/lang/String;"))
    };

    // Registers the reference with the reflection factory but keeps the reference itself
    private static KProperty mutableProperty(MutablePropertyReference1Impl reference) {
        // Runs once per entry while the static array is built, in array order, when the class is
        // first initialized.
        Reflection.mutableProperty1(reference);
        return reference;
    }

    /**
     * The null check runs before the delegate is touched, so a null version throws here and the
     * stored field is left as it was.
     */
    public final void setAppVersion(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.appVersionDelegate.setValue(this, properties[0], value);
    }

    /**
     * Bundle identifier and bundle version take indices 1 and 2, matching their order in
     * properties.
     */
    public final void setBundleIdentifier(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.bundleIdentifierDelegate.setValue(this, properties[1], value);
    }

    public final void setBundleVersion(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.bundleVersionDelegate.setValue(this, properties[2], value);
    }

    /**
     * Unlike most String setters here there is no null check, so a null carrier is passed straight
     * to the delegate along with properties[3].
     */
    public final void setCarrier(String value) {
        this.carrierDelegate.setValue(this, properties[3], value);
    }

    /**
     * A null Boolean is skipped rather than stored, so setCellularConnection(true) followed by
     * setCellularConnection(null) leaves cellularConnection true; non-null values go under that
     * literal key.
     */
    public final void setCellularConnection(Boolean value) {
        if (value != null) {
            this.put("cellularConnection", value);
        }

    }

    public final void setDeviceModel(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.deviceModelDelegate.setValue(this, properties[4], value);
    }

    /**
     * Endpoint domain, path and scheme use the consecutive indices 5, 6 and 7, in the same order
     * as their entries in properties.
     */
    public final void setEndpointDomain(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.endpointDomainDelegate.setValue(this, properties[5], value);
    }

    public final void setEndpointPath(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.endpointPathDelegate.setValue(this, properties[6], value);
    }

    public final void setEndpointScheme(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.endpointSchemeDelegate.setValue(this, properties[7], value);
    }

    /**
     * Like setCarrier, this has no null check; environment pairs with properties[8].
     */
    public final void setEnvironment(String value) {
        this.environmentDelegate.setValue(this, properties[8], value);
    }

    /**
     * Only a non-null code is stored, so after setErrorCode(500) and then setErrorCode(null),
     * errorCode still holds 500.
     */
    public final void setErrorCode(Integer value) {
        if (value != null) {
            this.put("errorCode", value);
        }

    }

    /**
     * No null check here either; the setter and getErrorDomain share this delegate and
     * properties[9], so both address the same field.
     */
    public final void setErrorDomain(String value) {
        this.errorDomainDelegate.setValue(this, properties[9], value);
    }

    /**
     * Reads through the same delegate and index that setErrorDomain writes, so a value set earlier
     * on this object comes back here.
     */
    public final String getErrorDomain() {
        return (String)this.errorDomainDelegate.getValue(this, properties[9]);
    }

    /**
     * HTTP request method sits at properties[10] and rejects null before delegating.
     */
    public final void setHttpRequestMethod(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.httpRequestMethodDelegate.setValue(this, properties[10], value);
    }

    /**
     * No null check; the response body pairs with properties[11].
     */
    public final void setHttpResponseBody(String value) {
        this.httpResponseBodyDelegate.setValue(this, properties[11], value);
    }

    /**
     * Null is skipped as with the other boxed setters, keeping any status code stored earlier.
     */
    public final void setHttpResponseStatusCode(Integer value) {
        if (value != null) {
            this.put("httpResponseStatusCode", value);
        }

    }

    /**
     * getInt yields a primitive int that is boxed here, so this never returns null; Parse reports
     * 0 for an absent key, so an unset status reads as 0.
     */
    public final Integer getHttpResponseStatusCode() {
        return this.getInt("httpResponseStatusCode");
    }

    /**
     * Locale, OS version and platform take indices 12, 13 and 14 and each rejects null first.
     */
    public final void setLocale(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.localeDelegate.setValue(this, properties[12], value);
    }

    public final void setOsVersion(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.osVersionDelegate.setValue(this, properties[13], value);
    }

    public final void setPlatform(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.platformDelegate.setValue(this, properties[14], value);
    }

    /**
     * Unlike the Boolean and Integer setters, a null Date throws here instead of being skipped;
     * the value goes under the literal key timestamp.
     */
    public final void setTimestamp(Date value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.put("timestamp", value);
    }

    /**
     * Timezone is the last entry at properties[15]; a new delegated field needs a new array entry,
     * a new delegate and a setter index that all agree.
     */
    public final void setTimezone(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.timezoneDelegate.setValue(this, properties[15], value);
    }

    /**
     * Null is skipped as in setCellularConnection, so any earlier userLoggedIn value is kept.
     */
    public final void setUserLoggedIn(Boolean value) {
        if (value != null) {
            this.put("userLoggedIn", value);
        }

    }
}
