/*
 * Models one signup form row, which may be a field with a value and validation, a section header,
 * a footer or a custom entry, and resolves its display text from bracketed resource tokens.
 * getLocalizedString replaces each [R.string.name,arg,...] token, through composeReplacement and
 * byIdName, with the formatted string resource. getNotLocalizedString does the same with _fixed
 * appended to the name. Picker choices use both forms: setChoice stores the fixed form as the
 * value and the localized one for display, and getLocalizedValue maps a stored value back by its
 * index in the choices.
 */
package com.gartetra.consumeraswatson.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings({"unchecked", "UnusedReturnValue", "WeakerAccess", "SameParameterValue"})
public class SignupFormItem implements Serializable
{
	private static final String	PRIVACY_AGREEMENT_FIELD = "";
	private static final String	REQUIRED_FIELD = "requiredField";

	private ArrayList<String>	choices = new ArrayList<>();
	@SerializedName("action_event")
	private String actionEvent;
	private Object	customObject;
	private Integer font_size;
	private Boolean	hide_key_after_selection = false;
	private Integer height_when_closed;
	private String	localizedValue;
	private Integer number_of_lines;
	private String placeholder;
	private Boolean	secure = false;
	private String submit_key;
	private String text_color;
	// Must equal a Type constant name, since getType converts it with Type.valueOf.
	private String type;
	// Compared with REQUIRED_FIELD by isRequired, and converted to a Validation constant by
	// getValidationKeyPath.
	private String validation_key_path;
	private ArrayList<SignupFormItemValidationRoule> validation_rules;
	private String value;

	private SignupFormItem()
	{
		this.type = Type.footer.name();
		this.placeholder = "";
	}

	private SignupFormItem(SignupFormSection section)
	{
		this.type = Type.section.name();
		this.placeholder = section.getTitle();
	}

	private SignupFormItem(Object object)
	{
		this.type = Type.custom.name();
		this.customObject = object;
	}

	private SignupFormItem(String sectionTitle)
	{
		this.type = Type.section.name();
		this.placeholder = sectionTitle;
	}

	// The flag is not read; this footer differs from the no-argument one only by having a non-null
	// submit_key.
	private SignupFormItem(boolean noSubmit)
	{
		this.type = Type.footer.name();
		this.placeholder = "";
		this.submit_key = "";
	}

	// Looks up only text that starts with R.string., with overrideSuffix appended to the name.
	// Text without that prefix, or a name with no matching resource (identifier 0), comes back
	// unchanged. Found strings are formatted with parameters as format arguments.
	private static String byIdName(Context context, String resourceName, ArrayList parameters, String overrideSuffix)
	{
		if (resourceName.startsWith("R.string."))
		{
			String identifierName = resourceName.replace("R.string.", "");
			if (!TextUtils.isEmpty(overrideSuffix))
			{
				identifierName += overrideSuffix;
			}

			Resources resources = context.getResources();
			int identifier = resources.getIdentifier(identifierName, "string", context.getPackageName());

			if (identifier == 0)
			{
				return resourceName;
			}
			else
			{
				return resources.getString(identifier, parameters.toArray());
			}
		}
		else
		{
			return resourceName;
		}
	}

	private static String composeReplacement(Context context, String item, String overrideSuffix)
	{
		// The first comma-separated part is the resource name and the rest are format arguments:
		// R.string.greet,x gives the name R.string.greet and the arguments [x].
		String[] components = item.split(",");
		ArrayList parts = new ArrayList();

		if (components.length > 1)
		{
			parts.addAll(Arrays.asList(components).subList(1, components.length));
		}

		return SignupFormItem.byIdName(context, components[0], parts, overrideSuffix);
	}

	public static SignupFormItem createCustomObject(Object object)
	{
		return new SignupFormItem(object);
	}

	public static SignupFormItem createFooterFormItem()
	{
		return new SignupFormItem();
	}

	public static SignupFormItem createFooterFormItemNoSubmit()
	{
		return new SignupFormItem(false);
	}

	// Builds a section header from a clone of the section, using only its title; if cloning fails
	// the result is null.
	static SignupFormItem createSectionFormItem(SignupFormSection section)
	{
		SignupFormItem item = null;

		try
		{
			item = new SignupFormItem(((SignupFormSection)section.clone()));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return item;
	}

	public static SignupFormItem createSectionFormItemWithTitle(String title)
	{
		return new SignupFormItem(title);
	}

	private ArrayList<String> getDefaultChoices(Context context)
	{
		ArrayList<String> defaultChoices = new ArrayList<>();

		for (String choice : this.choices)
		{
			defaultChoices.add(SignupFormItem.getNotLocalizedString(context, choice));
		}

		return defaultChoices;
	}

	public static String getLocalizedString(Context context, String rawString)
	{
		return SignupFormItem.getLocalizedString(context, rawString, null);
	}

	private static String getLocalizedString(Context context, String rawString, String overrideSuffix)
	{
		// For example, in [R.string.title] the token text R.string.title is replaced by the
		// resource string, then all brackets are stripped. Unmatched names keep their text with
		// the brackets removed. Each replace call hits every occurrence of the token text, not
		// only the bracketed one.
		String[] components = StringUtils.substringsBetween(rawString, "[", "]");
		if (components != null)
		{
			for (String item : components)
			{
				rawString = rawString.replace(item, SignupFormItem.composeReplacement(context, item, overrideSuffix));
			}
		}


		return rawString.replace("[", "").replace("]", "");
	}

	private static String getNotLocalizedString(Context context, String rawString)
	{
		// Looks up the name with _fixed appended, giving the variant that setChoice stores as the
		// value and that getLocalizedValue matches against.
		return SignupFormItem.getLocalizedString(context, rawString, "_fixed");
	}
	
	private void setLocalizedValue(String localizedValue)
	{
		this.localizedValue = localizedValue;
	}
	
	public String getActionEvent()
	{
		return this.actionEvent;
	}
	
	public ArrayList<String> getChoices(Context context)
	{
		ArrayList<String> localizedChoices = new ArrayList<>();

		for (String choice : this.choices)
		{
			localizedChoices.add(SignupFormItem.getLocalizedString(context, choice));
		}

		return localizedChoices;
	}

	public Object getCustomObject()
	{
		return this.customObject;
	}

	public Integer getFontSize()
	{
		return this.font_size;
	}

	public Integer getHeightWhenClosed()
	{
		return this.height_when_closed;
	}

	public Boolean getHideKeyAfterSelection()
	{
		return this.hide_key_after_selection;
	}

	public String getLocalizedValue(Context context)
	{
		// Returns null or empty values as they are, without any lookup.
		if (TextUtils.isEmpty(this.value))
		{
			return this.value;
		}

		// For pickers, the value is found among the fixed choices and the localized choice at the
		// same index is cached; if several match, the last one wins. Other types rely on a
		// localizedValue set earlier by setChoice.
		if (this.getType().equals(Type.picker))
		{
			for (int id = 0; id < this.getDefaultChoices(context).size(); id++)
			{
				if (this.value.equals(this.getDefaultChoices(context).get(id)))
				{
					this.localizedValue = this.getChoices(context).get(id);
				}
			}
		}

		// Falls back to the raw value when no localized text is known.
		return (TextUtils.isEmpty(this.localizedValue)) ? this.value : this.localizedValue;
	}

	public String getPlaceholder(Context context)
	{
		return SignupFormItem.getLocalizedString(context, this.placeholder);
	}

	public String getSubmitKey()
	{
		return this.submit_key;
	}

	public Integer getTextColor()
	{
		// Returns null when no color is set, unlike SignupForm, whose colors fall back to 0.
		return (TextUtils.isEmpty(this.text_color)) ? null : Color.parseColor(this.text_color);
	}

	public Type getType()
	{
		return Type.valueOf(this.type);
	}

	public Validation getValidationKeyPath()
	{
		// An unset key means none; any other text must match a Validation constant name, or
		// valueOf throws.
		return (TextUtils.isEmpty(this.validation_key_path)) ? Validation.none : Validation.valueOf(this.validation_key_path);
	}

	public ArrayList<SignupFormItemValidationRoule> getValidationRoules()
	{
		return this.validation_rules;
	}

	public String getValue()
	{
		return this.value;
	}

	public Boolean isRequired()
	{
		// An item without a placeholder is never required; otherwise it is required only when its
		// validation key is requiredField.
		return (TextUtils.isEmpty(this.placeholder)) ? Boolean.FALSE : ((this.validation_key_path != null) && this.validation_key_path.equals(SignupFormItem.REQUIRED_FIELD));
	}
	
	public Boolean isSecure()
	{
		return this.secure;
	}
	
	public void setActionEvent(String actionEvent)
	{
		this.actionEvent = actionEvent;
	}

	public void setChoice(Context context, Integer id)
	{
		// An index at or beyond the choice count is ignored and leaves the value as it was. The
		// display text and the stored value are resolved separately from the same raw choice.
		if (id < this.choices.size())
		{
			this.setLocalizedValue(SignupFormItem.getLocalizedString(context, this.choices.get(id)));
			this.setValue(SignupFormItem.getNotLocalizedString(context, this.choices.get(id)));
		}
	}

	public void setIsSecure(Boolean isSecure)
	{
		this.secure = isSecure;
	}

	public void setSubmitKey(String submitKey)
	{
		this.submit_key = submitKey;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public enum Type
	{
		picker,
		text_field,
		date_picker,
		switch_element,
		section,
		custom,
		footer,
		phone_international,
		autocomplete_text_field;
	}

	public enum Validation
	{
		requiredField,
		email,
		none;
	}
}
