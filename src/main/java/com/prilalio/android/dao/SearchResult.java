package com.prilalio.android.dao;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;
import com.prilalio.android.constant.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of search matches. searchType, summaryType and page are not in the reply: SearchService
 * copies them from the request.
 */
public class SearchResult {

	public String searchType;
	public String summaryType;
	public int page;

	/**
	 * Stays an empty list, not null, when the reply has no results.
	 */
	@SerializedName("results")
	public List<Match> results = new ArrayList<Match>();

	@SerializedName("meta")
	public Meta meta;

	public static class Meta {
		@SerializedName("query")
		public String query;

		/**
		 * Link to the next page; null on the last page.
		 */
		@SerializedName("next_href")
		public String nextHref;

		@SerializedName("summary")
		public Summary summary;
	}

	/**
	 * Hit counts per entity type, for the whole query rather than this page.
	 */
	public static class Summary {
		@SerializedName("rigs")
		public Hits rigs;

		@SerializedName("wells")
		public Hits wells;
	}

	public static class Hits {
		/**
		 * 0 when the reply leaves out hits.
		 */
		@SerializedName("hits")
		public int hits;
	}

	public static class Match {
		/**
		 * "Rig" or "Well".
		 */
		@SerializedName("type")
		public String type;

		@SerializedName("title")
		public String title;

		@SerializedName("href")
		public String href;

		@SerializedName("thumb")
		public String thumb;

		@SerializedName("details")
		public Details details;

		/**
		 * Full URL of the thumbnail, or null (Picasso then keeps the placeholder) when there is none.
		 */
		public String thumb() {
			return Strings.isNullOrEmpty(thumb) ? null : Config.get().getHOST_URL() + thumb;
		}

		public boolean isTypeRig() {
			// Exact, case-sensitive match on the type string.
			return "Rig".equals(type);
		}

		public boolean isTypeWell() {
			return "Well".equals(type);
		}
	}

	/**
	 * Match fields; wells fill the substance and uwi, rigs the contractor, rig number and location.
	 */
	public static class Details {
		@SerializedName("latitude")
		public String latitude;

		@SerializedName("longitude")
		public String longitude;

		@SerializedName("operator_name")
		public String operatorName;

		@SerializedName("simplified_substance")
		public String simplifiedSubstance;

		@SerializedName("uwi")
		public String uwi;

		@SerializedName("contractor_name")
		public String contractorName;

		@SerializedName("rig_number")
		public String rigNumber;

		@SerializedName("location")
		public String location;
	}

	public String getQuery() {
		// meta must be present; the getters below also read it without a null check.
		return meta.query;
	}

	/**
	 * Key is a result tab tag: "Rigs", "Wells", or "All" for both.
	 */
	public int getHitsForKey(String key) {
		// Case is ignored, so "rigs" matches as well.
		if ("Rigs".equalsIgnoreCase(key)) return meta.summary.rigs.hits;
		if ("Wells".equalsIgnoreCase(key)) return meta.summary.wells.hits;
		// Any other key, "All" included, sums both, e.g. 12 rig hits and 30 well hits give 42.
		return meta.summary.rigs.hits + meta.summary.wells.hits;
	}

	public boolean hasNoResults() {
		return results.isEmpty();
	}

	public String getNextHref() {
		return meta.nextHref;
	}

	public void setNextHref(String nextHref) {
		meta.nextHref = nextHref;
	}

	public boolean hasNextHref() {
		// An empty link counts as no next page, the same as null.
		return !Strings.isNullOrEmpty(meta.nextHref);
	}
}
