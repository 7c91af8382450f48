/*
 * Carries a search response as read from JSON: the matching products with their count, related
 * brands and categories, and suggested terms. A Suggestion can also be built directly from a term.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SearchResult
{
	@SerializedName("brands")
	private List<Product.Brand>	brands;
	@SerializedName("categories")
	private List<ProductCategory>	categories;
	/**
	 * Taken from the response as given, not computed from products.
	 */
	@SerializedName("productCount")
	private int	productCount;
	@SerializedName("products")
	private List<Product>	products;
	@SerializedName("suggestions")
	private List<Suggestion>	suggestions;
	
	public List<Product.Brand> getBrands()
	{
		return this.brands;
	}
	
	public List<ProductCategory> getCategories()
	{
		return this.categories;
	}
	
	public int getProductCount()
	{
		return this.productCount;
	}
	
	public List<Product> getProducts()
	{
		return this.products;
	}
	
	public List<Suggestion> getSuggestions()
	{
		return this.suggestions;
	}
	
	public static class Suggestion implements Serializable
	{
		@SerializedName("term")
		private String	term;
		
		/**
		 * Builds a suggestion without JSON, setting only its term.
		 */
		public static Suggestion newInstance(String term)
		{
			Suggestion suggestion = new Suggestion();
			suggestion.setTerm(term);
			return suggestion;
		}
		
		/**
		 * Two suggestions are equal when their terms are equal, which lets list lookups such as
		 * contains match by term.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			
			if (!(obj instanceof Suggestion))
			{
				return false;
			}
			
			Suggestion other = (Suggestion)obj;
			return this.term.equals(other.term);
		}
		
		public String getTerm()
		{
			return this.term;
		}
		
		public void setTerm(String term)
		{
			this.term = term;
		}
	}
}
