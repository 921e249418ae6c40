package com.prilalio.android.dao;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;
import com.prilalio.android.constant.Config;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.maps.SubstanceMapMarker;
import com.prilalio.android.utils.MixpanelAttributesMap;
import com.prilalio.android.utils.StringUtils;
import com.prilalio.android.utils.UtilityMethods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Drilling rig as returned by the server; like Well, identity is the server id alone.
 */
public class Rig implements Serializable {

	/**
	 * A rig not updated for more than this many days asks the user for an update.
	 */
	private static final int OUTDATED_AFTER_DAYS = 7;

	public enum RigStatus {
		DRILLING,
		MOVING,
		DOWN,
		UNKNOWN;

		/**
		 * "DRILLING" reads "Drilling".
		 */
		public String toCamel() {
			return StringUtils.capitalize(name());
		}
	}

	/**
	 * One entry of the rig's update timeline.
	 */
	public static class RigActivity implements Serializable {
		@SerializedName("created_at")
		public Date createdAt;

		@SerializedName("creator")
		public Creator creator;

		/**
		 * Names of the rig fields this activity changed, e.g. "status" or "uwi".
		 */
		@SerializedName("changes")
		public List<String> changes = new ArrayList<String>();

		@SerializedName("status")
		public RigStatus status;

		@SerializedName("substatus")
		public String substatus;

		@SerializedName("uwi")
		public String uwi;

		@SerializedName("location")
		public String location;

		@SerializedName("operator_name")
		public String operatorName;

		@SerializedName("thumb")
		public String thumb;

		public String formattedDate() {
			return UtilityMethods.humanizeDate(createdAt);
		}

		/**
		 * Full URL of the map thumbnail, or null (Picasso then keeps the placeholder) when there is
		 * none.
		 */
		public String thumb() {
			// An empty path counts as no thumbnail, the same as null.
			return Strings.isNullOrEmpty(thumb) ? null : Config.get().getHOST_URL() + thumb;
		}
	}

	/**
	 * The user who posted a rig activity.
	 */
	public static class Creator implements Serializable {
		@SerializedName("name")
		private String name;

		public String name() {
			return name;
		}
	}

	@SerializedName("id")
	public int id;

	@SerializedName("href")
	public String href;

	@SerializedName("contractor_name")
	private String contractorName;

	@SerializedName("rig_number")
	private String rigNumber;

	@SerializedName("operator_name")
	public String operatorName;

	/**
	 * Stays UNKNOWN when the reply leaves out status.
	 */
	@SerializedName("status")
	public RigStatus status = RigStatus.UNKNOWN;

	@SerializedName("location")
	public String location;

	@SerializedName("latitude")
	private String latitude;

	@SerializedName("longitude")
	private String longitude;

	@SerializedName("thumb")
	private String thumb;

	@SerializedName("updated_at")
	private Date updatedAt;

	@SerializedName("well")
	public Well well;

	/**
	 * Stays an empty list, not null, when the reply leaves out activities.
	 */
	@SerializedName("activities")
	public List<RigActivity> activities = new ArrayList<RigActivity>();

	public Rig() {}

	/**
	 * Builds a partial rig from a search match; id, status and activities stay unset until the rig
	 * is loaded by its href.
	 */
	public Rig(SearchResult.Match match) {
		// Only the fields a match carries are copied; the rest keep their defaults: id 0, status
		// UNKNOWN, no activities.
		href = match.href;
		contractorName = match.details.contractorName;
		rigNumber = match.details.rigNumber;
		operatorName = match.details.operatorName;
		location = match.details.location;
		latitude = match.details.latitude;
		longitude = match.details.longitude;
	}

	public int getId() {
		return id;
	}

	public String getStatus() {
		// The enum name, e.g. "DRILLING".
		return status.name();
	}

	public String getLocation() {
		return location;
	}

	public String getContractorDisplayName() {
		return contractorName;
	}

	public String getRigNumber() {
		return rigNumber;
	}

	public Well getWell() {
		return well;
	}

	public String title() {
		// e.g. contractor "Ace" with rig number "12" gives "Ace 12".
		return getContractorDisplayName() + " " + getRigNumber();
	}

	public boolean isDown() {
		return status == RigStatus.DOWN;
	}

	public boolean isDrilling() {
		return status == RigStatus.DRILLING;
	}

	public boolean isMoving() {
		return status == RigStatus.MOVING;
	}

	/**
	 * The drilling operation comes from the rig's well, as in UtilityMethods.getWellDrillingOpIcon.
	 */
	public boolean isHorizontal() {
		return hasDrillingOperation("HORIZONTAL");
	}

	public boolean isVertical() {
		return hasDrillingOperation("VERTICAL");
	}

	public boolean isSlant() {
		// Directional wells count as slant too, so they pass the slant flag.
		return hasDrillingOperation("SLANT") || hasDrillingOperation("DIRECTIONAL");
	}

	private boolean hasDrillingOperation(String operation) {
		// Case is ignored; false when there is no well or the well has no drilling operation.
		return well != null && operation.equalsIgnoreCase(well.getDrillingOperation());
	}

	public Double getDoubleLatitude() {
		return Well.coordinate(latitude);
	}

	public Double getDoubleLongitude() {
		return Well.coordinate(longitude);
	}

	public LatLng location() {
		return new LatLng(getDoubleLatitude(), getDoubleLongitude());
	}

	/**
	 * Path of the map thumbnail, relative to the host URL.
	 */
	public String thumb() {
		return thumb;
	}

	/**
	 * Whole days since the last update; 0 when the update date is unknown.
	 */
	public int lastUpdateInDays() {
		if (updatedAt == null) return 0;
		// Days.daysBetween counts whole days only, so 6 days and 23 hours gives 6.
		return Days.daysBetween(new DateTime(updatedAt), DateTime.now()).getDays();
	}

	public boolean isOutdated() {
		// Strictly more than 7: a rig updated 7 days ago is not outdated yet, and one with no
		// update date never is.
		return lastUpdateInDays() > OUTDATED_AFTER_DAYS;
	}

	/**
	 * Map marker drawable for the substance of the rig's well.
	 */
	public int substanceMarker() {
		// No well or no substance passes null on to SubstanceMapMarker.
		String substance = well != null ? well.getSimplifiedSubstance() : null;
		// Lowercased with the fixed app locale, so the key does not depend on the device language.
		return SubstanceMapMarker.from(substance != null ? substance.toLowerCase(Constants.APP_LOCALE) : null);
	}

	public Map<String, String> properties(final String prefix) {
		// An anonymous subclass filled in its initializer; Rig.this names the rig, not the map.
		return new MixpanelAttributesMap(prefix) {{
			add("Id", String.valueOf(Rig.this.id));
			add("Contractor", Rig.this.contractorName);
			add("Rig number", Rig.this.rigNumber);
			add("Status", Rig.this.getStatus());
			add("Location", Rig.this.location);
			add("Operator", Rig.this.operatorName);
		}};
	}

	/**
	 * Hashes on id alone to match equals, so Rig works as a HashSet member in User's follow set.
	 */
	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) return true;
		// Exact class match, so an instance of a subclass with the same id is not equal.
		if (object == null || getClass() != object.getClass()) return false;
		return id == ((Rig) object).id;
	}
}
