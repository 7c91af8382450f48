/*
 * Gson model of the phone-completion answer. It is final and read-only, holding the single value
 * from the "phone" key.
 */
package com.gartetra.consumeraswatson.model.inputAssistence;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The phone number typed by the user in international form, or null when it cannot be completed.
 */
public final class InputAssistencePhoneNumberResponse implements Serializable {

    @SerializedName("phone")
    private String phone;

    public String getPhone() {
        return phone;
    }
}
