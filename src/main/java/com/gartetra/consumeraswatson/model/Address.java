/*
 * Holds one customer address with its contact, name, birth-date and role details. Gson fills it
 * from JSON, and it goes back out as a flat key/value map. getAddressesFromJSON parses a JSON
 * array into a list. The string getters build display lines such as street, city and name, and
 * serializedPropertiesWithPrefix turns the fields into request parameters. Phone numbers arrive
 * either as plain strings or as PhoneContact objects, and the landline and mobile getters fall
 * back from the first to the second. Birth dates are kept as three numeric strings for day, month
 * and year, which the birthday setters fill and getBirthdayDate reads back.
 */
package com.gartetra.consumeraswatson.model;

import android.text.TextUtils;

import app.util.AppUtils;
import app.util.DateUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Address implements Serializable, Cloneable {


    private String email;
    private String firstName;
    private String lastName;
    private String companyName;
    private String streetNumber;
    private String streetName;
    /**
     * Read from either a "phone" or a "landLine" key, and written by Gson as "phone".
     */
    @SerializedName(alternate = {"landLine"}, value = "phone")
    private String phone;
    @SerializedName("sdPharmacyPhone")
    private String phone2;
    private String mobilePhone;
    private String id;
    private String line1;
    private String line2;
    private String line3;
    private String titleCode;
    private String title;
    private String town;
    private String postalCode;
    private String province;
    private String provinceInitial;
    private Country country;
    private String dayOfBirth;
    private String monthOfBirth;
    private String yearOfBirth;
    private Date birthday;
    @SerializedName("gender")
    private String gender;
    @SerializedName("middlename")
    private String middleName;
    @SerializedName("igcLine2")
    private String address2;
    @SerializedName("igcLine3")
    private String address3;
    @SerializedName("igcLine4")
    private String address4;
    @SerializedName("igcCounty")
    private String county;
    /**
     * The four role flags start false, and the class has a no-argument constructor, so Gson keeps
     * these defaults when a key is absent from the JSON.
     */
    @SerializedName("billingAddress")
    private Boolean isBillingAddress = false;
    @SerializedName("shippingAddress")
    private Boolean isShippingAddress = false;
    @SerializedName("defaultAddress")
    private Boolean isDefaultAddress = false;
    @SerializedName("contactAddress")
    private Boolean isContactAddress = false;
    @SerializedName("fendeniaFormattedAddress")
    private List<String> formattedAddressWithName;
    @SerializedName("qasData")
    private QASData qasData;
    /**
     * Typed as Object, so Gson stores the "formattedAddress" value as its generic maps, lists or
     * primitives, whatever the JSON shape is.
     */
    @SerializedName("formattedAddress")
    public Object addressComponents;
    @SerializedName("landlinePhoneNumber")
    private PhoneContact landlinePhoneNumber;
    @SerializedName("mobilePhoneNumber")
    private PhoneContact mobilePhoneNumber;
    @SerializedName("genderData")
    private GenderData genderData;

    /**
     * Non-static inner class holding a gender code; setGenderCode creates one bound to this
     * Address, and getGender prefers its code over the plain gender string.
     */
    public class GenderData implements Serializable{
        private String code;

        public String getCode() {
            return code;
        }
    }

    public String formattedAddress() {
        String result = formattedStreet();
        if (this.postalCode != null) {
            result = String.format(Locale.getDefault(), "%s, %s", new Object[]{result, this.postalCode});
        }
        if (this.town != null) {
            String.format(Locale.getDefault(), "%s, %s", new Object[]{result, this.town});
        }
        // Joins street, postal code and town with ", ", leaving out each empty part, so street "1
        // Main St", postal code "" and town "X" give "1 Main St, X". When the town is empty, a
        // trailing ", " stays after the postal code.
        return new StringBuilder()
                .append(TextUtils.isEmpty(formattedStreet()) ? "" : formattedStreet() + ", ")
                .append(TextUtils.isEmpty(this.postalCode) ? "" : this.postalCode + ", ")
                .append(TextUtils.isEmpty(this.town) ? "" : this.town).toString();
    }

    /**
     * Joins line1 and line2 with one space, added only when something came before, so "12 Main St"
     * and "Flat 3" give "12 Main St Flat 3", and two nulls give "".
     */
    public String formattedStreet() {
        StringBuilder sb = new StringBuilder();
        if (this.line1 != null) {
            sb.append(this.line1);
        }
        if (this.line2 != null) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(this.line2);
        }
        return sb.toString();
    }


    /**
     * Object.clone copies field references, so the clone shares country, qasData, both
     * PhoneContact objects, genderData and the other referenced objects with this one.
     */
    @Override
    public Address clone() throws CloneNotSupportedException {
        return (Address) super.clone();
    }

    public void setIsBillingAddress(Boolean isBillingAddress) {
        this.isBillingAddress = isBillingAddress;
    }

    public Boolean getBillingAddress() {
        return this.isBillingAddress;
    }

    public void setBillingAddress(Boolean isBillingAddress) {
        this.isBillingAddress = isBillingAddress;
    }

    /**
     * Takes a numeric flag: any non-zero integer sets true and "0" sets false. A non-numeric or
     * null string throws inside the try and leaves the flag as it was, so "true" changes nothing.
     */
    public void setBillingAddress(String isBillingAddress) {
        try {
            this.isBillingAddress = Integer.parseInt(isBillingAddress) != 0;
        } catch (Exception e) {
        }
    }

    public void setIsShippingAddress(Boolean isShippingAddress) {
        this.isShippingAddress = isShippingAddress;
    }

    public Boolean getShippingAddress() {
        return this.isShippingAddress;
    }

    /**
     * Same parsing as setBillingAddress(String): non-zero means true, and input that cannot be
     * parsed keeps the old value.
     */
    public void setShippingAddress(String isShippingAddress) {
        try {
            this.isShippingAddress = Integer.parseInt(isShippingAddress) != 0;
        } catch (Exception e) {
        }
    }

    public Boolean getDefaultAddress() {
        return this.isDefaultAddress;
    }

    /**
     * Only the exact string "true" sets the flag, while "TRUE" or "1" clear it, and a null
     * argument throws NullPointerException.
     */
    public void setDefaultAddress(String defaultAddress) {
        this.isDefaultAddress = defaultAddress.equals("true");
    }

    public Boolean getContactAddress() {
        return this.isContactAddress;
    }

    public Object getAddressComponents() {
        return this.addressComponents;
    }

    /**
     * Takes the code from genderData first, then the plain gender field, and returns "" rather
     * than null when neither is set.
     */
    public String getGender() {
        if(genderData != null)
            return genderData.getCode();
        if(gender != null)
            return gender;
        return "";
    }

    public String getProvinceInitial() {
        return this.provinceInitial;
    }

    public void setProvinceInitial(String provinceInitial) {
        this.provinceInitial = provinceInitial;
    }

    public String getProvince() {
        return this.province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Returns the country's name, or "" when no country is set.
     */
    public String getNation() {
        if (this.country != null) {
            return this.country.getName();
        }
        return "";
    }

    public void setShippingAddress(Boolean b) {
        this.isShippingAddress = b;
    }

    public String getStreetAddress() {
        return formattedStreet();
    }

    /**
     * Appends title, first name and last name, skipping each empty one and following each with a
     * space, so "Dr", "A" and "B" give "Dr A B " with a trailing space.
     */
    public String getNameAddress() {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(this.title)) {
            stringBuilder.append(this.title);
            stringBuilder.append(" ");
        }
        if (!TextUtils.isEmpty(this.firstName)) {
            stringBuilder.append(this.firstName);
            stringBuilder.append(" ");
        }
        if (!TextUtils.isEmpty(this.lastName)) {
            stringBuilder.append(this.lastName);
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }

    /**
     * Marks this as a shipping-only address: sets the shipping flag and clears the default,
     * contact and billing flags.
     */
    public void setIsShoppingAddress(){
        this.isShippingAddress = true;
        this.isDefaultAddress = false;
        this.isContactAddress = false;
        this.isBillingAddress = false;
    }

    /**
     * Builds "postcode town - province" and skips the empty parts, so "1000", "X" and "Y" give
     * "1000 X - Y", and a province alone gives "- Y".
     */
    public String getCityAddress() {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(this.postalCode)) {
            stringBuilder.append(this.postalCode);
            stringBuilder.append(" ");
        }
        if (!TextUtils.isEmpty(this.town)) {
            stringBuilder.append(this.town);
            stringBuilder.append(" ");
        }
        if (!TextUtils.isEmpty(this.province)) {
            stringBuilder.append("- ");
            stringBuilder.append(this.province);
        }
        return stringBuilder.toString();
    }

    public String getStreetNumber() {
        return this.streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getStreetName() {
        return this.streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getAddress2() {
        return this.address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress3() {
        return this.address3;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public String getAddress4() {
        return this.address4;
    }

    public void setAddress4(String address4) {
        this.address4 = address4;
    }

    public String getCounty() {
        return this.county;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPostcode() {
        return this.postalCode;
    }

    public void setPostcode(String postcode) {
        this.postalCode = postcode;
    }

    public String getTitle() {
        return this.title;
    }

    public String getCity() {
        return this.town;
    }

    public void setCity(String city) {
        this.town = city;
    }

    /**
     * Prefers the plain phone string. When that is null or empty, it uses landlinePhoneNumber as
     * "countryIso number", for example "GB 123", and returns "" when that object is also absent.
     */
    public String getLandline() {
        return TextUtils.isEmpty(phone) ? landlinePhoneNumber != null
                ? landlinePhoneNumber.countryIso + " "+ landlinePhoneNumber.phoneNumber : ""
                : this.phone;
    }

    /**
     * Same fallback as getLandline, going from mobilePhone to mobilePhoneNumber.
     */
    public String getMobile() {
        return TextUtils.isEmpty(mobilePhone) ? mobilePhoneNumber != null
                ? mobilePhoneNumber.countryIso + " "+ mobilePhoneNumber.phoneNumber : ""
                : this.mobilePhone;
    }

    public void setLandline(String landline) {
        this.phone = landline;
    }

    /**
     * Both spellings write the same phone field, which getLandline, getTelephone and the
     * "landLine" map entry read.
     */
    public void setLandLine(String landline) {
        this.phone = landline;
    }

    public Country getCountry() {
        return this.country;
    }

    public void setMobile(String mobile) {
        this.mobilePhone = mobile;
    }

    /**
     * Parses the text with DateUtils.parseDefault and stores the result through setBirthday(Date).
     */
    public void setBirthday(String birthday) {
        setBirthday(DateUtils.parseDefault(birthday));
    }

    /**
     * Splits the date into three strings with no zero padding. Calendar.MONTH counts from 0, so
     * month index 2 is stored as "3". The Date object itself is not kept, and the birthday field
     * is not touched.
     */
    public void setBirthday(Date birthday){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthday);
        this.dayOfBirth = "" + calendar.get(Calendar.DATE);
        this.monthOfBirth = "" + (calendar.get(Calendar.MONTH) + 1);
        this.yearOfBirth = "" + calendar.get(Calendar.YEAR);
    }

    public String getId() {
        return this.id;
    }

    public String getLine1() {
        return this.line1;
    }

    public String getLine2() {
        return this.line2;
    }

    public String getLine3() {
        return this.line3;
    }

    public String getDayOfBirth() {
        return dayOfBirth;
    }

    public String getMonthOfBirth() {
        return monthOfBirth;
    }

    public String getYearOfBirth() {
        return yearOfBirth;
    }

    /**
     * Formats getBirthdayDate with DateUtils.formatDefault, and passes null through when any birth
     * part is missing.
     */
    public String getBirthday() {
        Date date = getBirthdayDate();
        if (date == null)
            return null;
        return DateUtils.formatDefault(date);
    }

    /**
     * Returns null when any of the three parts is empty. Otherwise it starts from the current
     * instant, so the time of day comes from now, then sets day, month minus one and year. A
     * non-numeric part throws NumberFormatException, and an out-of-range day rolls into the next
     * month because Calendar is lenient by default.
     */
    public Date getBirthdayDate() {
        if (TextUtils.isEmpty(dayOfBirth)) {
            return null;
        }
        if (TextUtils.isEmpty(monthOfBirth)) {
            return null;
        }
        if (TextUtils.isEmpty(yearOfBirth)) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, Integer.parseInt(dayOfBirth));
        calendar.set(Calendar.MONTH, Integer.parseInt(monthOfBirth) - 1);
        calendar.set(Calendar.YEAR, Integer.parseInt(yearOfBirth));
        return new Date(calendar.getTimeInMillis());
    }

    /**
     * Alias of getLandline, with the same fallback to landlinePhoneNumber.
     */
    public String getLandLine() {
        return getLandline();
    }

    public QASData getQasData() {
        return this.qasData;
    }

    /**
     * Returns the raw phone string, without the landlinePhoneNumber fallback that getLandline
     * applies.
     */
    public String getTelephone(){
        return this.phone;
    }

    public String getPhone2(){
        return this.phone2;
    }

    public String getTitleCode(){
        return this.titleCode;
    }

    public void setTitleCode(String code){
        this.titleCode = code;
    }

    public String getPostalCode(){
        return this.postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getTown(){
        return this.town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getMiddleName(){
        return this.middleName;
    }

    public PhoneContact getLandlinePhoneNumber() {
        return landlinePhoneNumber;
    }

    public void setLandlinePhoneNumber(PhoneContact landlinePhoneNumber) {
        this.landlinePhoneNumber = landlinePhoneNumber;
    }

    public PhoneContact getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(PhoneContact mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    /**
     * Replaces any existing genderData with a new one holding this code; that code then wins in
     * getGender and adds a genderCode entry in serializedPropertiesWithPrefix.
     */
    public void setGenderCode(String code){
        this.genderData = new GenderData();
        this.genderData.code = code;
    }

    public Address() {
    }

    public GenderData getGenderData() {
        return genderData;
    }

    /**
     * Returns null, not an empty list, for a null string or the literal "{}" or "[]". Any other
     * text is parsed by Gson as a JSON array of addresses.
     */
    public static List<Address> getAddressesFromJSON(String jsonHashMap) {
        Gson gson = new GsonBuilder().create();
        Type type = new TypeToken<List<Address>>() {
        }.getType();

        if (jsonHashMap == null || "{}".equals(jsonHashMap) || "[]".equals(jsonHashMap)) return null;
        return gson.fromJson(jsonHashMap, type);
    }

    /**
     * A phone number split into the number and its country ISO code, read from the "number" and
     * "countryIsoCode" keys.
     */
    public static class PhoneContact implements Serializable {
        @SerializedName("number")
        private String phoneNumber;
        @SerializedName("countryIsoCode")
        private String countryIso;

        public String getCountryIso() {
            return countryIso;
        }

        public String getPhoneNumber() {
            // Replaces a null or empty number with "" in the field itself, so once this getter has
            // run, Address's direct reads of phoneNumber also see "".
            if (TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = "";
            }
            return phoneNumber;
        }
    }

    /**
     * Same map as serializedPropertiesWithPrefix, with no key prefix.
     */
    public HashMap<String, Object> serializedProperties() {
        return serializedPropertiesWithPrefix("");
    }

    /**
     * Builds a flat map of request fields whose keys start with prefix, so prefix "billing." gives
     * keys such as "billing.city". Some keys appear only when their field is non-empty. landLine,
     * mobile, city, postcode, province, email, igcLine3, igcLine4 and the four role flags are
     * always present, with "" standing for empty text.
     */
    public HashMap<String, Object> serializedPropertiesWithPrefix(String prefix) {
        HashMap<String, Object> properties = new HashMap<>();
        if (!TextUtils.isEmpty(this.titleCode)) {
            // The title code is sent lower-cased.
            properties.put(prefix + "titleCode", this.titleCode.toLowerCase());
        }
        if (!TextUtils.isEmpty(this.line3)) {
            properties.put(prefix + "line3", this.line3);
        }
        if (!TextUtils.isEmpty(this.lastName)) {
            properties.put(prefix + "lastName", this.lastName);
        }
        if (!TextUtils.isEmpty(this.firstName)) {
            properties.put(prefix + "firstName", this.firstName);
        }
        if (!TextUtils.isEmpty(this.companyName)) {
            properties.put(prefix + "companyName", this.companyName);
        }
        if (!TextUtils.isEmpty(this.phone)) {
            properties.put(prefix + "landLine", this.phone);
        } else {
            properties.put(prefix + "landLine", "");
        }
        // Phone objects go out as dotted keys. Their fields are read directly, so a number not yet
        // normalised by getPhoneNumber can still be null here.
        if(this.landlinePhoneNumber != null){
            properties.put(prefix + "landlinePhoneNumber.number", this.landlinePhoneNumber.phoneNumber);
            properties.put(prefix + "landlinePhoneNumber.countryIsoCode", this.landlinePhoneNumber.countryIso);
        }
        if(this.mobilePhoneNumber != null){
            properties.put(prefix + "mobilePhoneNumber.number", this.mobilePhoneNumber.phoneNumber);
            properties.put(prefix + "mobilePhoneNumber.countryIsoCode", this.mobilePhoneNumber.countryIso);
        }
        if (!TextUtils.isEmpty(this.mobilePhone)) {
            properties.put(prefix + "mobile", this.mobilePhone);
        } else {
            properties.put(prefix + "mobile", "");
        }
        if (!TextUtils.isEmpty(this.town)) {
            properties.put(prefix + "city", this.town);
        } else {
            properties.put(prefix + "city", "");
        }
        if (!TextUtils.isEmpty(this.postalCode)) {
            properties.put(prefix + "postcode", this.postalCode);
        } else {
            properties.put(prefix + "postcode", "");
        }
        if (!TextUtils.isEmpty(this.province)) {
            properties.put(prefix + "province", this.province);
        } else {
            properties.put(prefix + "province", "");
        }
        if (!TextUtils.isEmpty(this.provinceInitial)) {
            properties.put(prefix + "provinceInitial", this.provinceInitial);
        }
        if (!TextUtils.isEmpty(this.email)) {
            properties.put(prefix + "email", this.email);
        } else {
            properties.put(prefix + "email", "");
        }
        if(!TextUtils.isEmpty(this.address3)){
            properties.put(prefix + "igcLine3", this.address3);
        } else {
            properties.put(prefix + "igcLine3", "");
        }
        if(!TextUtils.isEmpty(this.address4)){
            properties.put(prefix + "igcLine4", this.address4);
        } else {
            properties.put(prefix + "igcLine4", "");
        }
        if (!TextUtils.isEmpty(this.streetNumber)) {
            properties.put(prefix + "streetNumber", this.streetNumber);
        }
        if (!TextUtils.isEmpty(this.streetName)) {
            properties.put(prefix + "streetName", this.streetName);
        }
        // The ISO code is sent only when a country is set and its code is non-empty.
        if (country != null && !TextUtils.isEmpty(this.country.getIsocode())) {
            properties.put(prefix + "countryIso", this.country.getIsocode());
        }
        if (genderData != null) {
            properties.put("genderCode", genderData.getCode());
        }
        // Each of the four role flags is always written, turned into text by
        // AppUtils.boolToString.
        properties.put(prefix + "shippingAddress", AppUtils.boolToString(isShippingAddress));
        properties.put(prefix + "billingAddress", AppUtils.boolToString(isBillingAddress));
        properties.put(prefix + "defaultAddress", AppUtils.boolToString(isDefaultAddress));
        properties.put(prefix + "contactAddress", AppUtils.boolToString(isContactAddress));
        return properties;
    }

}
