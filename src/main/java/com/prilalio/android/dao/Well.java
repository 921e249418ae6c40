/*
 * Models one well record mapped from JSON by Gson field names, or built partly from a search
 * match, and serves it to display code and Mixpanel analytics. When the licence, drilling activity
 * or driving directions are absent, their getters return placeholder objects instead of null, so
 * calls on the result can be chained. Coordinate strings are parsed to doubles, with 0 for missing
 * or malformed values. equals and hashCode use only the numeric id, which is what keeps the
 * followed-well set in User free of duplicates.
 */
package com.prilalio.android.dao;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;
import com.prilalio.android.utils.MixpanelAttributesMap;

import java.io.Serializable;
import java.util.Map;

public class Well implements Serializable {

	@SerializedName("href")
	private String href;
	
	@SerializedName("id")
	private int id;

	@SerializedName("well_name")
	private String wellName;
	
	@SerializedName("uwi")
	private String uwi;
	
	@SerializedName("license_number")
	private String licenseNumber;

	@SerializedName("operator_name")
	private String operatorName;

	@SerializedName("surface_location")
	private String surfaceLocation;

	@SerializedName("simplified_substance")
	private String simplifiedSubstance;

	@SerializedName("substance")
	private String[] substance;

	@SerializedName("terminating_zone")
	private String terminatingZone;

	@SerializedName("drilling_operation")
	private String drillingOperation = "";

	@SerializedName("latitude")
	private String latitude;

	@SerializedName("longitude")
	private String longitude;

	@SerializedName("driving_directions")
	private DrivingDirections drivingDirections;

	@SerializedName("well_license")
	private WellLicense wellLicense;
	
	@SerializedName("well_type")
	private String wellType;
	
	@SerializedName("mineral_rights")
	private String mineralRights;
	
	@SerializedName("lahee_classification")
	private String laheeClassification;
	
	@SerializedName("drilling_activity")
	private DrillingActivity drillingActivity;
	
	public Well() {}
	
	/**
	 * Copies only location, operator, substance, UWI and href from the match. id is never set here
	 * and stays 0.
	 */
	public Well(SearchResult.Match match) {
		setLatitude(match.details.latitude);
		setLongitude(match.details.longitude);
		setOperatorName(match.details.operatorName);
		setSimplifiedSubstance(match.details.simplifiedSubstance);
		setUwi(match.details.uwi);
		setHref(match.href);
	}
	
	public static class Null extends Well {}

	public int getId() {
		return id;
	}
	
	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
	
	public String getWellName() {
		return wellName;
	}
	
	public String getLicenseNumber() {
		return licenseNumber;
	}
	
	public void setUwi(String uwi) {
		this.uwi = uwi;
	}

	public String getSurfaceLocation() {
		return surfaceLocation;
	}
	
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	public String getSimplifiedSubstance() {
		return simplifiedSubstance;
	}
	
	public void setSimplifiedSubstance(String simplifiedSubstance) {
		this.simplifiedSubstance = simplifiedSubstance;
	}
	
	public String getDrillingOperation() {
		return drillingOperation;
	}
	
	public String getOperatorName() {
		return operatorName;
	}
	
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}
	
	public String getTerminatingZone() {
		return terminatingZone;
	}

	public WellLicense getWellLicense() {
		// A fresh NullToDash is built on each call and not stored, so with no licence every text
		// getter on the result reads "-".
		return Optional.fromNullable(wellLicense).or(new WellLicense.NullToDash());
	}

	public Double getDoubleLatitude() {
		return coordinate(latitude);
	}

	public Double getDoubleLongitude() {
		return coordinate(longitude);
	}

	/**
	 * Double.parseDouble throws NullPointerException on null and NumberFormatException on text
	 * such as "n/a", and the catch covers both. "53.5" gives 53.5.
	 */
	static Double coordinate(String value) {
		Double result = 0.0D;
		try {
			result = Double.parseDouble(value);
		} catch(Exception e) {
			// missing or malformed coordinate falls back to 0
		}
		return result;
	}
	
	/**
	 * The placeholder is created once and stored, so later calls return the same object and
	 * changes made to it persist.
	 */
	public DrivingDirections getDrivingDirections() {
		if( drivingDirections == null ) {
			drivingDirections = new DrivingDirections();
		}
		return drivingDirections;
	}
	
	public void setDrivingDirections(DrivingDirections directions) {
		this.drivingDirections = directions;
	}
	
	/**
	 * With no licence this yields "-" from NullToDash, not the "" that a real licence gives for a
	 * null value.
	 */
	public String getBoardFieldCentre() {
		return getWellLicense().getBoardFieldCentre();
	}
	
	public String getWellType() {
		return wellType;
	}
	
	public String getMineralRights() {
		return mineralRights;
	}
	
	/**
	 * {"Oil", "Gas"} becomes "Oil, Gas" and {"Oil"} becomes "Oil". A null or empty array gives
	 * "-".
	 */
	public String getSubstanceAsString() {
		if( substance == null || substance.length == 0 ) return "-";
		
		final StringBuilder builder = new StringBuilder();
		
		// Stops one element short so the last element is appended without a trailing ", ".
		for( int i = 0; i < substance.length - 1; i++ ) {
			builder.append(substance[i]).append(", ");
		}
		builder.append(substance[substance.length - 1]);
		return builder.toString();
	}
	
	public String getLaheeClassification() {
		return laheeClassification;
	}
	
	public DrillingActivity getDrillingActivity() {
		// A new placeholder is returned on each call when the activity is absent; it is not
		// stored.
		return Optional.fromNullable(drillingActivity).or(new DrillingActivity.Null());
	}
	
	/**
	 * Builds an anonymous subclass of MixpanelAttributesMap whose instance initializer adds six
	 * labelled values. The subclass keeps a reference to this Well, and prefix goes to the map's
	 * constructor.
	 */
	public Map<String, String> properties(final String prefix) {
		return new MixpanelAttributesMap(prefix) {{
			add("Id", String.valueOf(Well.this.id));
			add("Name", Well.this.wellName);
            add("Surface location", Well.this.getSurfaceLocation());
            add("Simplified substance", Well.this.simplifiedSubstance);
            add("Terminating zone", Well.this.terminatingZone);
            add("Drilling operation", Well.this.drillingOperation);
		}};
	}
	
	public String title() {
    	return "Well " + getSurfaceLocation();
    }
	
	 /**
	  * Matches equals, which compares only id, so equal wells always share a hash code.
	  */
	 @Override
	 public int hashCode() {
	     return id;
	 }

	 /**
	  * Requires the exact same class, so a Well.Null never equals a plain Well, even when both
	  * have the same id.
	  */
	 @Override
	 public boolean equals(Object object) {
	     boolean result = true;
	     
	     if (this == object) {
	     	result = true;
	     } else if (object == null || getClass() != object.getClass()) {
	     	result = false;
	     } else {
		     Well well = (Well) object;
		     
		     if( id != well.id) {
		    	 result = false;
		     }
	     }
	     
	     return result;
	 }

	public boolean hasHref() {
		return href != null;
	}
}
