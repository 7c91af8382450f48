/*
 * Carries a customer's name, address, contact details, card number and loyalty points as plain
 * strings that Gson maps by their serialized names. The object travels between Android components
 * as a Parcel. writeToParcel writes the thirteen strings in a fixed order, and the nested Creator,
 * installed as CREATOR by the static initializer, reads them back in that same order into the
 * all-arguments constructor. Any field may be null.
 */
package com.gartetra.consumeraswatson.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public final class CustomerData implements Parcelable {

	/**
	 * Android looks up a public static field named CREATOR to unparcel this class. It is assigned
	 * once, in the static block at the end of the class.
	 */
	public static final Parcelable.Creator<CustomerData> CREATOR;

	@SerializedName("name")
	private String name;

	@SerializedName("lastName")
	private String lastName;

	@SerializedName("zipCode")
	private String zipCode;

	@SerializedName("country")
	private String country;

	@SerializedName("city")
	private String city;

	@SerializedName("streetNumber")
	private String streetNumber;

	@SerializedName("addressLine")
	private String addressLine;

	@SerializedName("title")
	private String title;

	/**
	 * Kept as a string, so nothing here checks that it is numeric.
	 */
	@SerializedName("loyaltyPoints")
	private String loyaltyPoints;

	@SerializedName("mobilePhone")
	private String mobilePhone;

	@SerializedName("phone")
	private String phone;

	@SerializedName("cardNumber")
	private String cardNumber;

	@SerializedName("email")
	private String email;

	/**
	 * Gson uses this no-argument constructor when it builds the object, so any key missing from
	 * the JSON leaves its field null.
	 */
	public CustomerData() {
		this(null, null, null, null, null, null, null, null, null, null, null, null, null);
	}

	/**
	 * The parameters follow the order that writeToParcel writes and createFromParcel reads. All
	 * thirteen are String, so swapping two still compiles but silently swaps their values.
	 */
	public CustomerData(String name, String lastName, String zipCode, String country, String city, String streetNumber, String addressLine, String title, String loyaltyPoints, String mobilePhone, String phone, String cardNumber, String email) {
		this.name = name;
		this.lastName = lastName;
		this.zipCode = zipCode;
		this.country = country;
		this.city = city;
		this.streetNumber = streetNumber;
		this.addressLine = addressLine;
		this.title = title;
		this.loyaltyPoints = loyaltyPoints;
		this.mobilePhone = mobilePhone;
		this.phone = phone;
		this.cardNumber = cardNumber;
		this.email = email;
	}

	public int describeContents() {
		return 0;
	}

	public final String getAddressLine() {
		return this.addressLine;
	}

	public final String getCardNumber() {
		return this.cardNumber;
	}

	public final String getCity() {
		return this.city;
	}

	public final String getCountry() {
		return this.country;
	}

	public final String getEmail() {
		return this.email;
	}

	public final String getLastName() {
		return this.lastName;
	}

	public final String getLoyaltyPoints() {
		return this.loyaltyPoints;
	}

	public final String getMobilePhone() {
		return this.mobilePhone;
	}

	public final String getName() {
		return this.name;
	}

	public final String getPhone() {
		return this.phone;
	}

	public final String getStreetNumber() {
		return this.streetNumber;
	}

	public final String getTitle() {
		return this.title;
	}

	public final String getZipCode() {
		return this.zipCode;
	}

	public final void setAddressLine(String addressLine) {
		this.addressLine = addressLine;
	}

	public final void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public final void setCity(String city) {
		this.city = city;
	}

	public final void setCountry(String country) {
		this.country = country;
	}

	public final void setEmail(String email) {
		this.email = email;
	}

	public final void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public final void setLoyaltyPoints(String loyaltyPoints) {
		this.loyaltyPoints = loyaltyPoints;
	}

	public final void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setPhone(String phone) {
		this.phone = phone;
	}

	public final void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/**
	 * Writes name, lastName, zipCode, country, city, streetNumber, addressLine, title,
	 * loyaltyPoints, mobilePhone, phone, cardNumber and email, in that order. A null string is
	 * written as null and read back as null.
	 */
	public void writeToParcel(Parcel out, int i) {
		out.writeString(this.name);
		out.writeString(this.lastName);
		out.writeString(this.zipCode);
		out.writeString(this.country);
		out.writeString(this.city);
		out.writeString(this.streetNumber);
		out.writeString(this.addressLine);
		out.writeString(this.title);
		out.writeString(this.loyaltyPoints);
		out.writeString(this.mobilePhone);
		out.writeString(this.phone);
		out.writeString(this.cardNumber);
		out.writeString(this.email);
	}

	public static final class Creator implements Parcelable.Creator<CustomerData> {

		/**
		 * Java evaluates arguments left to right, so the thirteen reads fill the constructor
		 * parameters in order, from name first to email last.
		 */
		@Override
		public final CustomerData createFromParcel(Parcel parcel) {
			// Field order must match writeToParcel
			return new CustomerData(parcel.readString(), parcel.readString(), parcel.readString(),
					parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
					parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
					parcel.readString(), parcel.readString());
		}

		@Override
		public final CustomerData[] newArray(int size) {
			return new CustomerData[size];
		}
	}

	static {
		CREATOR = new Creator();
	}
}
