/*
 * Holds a well licence record mapped from JSON by Gson field names. The nested NullToDash subclass
 * is a placeholder whose text fields read "-", and Well returns it when no licence is present. The
 * string getters turn null into "", and equality and hashing are reflective over all fields.
 */
package com.prilalio.android.dao;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;
import com.prilalio.android.utils.UtilityMethods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class WellLicense implements Serializable {

	/**
	 * Gson calls this no-arg constructor, so targetZones is an empty list rather than null when
	 * the JSON lacks target_zones.
	 */
	public WellLicense() {
		 targetZones = new ArrayList<String>();
	}
	
	/**
	 * Fills every text field with "-", both ids with -1 and the collections with empty instances,
	 * while the dates stay null. The getters therefore return "-" here, not "", and
	 * formattedReportDate also returns "-".
	 */
	public static class NullToDash extends WellLicense {
		public NullToDash() {
			licensee = "-";
			id = -1;
			wellId = -1;
			wellName = "-";
			uniqueId = "-";
			status = "-";
			licensee = "-";
			groundElevation = "-";
			targetZones = new ArrayList<String>();
			projectedDepthInMeters = "-";
			licenseNumber = "-";
			boardFieldCentre = "-";
			surfaceLocation = "-";
			surfaceCoordinates = "-";
			indexDate = null;
			latitude = "-";
			longitude = "-";
			reportDate = null;
			additional = new HashMap<String, String>();
			cancelledDate = null;
			amendedDate = null;
		}
	}

	@SerializedName("id")
	int id;

	@SerializedName("well_id")
	int wellId;

	@SerializedName("well_name")
	String wellName;

	@SerializedName("unique_id")
	String uniqueId;

	@SerializedName("status")
	String status;

	@SerializedName("licensee")
	String licensee;

	@SerializedName("ground_elevation_in_meters")
	String groundElevation;

	@SerializedName("target_zones")
	List<String> targetZones;

	@SerializedName("projected_depth_in_meters")
	String projectedDepthInMeters;

	@SerializedName("license_number")
	String licenseNumber;

	@SerializedName("board_field_centre")
	String boardFieldCentre;

	@SerializedName("surface_location")
	String surfaceLocation;

	@SerializedName("surface_coordinates")
	String surfaceCoordinates;

	@SerializedName("index_date")
	String indexDate;

	@SerializedName("latitude")
	String latitude;

	@SerializedName("longitude")
	String longitude;

	@SerializedName("report_date")
	Date reportDate;

	@SerializedName("additional")
	HashMap<String, String> additional;

	@SerializedName("cancelled_date")
	Date cancelledDate;

	@SerializedName("amended_date")
	Date amendedDate;

	/**
	 * Each of these getters maps a null field to "", so a licence with a null unique id returns ""
	 * instead of null.
	 */
	public String getUniqueId() {
		return Optional.fromNullable(uniqueId).or("");
	}
	
	public String getLicensee() {
		return Optional.fromNullable(licensee).or("");
	}
	
	public String getGroundElevation() {
		return Optional.fromNullable(groundElevation).or("");
	}
	
	public String getProjectedDepthInMeters() {
		return Optional.fromNullable(projectedDepthInMeters).or("");
	}
	
	public String getBoardFieldCentre() {
		return Optional.fromNullable(boardFieldCentre).or("");
	}
	
	public String getSurfaceCoordinates() {
		return Optional.fromNullable(surfaceCoordinates).or("");
	}

	/**
	 * A null report date gives "-" rather than an empty string.
	 */
	public String formattedReportDate() {
		return reportDate != null ? UtilityMethods.humanizeDateShort(reportDate) : "-";
	}
	
	/**
	 * Reflective over all fields, including targetZones and additional, which keeps it consistent
	 * with the reflective equals below.
	 */
	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}
	
	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}
}
