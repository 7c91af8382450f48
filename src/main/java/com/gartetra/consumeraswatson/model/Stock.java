/*
 * Holds a product's stock level, status text and store-only flag as read from JSON. The status
 * string is exposed through three getters that all return it unchanged, and the class defines
 * status and level constants for callers.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Stock implements Serializable
{
	public static final String	IN_STOCK = "inStock";
	public static final String	LOW_STOCK = "lowStock";
	public static final String	OUT_STOCK = "outOfStock";
	@SerializedName("stockLevel")
	private int	stockLevel;
	@SerializedName("stockLevelStatus")
	private String	stockLevelStatus;
	/**
	 * Boxed, so it is null when the JSON omits it.
	 */
	@SerializedName("storeOnly")
	private Boolean storeOnly;

	public String getCode()
	{
		return this.stockLevelStatus;
	}

	public String getCodeLowerCase()
	{
		return this.stockLevelStatus;
	}

	public int getStockLevel()
	{
		return this.stockLevel;
	}

	public String getStockLevelStatus()
	{
		return this.stockLevelStatus;
	}

	public Boolean getStoreOnly()
	{
		return this.storeOnly;
	}

	private class StockLevelStatus implements Serializable
	{
		@SerializedName("code")
		private String	code;
		@SerializedName("codeLowerCase")
		private String	codeLowerCase;

		public StockLevelStatus()
		{
		}

		public String getCode()
		{
			return this.code;
		}

		public String getCodeLowerCase()
		{
			return this.codeLowerCase;
		}
	}

	public enum Level
	{
		UNKNOWN,
		OUT_OF_STOCK,
		AVAILABLE,
		DELIVERY_DELAY_DAY,
		DELIVERY_DELAY_WEEK;
	}
}
