/*
 * Gson holder for a list of popular search keywords, where each suggestion carries a keyword, a
 * ranking and a url and is compared by its keyword alone.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class SuggestionsSearchResult {

	public class PopularSuggestion {
		private String keyword;
		private int    ranking;
		private String url;

		/**
		 * Ranking and url are ignored, so two suggestions with the same keyword are equal and
		 * collapse to one entry in a set.
		 */
		@Override
		public boolean equals(Object obj) {

			if (this == obj) return true;

			if (!(obj instanceof PopularSuggestion)) {
				return false;
			} else {
				PopularSuggestion tmp = (PopularSuggestion) obj;

				return this.keyword.equals(tmp.keyword);
			}

		}

		public String getKeyword() {
			return this.keyword;
		}

		public int getRanking() {
			return this.ranking;
		}

		public String getUrl() {
			return this.url;
		}

		/**
		 * Hashes only the keyword, matching equals.
		 */
		@Override
		public int hashCode() {
			return Objects.hash(this.keyword);
		}
	}

	@SerializedName("popularSearchKeywordList")
	private List<PopularSuggestion> suggestions;


	public SuggestionsSearchResult() {
	}

	public List<PopularSuggestion> getSuggestions() {
		return this.suggestions;
	}
}
