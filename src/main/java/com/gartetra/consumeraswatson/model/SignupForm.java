/*
 * Describes a signup form as titled sections of rows plus optional styling, and flattens the
 * sections into one list of items for display.
 */
package com.gartetra.consumeraswatson.model;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;

public class SignupForm
{
	private ArrayList<SignupFormSection>	sections = new ArrayList<>();
	private String	error_color;	//	optional
	private String	placeholder_color;	//	optional
	private Integer row_height;	//	optional Integer
	
	public int getErrorColor()
	{
		// Returns 0 when no color is set; otherwise the text must be a color that Color.parseColor
		// accepts, or the call throws.
		return (TextUtils.isEmpty(this.error_color)) ? 0 : Color.parseColor(this.error_color);
	}
	
	public ArrayList<SignupFormItem> getItemsList()
	{
		ArrayList<SignupFormItem> list = new ArrayList<>();
		// Each titled section adds a header item before its rows; untitled sections add only their
		// rows, in order.
		for (SignupFormSection section : this.sections)
		{
			if (!TextUtils.isEmpty(section.getTitle()))
			{
				list.add(SignupFormItem.createSectionFormItem(section));
			}
			
			list.addAll(section.getRows());
		}
		
		return list;
	}
	
	public int getPlaceholderColor()
	{
		return (TextUtils.isEmpty(this.placeholder_color)) ? 0 : Color.parseColor(this.placeholder_color);
	}
	
	public Integer getRowHeight()
	{
		return this.row_height;
	}
}
