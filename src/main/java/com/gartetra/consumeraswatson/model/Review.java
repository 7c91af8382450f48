/*
 * Holds one product review as read from JSON through Gson field names, with read-only getters and
 * a nested author record.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Review implements Serializable
{
	@SerializedName("alias")
	private String	alias;
	@SerializedName("comment")
	private String	comment;
	/**
	 * Kept as the raw JSON text; no date parsing is done here.
	 */
	@SerializedName("date")
	private String	date;
	@SerializedName("headline")
	private String	headline;
	@SerializedName("id")
	private String	id;
	@SerializedName("principal")
	private Principal	principal;
	/**
	 * Primitive, so an absent rating reads as 0.0, not null.
	 */
	@SerializedName("rating")
	private double	rating;
	
	public String getAlias()
	{
		return alias;
	}
	
	public String getComment()
	{
		return comment;
	}
	
	public String getDate()
	{
		return date;
	}
	
	public String getHeadline()
	{
		return headline;
	}
	
	public String getId()
	{
		return id;
	}
	
	public Principal getPrincipal()
	{
		return principal;
	}
	
	public double getRating()
	{
		return rating;
	}
	
	/**
	 * Inner, non-static class, so each instance is tied to an enclosing Review. The name fields
	 * are public and also have getters, while loyaltyCustomer is reachable only through
	 * isLoyaltyCustomer.
	 */
	public class Principal implements Serializable
	{
		@SerializedName("firstName")
		public String firstName;
		@SerializedName("lastName")
		public String lastName;
		@SerializedName("loyaltyCustomer")
		private boolean loyaltyCustomer;
		@SerializedName("name")
		public String name;
		@SerializedName("uid")
		public String uid;
		
		public String getFirstName()
		{
			return firstName;
		}
		
		public String getLastName()
		{
			return lastName;
		}
		
		public String getName()
		{
			return name;
		}
		
		public String getUid()
		{
			return uid;
		}
		
		public boolean isLoyaltyCustomer()
		{
			return loyaltyCustomer;
		}
	}
}
