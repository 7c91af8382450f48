/*
 * Holds a daily offer's countdown colour, badge text and end time as Gson reads them, and turns
 * the end-time string into a Date on request.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.text.StringsKt;

public final class DailyOffer implements Serializable {

	@SerializedName("countdownBackgroundColor")
	private String countdownBackgroundColor;

	@SerializedName("endDate")
	private String endDate;

	@SerializedName("promoBadge")
	private String promoBadge;

	public final String getCountdownBackgroundColor() {
		return this.countdownBackgroundColor;
	}

	/**
	 * Drops everything from the first "+" onward and parses the rest in the default time zone, so
	 * a "+hh:mm" offset is discarded rather than applied. A missing value, or text that does not
	 * fit the pattern, gives null. Characters after the seconds are ignored by parse.
	 */
	public final Date getEndDate() {
		String endDate = this.endDate;

		Date dailyOfferEndDate;
		if (endDate != null) {

			try {

				dailyOfferEndDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.FRANCE)
						.parse(StringsKt.substringBefore(endDate, "+", endDate));
			} catch (Exception e) {
				dailyOfferEndDate = null;
			}
		} else {
			dailyOfferEndDate = null;
		}

		return dailyOfferEndDate;
	}

	public final String getPromoBadge() {
		return this.promoBadge;
	}

	public final void setCountdownBackgroundColor(String countdownBackgroundColor) {
		this.countdownBackgroundColor = countdownBackgroundColor;
	}

	public final void setPromoBadge(String promoBadge) {
		this.promoBadge = promoBadge;
	}
}
