/*
 * Holds a special opening day and renders it as a localized prefix followed by the date.
 */
package com.gartetra.consumeraswatson.model;

import android.content.Context;

import com.fendenia.marionnaudfrance.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SpecialOpening implements Serializable
{
	private String comment;
	private Date date;
	private String formattedDate;
	private String name;

	public SpecialOpening()
	{
	}

	public String formattedDescription(Context context)
	{
		// Uses the device's default locale for the month name; with no date the description is
		// empty. The prefix and the date are joined without a separator.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
		return (this.date != null) ? context.getString(R.string.openingDate) + dateFormat.format(this.date) : "";
	}
}
