/*
 * Holds a signed-in shopper's profile as Gson builds it from account JSON. It also refreshes parts
 * of that profile through ShopApi calls, whose callbacks overwrite the matching fields in place.
 * Most personal-data getters and setters go through the contact address, so until contactAddress
 * is set they return null or "" or do nothing. setAddresses keeps the full address list and
 * derives the billing, shipping and contact lists from it, while updateCustomerWithDictionary maps
 * form keys onto the String and Date setters by reflection. Only the three names, two phones and
 * three flags are carried through a Parcel.
 */
package com.gartetra.consumeraswatson.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import app.network.api.ShopApi;

import java8.util.stream.StreamSupport;
import java8.util.stream.Collectors;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Customer extends Principal implements Cloneable, Parcelable {

	public interface OnLoadPromotions {
		void onLoadPromotions(List<Promotion> promotions, Exception ex);
	}

	public interface OnLoadVouchers {
		void onLoadVouchers(List<Voucher> vouchers, Exception ex);
	}

	/**
	 * Gson reads this from either the "loyalty" or the "loyaltyData" key and writes it back under
	 * "loyalty".
	 */
	@SerializedName(value = "loyalty", alternate = "loyaltyData")
	private Loyalty loyalty;

	/**
	 * Default address.
	 */
	@SerializedName("defaultShippingAddress")
	private Address shippingAddress;
	@SerializedName("defaultBillingAddress")
	private Address billingAddress;
	@SerializedName("cart")
	private Cart cart;
	@SerializedName("marketingNotifications")
	private MarketingNotifications marketingNotifications;

	/**
	 * Backs most personal-data getters and setters below. While it is null those getters return
	 * null or "", and every setter except the name and phone ones does nothing.
	 */
	@SerializedName("contactAddress")
	private Address contactAddress;

	/**
	 * All addresses.
	 */
	@SerializedName("addresses")
	private List<Address> addresses;
	/**
	 * Subsets of addresses that setAddresses rebuilds, though Gson may also fill them straight
	 * from JSON. Their getters return a new empty list when they are null.
	 */
	@SerializedName("billingAddresses")
	private List<Address> billingAddresses;
	@SerializedName("shippingAddresses")
	private List<Address> shippingAddresses;
	@SerializedName("contactAddresses")
	private List<Address> contactAddresses;
	/**
	 * Replaced wholesale by loadVouchers on an HTTP 200 response, and promotions likewise by
	 * loadPromotions.
	 */
	@SerializedName("vouchers")
	private List<Voucher> vouchers;
	@SerializedName("promotions")
	private List<Promotion> promotions;
	@SerializedName("firstName")
	private String firstName;
	@SerializedName("lastName")
	private String lastName;
	@SerializedName("fullName")
	private String fullName;
	@SerializedName("phone")
	private String phone;
	@SerializedName("mobilePhone")
	private String mobilePhone;
	/**
	 * The three flags are exposed by the isXxxFlag getters and cross a Parcel as one byte each.
	 */
	@SerializedName("smsFlag")
	private boolean smsFlag;
	@SerializedName("emailFlag")
	private boolean emailFlag;
	@SerializedName("mailFlag")
	private boolean mailFlag;

	@SerializedName("currency")
	private Currency currency;
	@SerializedName("mobileWalletLinkParam")
	private String mobileWalletLinkParam;
	/**
	 * Target of the six setAccepts setters, which do nothing while this is null.
	 */
	@SerializedName("mktNotificationData")
	private MarketingNotificationData notificationData;

	/**
	 * Returns null for a null input or for the exact text "{}", so an empty JSON object never
	 * yields a blank Customer. Any other text goes to Gson, which throws JsonSyntaxException on
	 * malformed JSON, ignores unknown keys and leaves missing fields at their defaults.
	 */
	public static Customer getCustomerFromJSON(String userString) {
		Customer customer = null;

		if (userString != null && !"{}".equals(userString)) {
			Gson gson = new GsonBuilder().create();
			customer = gson.fromJson(userString, Customer.class);
		}

		return customer;
	}

	/**
	 * Reads in exactly the order writeToParcel writes: five strings, then three bytes where any
	 * non-zero byte means true. Every other field, including loyalty, the addresses, the cart and
	 * the lists, stays null on the rebuilt object.
	 */
	protected Customer(Parcel in) {
		firstName = in.readString();
		lastName = in.readString();
		fullName = in.readString();
		phone = in.readString();
		mobilePhone = in.readString();
		smsFlag = in.readByte() != 0;
		emailFlag = in.readByte() != 0;
		mailFlag = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match the Parcel constructor, so a new field has to be added at the same
	 * position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(fullName);
		dest.writeString(phone);
		dest.writeString(mobilePhone);
		dest.writeByte((byte) (smsFlag ? 1 : 0));
		dest.writeByte((byte) (emailFlag ? 1 : 0));
		dest.writeByte((byte) (mailFlag ? 1 : 0));
	}

	public static final Creator<Customer> CREATOR = new Creator<Customer>() {
		@Override
		public Customer createFromParcel(Parcel in) {
			return new Customer(in);
		}

		@Override
		public Customer[] newArray(int size) {
			return new Customer[size];
		}
	};

	public String getCustomerFirstName() {
		return firstName;
	}

	public Loyalty getLoyalty() {
		return loyalty;
	}

	public void setLoyalty(Loyalty loyalty) {
		this.loyalty = loyalty;
	}

	/**
	 * Load addresses
	 * 
	 * @param shopApi
	 */
	public Call<List<Address>> loadAddresses(final ShopApi shopApi, final ShopApi.Callback callback) {
		// The request runs asynchronously, and the returned Call lets the caller cancel it. On
		// HTTP 200 the body goes through setAddresses so the derived lists are rebuilt. Any other
		// status leaves addresses untouched but still reports true with the response, so callers
		// must check response.code() themselves. A transport failure reports false with the
		// Throwable.
		final Call<List<Address>> result = shopApi.getAddresses();
		result.enqueue(new Callback<List<Address>>() {

			@Override
			public void onResponse(Call<List<Address>> call, Response<List<Address>> response) {
				if (response.code() == 200) {
					List<Address> rx = response.body();
					setAddresses(rx);
				}

				if (callback != null) {
					callback.onResult(true, response, null);
				}
			}

			@Override
			public void onFailure(Call<List<Address>> call, Throwable t) {
				if (callback != null) {
					callback.onResult(false, null, t);
				}
			}
		});
		return result;
	}

	/**
	 * Load loyalty data
	 * 
	 * @param shopApi
	 */
	public Call<Loyalty> loadLoyalty(ShopApi shopApi, final ShopApi.Callback callback) {
		// Follows the same request and callback pattern as loadAddresses, with the loyalty body
		// stored only on HTTP 200.
		final Call<Loyalty> result = shopApi.getLoyalty();
		result.enqueue(new Callback<Loyalty>() {

			@Override
			public void onResponse(Call<Loyalty> call, Response<Loyalty> response) {
				if (response.code() == 200) {
					Loyalty rx = response.body();

					// The tier kept locally wins over the server's. For example, a current tier
					// "Gold" with a fresh body carrying "Silver" ends as "Gold", along with the
					// old tier start date. If the current tier name is empty, the fresh values are
					// kept as sent.
					if (loyalty != null && rx != null && !TextUtils.isEmpty(loyalty.getTierName())) {
						rx.setTierName(loyalty.getTierName());
						rx.setTierStartDate(loyalty.getTierStartDate());
					}

					// A 200 response with an empty body sets loyalty to null.
					loyalty = rx;
				}

				if (callback != null) {
					callback.onResult(true, response, null);
				}
			}

			@Override
			public void onFailure(Call<Loyalty> call, Throwable t) {
				if (callback != null) {

					callback.onResult(false, null, t);

				}
			}
		});
		return result;
	}

	/**
	 * Returns a new empty list rather than a stored one when nothing is set, so items added to
	 * that result are lost.
	 */
	public List<Address> getBillingAddresses() {
		if (billingAddresses == null) {
			return new ArrayList<>();
		}
		return billingAddresses;
	}

	/**
	 * Load promotions
	 * 
	 * @param shopApi
	 */
	public Call<List<Promotion>> loadPromotions(ShopApi shopApi, final ShopApi.Callback callback) {
		// Overwrites promotions with the body on HTTP 200, which gives null if the body is empty.
		// The callback behaves as in loadAddresses.
		final Call<List<Promotion>> result = shopApi.getPersonalPromotions();
		result.enqueue(new Callback<List<Promotion>>() {

			@Override
			public void onResponse(Call<List<Promotion>> call, Response<List<Promotion>> response) {
				if (response.code() == 200) {
					promotions = response.body();
				}

				if (callback != null) {
					callback.onResult(true, response, null);
				}
			}

			@Override
			public void onFailure(Call<List<Promotion>> call, Throwable t) {
				if (callback != null) {

					callback.onResult(false, null, t);
				}
			}
		});
		return result;
	}

	/**
	 * Load vouchers
	 * 
	 * @param shopApi
	 */
	public Call<List<Voucher>> loadVouchers(ShopApi shopApi, final ShopApi.Callback callback) {
		// Requests vouchers with the argument true and replaces vouchers on HTTP 200. The callback
		// behaves as in loadAddresses.
		final Call<List<Voucher>> result = shopApi.getLoyaltyVouchers(true);
		result.enqueue(new Callback<List<Voucher>>() {

			@Override
			public void onResponse(Call<List<Voucher>> call, Response<List<Voucher>> response) {
				if (response.code() == 200) {
					vouchers = response.body();
				}

				if (callback != null) {
					callback.onResult(true, response, null);
				}
			}

			@Override
			public void onFailure(Call<List<Voucher>> call, Throwable t) {
				if (callback != null) {
					callback.onResult(false, null, t);
				}
			}
		});
		return result;
	}

	public boolean isSmsFlag() {
		return smsFlag;
	}

	public boolean isEmailFlag() {
		return emailFlag;
	}

	public boolean isMailFlag() {
		return mailFlag;
	}

	public MarketingNotifications getMarketingNotifications() {
		return marketingNotifications;
	}

	public void setVouchers(List<Voucher> vouchers) {
		this.vouchers = vouchers;
	}

	/**
	 * May return null, unlike getPromotions.
	 */
	public List<Voucher> getAllVouchers() {
		return vouchers;
	}

	public String getMobileWalletLinkParam() {
		return mobileWalletLinkParam;
	}

	/**
	 * Each key becomes a setter name by upper-casing its first letter. For example, "postCode"
	 * with a String calls setPostCode(String), and "birthday" with a Date calls setBirthday(Date).
	 * Null values, empty strings and values of any other type are skipped. getMethod finds only
	 * public setters, inherited ones included. A missing setter, an empty key or a setter that
	 * throws is caught and printed, and the loop goes on with the next key.
	 */
	public void updateCustomerWithDictionary(HashMap<String, Object> data) {
		for (String key : data.keySet()) {
			Object value = data.get(key);

			if (value != null) {

				if (value instanceof String && !TextUtils.isEmpty((String) value)) {
					try {
						String fieldName = key.substring(0, 1).toUpperCase() + key.substring(1);
						Class customer = this.getClass();
						Class[] paramString = new Class[1];
						paramString[0] = String.class;
						Method method = customer.getMethod("set" + fieldName, paramString);
						method.invoke((Object) this, data.get(key));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if (value instanceof Date) {
					try {
						String fieldName = key.substring(0, 1).toUpperCase() + key.substring(1);
						Class customer = this.getClass();
						Class[] paramString = new Class[1];
						paramString[0] = Date.class;
						Method method = customer.getMethod("set" + fieldName, paramString);
						method.invoke((Object) this, data.get(key));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		}

	}

    /**
     * Customer adds no copying of its own, so its object fields end up as super.clone() leaves
     * them. Returns null if that call throws CloneNotSupportedException.
     */
    @Override
	public Customer clone() {
		Customer customer = null;
		try {
			customer = (Customer) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace(); 
		}

		return customer;

	}

    public MarketingNotificationData getNotificationData() {
        return notificationData;
    }

    /**
     * Because these six setters take a String, updateCustomerWithDictionary can reach them.
     * Boolean.parseBoolean counts only "true", in any letter case, as true, so "yes" or "1" stores
     * false.
     */
    public void setAcceptsExternalPromotionsBySMS(String acceptsExternalPromotions) {
        if (this.getNotificationData() != null) {
            this.getNotificationData().acceptsExternalPromotionsBySMS = Boolean.parseBoolean(acceptsExternalPromotions);
        }
    }

    public void setAcceptsExternalPromotionsByEMail(String acceptsExternalPromotions) {
        if (this.getNotificationData() != null) {
            this.getNotificationData().acceptsExternalPromotionsByEMail = Boolean.parseBoolean(acceptsExternalPromotions);
        }
    }

    public void setAcceptsExternalPromotionsByStandardMail(String acceptsExternalPromotions) {
        if (this.getNotificationData() != null) {
            this.getNotificationData().acceptsExternalPromotionsByStandardMail = Boolean.parseBoolean(acceptsExternalPromotions);
        }
    }

    public void setAcceptsInternalPromotionsBySMS(String acceptsInternalPromotions) {
        if (this.getNotificationData() != null) {
            this.getNotificationData().acceptsInternalPromotionsBySMS = Boolean.parseBoolean(acceptsInternalPromotions);
        }
    }

    public void setAcceptsInternalPromotionsByEMail(String acceptsInternalPromotions) {
        if (this.getNotificationData() != null) {
            this.getNotificationData().acceptsInternalPromotionsByEMail = Boolean.parseBoolean(acceptsInternalPromotions);
        }
    }

    public void setAcceptsInternalPromotionsByStandardMail(String acceptsInternalPromotions) {
        if (this.getNotificationData() != null) {
            this.getNotificationData().acceptsInternalPromotionsByStandardMail = Boolean.parseBoolean(acceptsInternalPromotions);
        }
    }

    /**
     * Null when there is no contact address; otherwise the value of formattedAddress.
     */
    public String getAddress() {
		String address = null;
		if (contactAddress != null) {
			address = contactAddress.formattedAddress();
		}
		return address;
	}

	public String getLandLine() {
		if (getContactAddress() == null)
			return null;

		return getContactAddress().getLandline();
	}

	public Address.PhoneContact getLandlinePhoneNumber() {
		if (getContactAddress() == null)
			return null;

		return getContactAddress().getLandlinePhoneNumber();
	}

	public String getMobile() {
		if (getContactAddress() == null)
			return null;

		return getContactAddress().getMobile();
	}

	public Address.PhoneContact getMobilePhoneNumber() {
		if (getContactAddress() == null)
			return null;

		return getContactAddress().getMobilePhoneNumber();
	}

	public String getEmail() {
		if (getContactAddress() == null)
			return null;

		return getContactAddress().getEmail();
	}

	public Date getBirthDate() {
		if (getContactAddress() == null)
			return null;

		return getContactAddress().getBirthdayDate();
	}

	/**
	 * Unlike the neighbouring getters, this returns "" rather than null when there is no contact
	 * address.
	 */
	public String getGenderCode() {
		if (getContactAddress() == null)
			return "";

		return getContactAddress().getGender();
	}

	/**
	 * getPostcode and getPostCode return the same value, which is "" for a missing address or an
	 * empty postal code. setPostcode and setPostCode likewise do the same thing.
	 */
	public String getPostcode() {
		if (getContactAddress() != null && !TextUtils.isEmpty(getContactAddress().getPostalCode())) {
			return getContactAddress().getPostalCode();
		}
		return "";
	}

	public String getPostCode() {
		if (getContactAddress() != null && !TextUtils.isEmpty(getContactAddress().getPostalCode())) {
			return getContactAddress().getPostalCode();
		}
		return "";
	}

	public String getCity() {
		String result = "";

		if (getContactAddress() != null && !TextUtils.isEmpty(getContactAddress().getTown())) {
			result = getContactAddress().getTown();
		}

		return result;
	}

	public String getProvince() {
		String result = "";

		if (getContactAddress() != null && !TextUtils.isEmpty(getContactAddress().getProvince())) {
			result = getContactAddress().getProvince();
		}

		return result;
	}

	/**
	 * Prefers a non-empty first name on the contact address, then the customer's own firstName,
	 * then "". getLastName falls back in the same order.
	 */
	public String getFirstName() {
		String result;

		if (getContactAddress() != null && !TextUtils.isEmpty(getContactAddress().getFirstName())) {
			result = getContactAddress().getFirstName();
		} else {
			result = TextUtils.isEmpty(this.firstName) ? "" : this.firstName;
		}

		return result;
	}

	/**
	 * Never consults the contact address, and turns null into "".
	 */
	public String getFullName() {
		return TextUtils.isEmpty(this.fullName) ? "" : this.fullName;
	}

	public String getLastName() {
		String result;

		if (getContactAddress() != null && !TextUtils.isEmpty(getContactAddress().getLastName())) {
			result = getContactAddress().getLastName();
		} else {
			result = TextUtils.isEmpty(this.lastName) ? "" : this.lastName;
		}

		return result;
	}

	public String getTitleCode() {
		if (getContactAddress() == null)
			return null;

		return getContactAddress().getTitleCode();
	}

	public String getMiddleName() {
		if (getContactAddress() == null)
			return null;

		return getContactAddress().getMiddleName();
	}

	public String getLine3() {
		String result;

		if (getContactAddress() != null && !TextUtils.isEmpty(getContactAddress().getLine3())) {
			result = getContactAddress().getLine3();
		} else {
			result = "";
		}

		return result;
	}

	public String getStreetNumber() {
		String result;

		if (getContactAddress() != null && !TextUtils.isEmpty(getContactAddress().getStreetNumber())) {
			result = getContactAddress().getStreetNumber();
		} else {
			result = "";
		}

		return result;
	}

	public String getStreetName() {
		String result;

		if (getContactAddress() != null && !TextUtils.isEmpty(getContactAddress().getStreetName())) {
			result = getContactAddress().getStreetName();
		} else {
			result = "";
		}

		return result;
	}

	/**
	 * Writes both the customer's own field and the contact address, so getFirstName returns the
	 * new value whichever source it picks.
	 */
	public void setFirstName(String value) {
		firstName = value;
		if (getContactAddress() != null) {
			getContactAddress().setFirstName(value);
		}
	}

	public void setFullName(String value) {
		this.fullName = value;
	}

	public void setLastName(String value) {
		lastName = value;
		if (getContactAddress() != null) {
			getContactAddress().setLastName(value);
		}
	}

	/**
	 * Also mirrored into the contact address, which is where getMobile reads from.
	 */
	public void setMobile(String value) {
		this.mobilePhone = value;
		if (getContactAddress() != null) {
			getContactAddress().setMobile(value);
		}
	}

	/**
	 * Stored in phone, which is parcelled, and mirrored into the contact address that getLandLine
	 * reads.
	 */
	public void setLandLine(String value) {
		this.phone = value;
		if (getContactAddress() != null) {
			getContactAddress().setLandline(value);
		}
	}

	/**
	 * Like the address setters after it, this does nothing until a contact address exists.
	 */
	public void setEmail(String value) {
		if (getContactAddress() != null) {
			getContactAddress().setEmail(value);
		}
	}

	public void setStreetName(String value) {
		if (getContactAddress() != null) {
			getContactAddress().setStreetName(value);
		}
	}

	public void setStreetNumber(String value) {
		if (getContactAddress() != null) {
			getContactAddress().setStreetNumber(value);
		}
	}

	public void setPostCode(String value) {
		if (getContactAddress() != null) {
			getContactAddress().setPostcode(value);
		}
	}

	public void setPostcode(String value) {
		if (getContactAddress() != null) {
			getContactAddress().setPostcode(value);
		}
	}

	public void setCity(String value) {
		if (getContactAddress() != null) {
			getContactAddress().setCity(value);
		}
	}

	public void setTitleCode(String value) {
		if (getContactAddress() != null) {
			getContactAddress().setTitleCode(value);
		}
	}

	/**
	 * Takes a Date, so updateCustomerWithDictionary reaches it for Date values. getBirthday
	 * returns the contact address's String form and getBirthDate its Date.
	 */
	public void setBirthday(Date value) {
		if (getContactAddress() != null) {
			getContactAddress().setBirthday(value);
		}
	}

	public String getBirthday() {
		if (getContactAddress() == null)
			return null;

		return getContactAddress().getBirthday();
	}

	public List<Address> getAddresses() {
		return addresses;
	}

	/**
	 * Stores the given list itself and rebuilds the billing, shipping and contact lists as new
	 * lists, each filtered by the matching flag on every address. One address can therefore appear
	 * in several lists. A null argument sets the default billing and shipping addresses and the
	 * contact list to null.
	 */
	public void setAddresses(List<Address> address) {
		this.addresses = address;

		if (address != null) {

			billingAddresses = StreamSupport.stream(address)
					.filter(Address::getBillingAddress).collect(Collectors.toList());
			shippingAddresses = StreamSupport.stream(address)
					.filter(Address::getShippingAddress).collect(Collectors.toList());

			contactAddresses = StreamSupport.stream(address)
					.filter(Address::getContactAddress).collect(Collectors.toList());
		} else {
			billingAddress = null;
			shippingAddress = null;
			contactAddresses = null;
		}

	}

	public List<Address> getShippingAddresses() {
		if (shippingAddresses == null) {
			return new ArrayList<>();
		}
		return shippingAddresses;
	}

	public Cart getCart() {
		return cart;
	}

	public void setCart(Cart cart) {
		this.cart = cart;
	}

	public Address getContactAddress() {
		return contactAddress;
	}

	public List<Address> getContactAddresses() {
		if (contactAddresses == null) {
			return new ArrayList<>();
		}
		return contactAddresses;
	}

	/**
	 * Never returns null; gives a new empty list until promotions are loaded.
	 */
	public List<Promotion> getPromotions() {
		if (promotions == null) {
			return new ArrayList<Promotion>();
		} else {
			return promotions;
		}
	}
}
