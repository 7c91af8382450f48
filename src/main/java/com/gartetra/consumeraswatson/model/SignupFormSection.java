/*
 * Groups form rows under an optional title; SignupForm reads it to build its flat item list.
 */
package com.gartetra.consumeraswatson.model;

import java.util.ArrayList;

class SignupFormSection implements Cloneable
{
	private ArrayList<SignupFormItem>	rows = new ArrayList<>();
	private String title;

	SignupFormSection()
	{
	}

	/**
	 * Makes a shallow copy, so the clone shares this section's rows list.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	ArrayList<SignupFormItem> getRows()
	{
		return this.rows;
	}

	public String getTitle()
	{
		return this.title;
	}
}
