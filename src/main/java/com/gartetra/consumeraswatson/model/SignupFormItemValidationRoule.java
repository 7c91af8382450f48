/*
 * Holds one validation rule for a form field: a regular expression plus the error and hint shown
 * on failure. Messages pass through SignupFormItem.getLocalizedString, so they may contain
 * bracketed resource tokens.
 */
package com.gartetra.consumeraswatson.model;

import android.content.Context;

import java.io.Serializable;

@SuppressWarnings("unused")
public class SignupFormItemValidationRoule implements Serializable
{
	private String error_message = "Invalid password";
	private String recovery_suggestion = "Your password must be 8 to 12 alphanumeric characters and include at least one capital letter";
	/**
	 * The default pattern accepts exactly 8 to 12 ASCII letters or digits, anchored at both ends.
	 */
	private String regex_pattern = "^[A-Za-z0-9]{8,12}$";

	public String getErrorMessage(Context context)
	{
		return SignupFormItem.getLocalizedString(context, this.error_message);
	}

	public String getRecoverySuggestion(Context context)
	{
		return SignupFormItem.getLocalizedString(context, this.recovery_suggestion);
	}

	public String getRegexPattern()
	{
		return this.regex_pattern;
	}
}
