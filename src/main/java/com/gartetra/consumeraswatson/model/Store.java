/*
 * Maps a store record from JSON with Gson and derives display values from it. Several facts can
 * arrive in more than one shape, and the getters choose between them: opening hours nested in an
 * OpeningHours object or as a flat weekday list, coordinates as a GeoPoint or as separate latitude
 * and longitude, and features as a code-to-name map that is turned into StoreFeature objects on
 * first use. Today's closing time and the special opening text are rendered through Android string
 * resources, so those methods need a Context. Distance values are not derived here; callers store
 * them through the two setters.
 */
package com.gartetra.consumeraswatson.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import com.fendenia.marionnaudfrance.R;

import java8.util.function.Predicate;
import java8.util.stream.StreamSupport;
import java8.util.stream.Collectors;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class Store implements Serializable {
    @SerializedName("code")
    private String code;
    @SerializedName("url")
    private String urlString;
    /**
     * Either JSON key fills this field, and getWeekdayOpenings consults it before the flat
     * weekdayOpenings list.
     */
    @SerializedName(value = "openingHours", alternate = "openingSchedule")
    private OpeningHours openingHours;
    @SerializedName("sdStoreServiceOpeningSchedules")
    private List<OpeningHours> storeServiceOpeningSchedules;
    @SerializedName("longitude")
    private Double longitude;
    @SerializedName("latitude")
    private Double latitude;
    @SerializedName("igcPayCollect")
    private Boolean igcPayCollect;

    @SerializedName("additionalInfo")
    private String additionalInfo;

    private Address address;
    private String storeContent;
    private List<Image> storeImages;
    @SerializedName("InstituteUrl")
    private String instituteUrl;

    @SerializedName(value = "storeId")
    public String storeId;

    private String storeDescription;
    private GeoPoint geoPoint;
    private String name;
    private String formattedDistance;
    private Float calculatedDistance;

    /**
     * Features as a map from feature code to feature name; getFeaturesList turns each pair into a
     * StoreFeature.
     */
    @SerializedName("features")
    private HashMap<String, String> featuresList;

    @SerializedName("featureList")
    public List<StoreFeature> features;

    /**
     * Cache filled lazily by getFeaturesList from the features map.
     */
    private List<StoreFeature> parsedFeatures;

    /**
     * Top-level weekday list, used only when openingHours is absent or carries no weekday list of
     * its own.
     */
    @SerializedName("weekdayOpenings")
    private List<Opening> weekdayOpenings;

    @SerializedName("orderEntries")
    public List<OrderEntry> orderEntries;
    @SerializedName("specialOpeningDescription")
    private String specialOpeningDescription;
    /**
     * Store-level special days; getSpecialOpeningDescription reads only the first entry, and it
     * does not consult the list inside OpeningHours.
     */
    @SerializedName("specialDayOpeningList")
    private List<SpecialOpening> specialOpenings;

    @SerializedName("currentOpeningDescription")
    private String currentOpeningDescription;


    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public Address getAddress() {
        return address;
    }

    public Float getCalculatedDistance() {
        return calculatedDistance;
    }

    public String getCode() {
        return code;
    }

    public DayOfWeek getCurrentDayOfWeek() {
        final Calendar c = Calendar.getInstance();
        // Calendar numbers the days 1 to 7 starting at Sunday, so subtracting one gives an index
        // from 0 to 6; a Wednesday (4) picks values()[3].
        final int day = c.get(Calendar.DAY_OF_WEEK) - 1; // DayOfWeek enum will start with Sunday as zero
        return DayOfWeek.values()[day];
    }

    /**
     * Builds a closes-at message from the weekday openings whose day matches today, preferring the
     * formatted afternoon closing time and falling back to the formatted closing time. Returns an
     * empty string when there is no weekday list, when no entry matches today, or when both times
     * are null.
     */
    @SuppressLint("StringFormatInvalid")
    public String getCurrentOpeningDescription(final Context context) {
        //retrieve the opening hours for today
        final DayOfWeek currentDay = getCurrentDayOfWeek();
        final Predicate<Opening> isToday = opening -> opening.getDay() == currentDay;

        List<Opening> todaysOpenings = null;
        String message = "";

        if (getWeekdayOpenings() != null) {
            todaysOpenings = StreamSupport.stream(getWeekdayOpenings())
                            .filter(isToday)
                            .collect(Collectors.toList());
        } else if (weekdayOpenings != null) {
            todaysOpenings = StreamSupport.stream(weekdayOpenings)
                            .filter(isToday)
                            .collect(Collectors.toList());
            message = context.getString(R.string.closesAt, todaysOpenings.get(0).getFormattedClosingTime());
        }


        if (todaysOpenings != null && todaysOpenings.size() > 0) {
            // Only the first entry for today is read; any further entries for the same day are
            // ignored.
            if (todaysOpenings.get(0).getFormattedAfternoonClosingTime() != null) {
                message = context.getString(R.string.closesAt, todaysOpenings.get(0).getFormattedAfternoonClosingTime());
            } else if (todaysOpenings.get(0).getFormattedClosingTime() != null) {
                message = context.getString(R.string.closesAt, todaysOpenings.get(0).getFormattedClosingTime());
            }
        }

        return message;
    }

    /**
     * Keeps the parsed features that are non-null and have a non-empty name for the given Context;
     * the result is a new list, empty rather than null when there are no features.
     */
    public List<StoreFeature> getFeatures(Context context) {
        List<StoreFeature> output = new ArrayList<>();
        List<StoreFeature> featuresList = getFeaturesList();
        if (featuresList != null) for (StoreFeature item : featuresList) {
            if (item != null && !TextUtils.isEmpty(item.getName(context))) {
                output.add(item);
            }
        }
        return output;
    }

    public List<StoreFeature> getFeaturesList() {
        // Rebuilds when the cache is null or empty; once it holds entries, later calls return it
        // as is.
        if (parsedFeatures == null || parsedFeatures.isEmpty()) {
            if (featuresList != null && !featuresList.isEmpty()) {
                parsedFeatures = new ArrayList<>();
                // Entries follow HashMap iteration order, not the order of the keys in the JSON.
                for (String key : featuresList.keySet()) {
                    StoreFeature sf = new StoreFeature();
                    sf.setCode(key);
                    sf.setName(featuresList.get(key));
                    parsedFeatures.add(sf);
                }
            }
        }
        // Null when the map is missing or empty and nothing was cached before.
        return parsedFeatures;
    }

    public String getFormattedDistance() {
        return formattedDistance;
    }

    public String getInstituteUrl() {
        return instituteUrl;
    }

    public Double getLatitude() {
        // A present geoPoint wins even when its own latitude is null; the flat field is used only
        // when geoPoint is missing.
        return geoPoint == null ? latitude : geoPoint.latitude;
    }

    /**
     * Returns null unless getLatitude and getLongitude both resolve to a value; otherwise builds a
     * Location carrying only those two coordinates.
     */
    public Location getLocation() {
        if (getLatitude() == null) return null;
        if (getLongitude() == null) return null;
        Location l = new Location("");
        l.setLatitude(getLatitude());
        l.setLongitude(getLongitude());
        return l;
    }

    public Double getLongitude() {
        // Same precedence as getLatitude.
        return geoPoint == null ? longitude : geoPoint.longitude;
    }

    public String getName() {
        return name;
    }

    public OpeningHours getOpeningHours() {
        return openingHours;
    }

    /**
     * Formats only the first special opening with the Context; null when the store-level list is
     * missing or empty.
     */
    public String getSpecialOpeningDescription(final Context context) {
        return specialOpenings != null && specialOpenings.size() > 0 ?  specialOpenings.get(0).formattedDescription(context) : null;
    }

    /**
     * First image only; null when there are no images.
     */
    public Image getStoreImage() {
        return storeImages != null && storeImages.size() > 0 ? storeImages.get(0) : null;
    }

    public List<OpeningHours> getStoreServiceOpeningSchedules() {
        return storeServiceOpeningSchedules;
    }

    public String getUrlString() {
        return urlString;
    }

    /**
     * Precedence: the weekday list nested in openingHours, then the top-level list, then null.
     */
    public List<Opening> getWeekdayOpenings() {
        if (openingHours != null && openingHours.getWeekdayOpenings() != null) {
            return openingHours.getWeekdayOpenings();
        } else if (weekdayOpenings != null) {
            return weekdayOpenings;
        }
        return null;
    }

    /**
     * A store whose JSON omits igcPayCollect counts as enabled; only an explicit false disables
     * it.
     */
    public boolean isIgcPayCollect() {
        // default value
        return igcPayCollect != null ? igcPayCollect : true;
    }

    public void setCalculatedDistance(final Float calculatedDistance) {
        this.calculatedDistance = calculatedDistance;
    }

    public void setFormattedDistance(final String formattedDistance) {
        this.formattedDistance = formattedDistance;
    }

    /**
     * Coordinate pair that, when set, overrides the store's flat latitude and longitude in
     * getLatitude and getLongitude.
     */
    public static class GeoPoint implements Serializable {

        private Double latitude;
        private Double longitude;

        public GeoPoint(Double latitude, Double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }
    }

    /**
     * Named schedule shape shared by the store's main hours and by each entry of
     * storeServiceOpeningSchedules.
     */
    public static class OpeningHours implements Serializable {
        @SerializedName("name")
        private String name;
        @SerializedName("servicePhoneNumber")
        private String servicePhoneNumber;
        @SerializedName("weekDayOpeningList")
        private List<Opening> weekdayOpenings;
        @SerializedName("specialDayOpeningList")
        private List<SpecialOpening> specialOpenings;

        public String getName() {
            return name;
        }

        public String getServicePhoneNumber() {
            return servicePhoneNumber;
        }

        public List<SpecialOpening> getSpecialOpenings() {
            return specialOpenings;
        }

        public List<Opening> getWeekdayOpenings() {
            return weekdayOpenings;
        }
    }

    /**
     * A Store Feature entry.
     * The individual value in the collection is of two types:
     * 1) Pair of properties:
     *      { "storeFeatureCode":" AdditionalInfo", "storeFeatureName":"AdditionalInfo"}
     * 2) Array of values:
     *      ["FO", "Fast Open"]
     *
     */

    public static class StoreFeatureDeserializer implements JsonDeserializer<StoreFeature> {

        /**
         * The array form takes the code from index 0 and the name from index 1, each read inside
         * its own try, so a short array or an element that cannot be read as a string leaves that
         * field unset; for example ["FO"] yields a code and no name. The object form reads both
         * keys without null checks, so both keys must be present. Any other element shape yields a
         * feature with no fields set.
         */
        @Override
        public StoreFeature deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDSContext) throws JsonParseException {

            StoreFeature sf = new StoreFeature();

            if (jsonElement.isJsonArray()) {
                JsonArray ja = jsonElement.getAsJsonArray();
                try {
                    sf.setCode(ja.get(0).getAsString());
                } catch (Exception e) {
                    // Do nothing
                }

                try {
                    sf.setName(ja.get(1).getAsString());
                } catch (Exception e) {
                    // Do nothing
                }

            } else if (jsonElement.isJsonObject()) {
                final JsonObject jsonObject = jsonElement.getAsJsonObject();
                sf.setCode(jsonObject.get("storeFeatureCode").getAsString());
                sf.setName(jsonObject.get("storeFeatureName").getAsString());
            }

            return sf;
        }
    }

    /**
     * Pairs a cart entry with an unavailable quantity, both taken as given from the JSON.
     */
    public static class OrderEntry implements Serializable {
        @SerializedName("orderEntry")
        public Cart.Entry entry;
        @SerializedName("unavailableQuantity")
        public Integer unavailableQuantity;

    }
}
