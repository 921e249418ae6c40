/*
 * Holds the latest drilling report of a well as Gson fills it from the server's JSON. It exposes
 * the text fields as they arrive and the two dates formatted for display.
 */
package com.prilalio.android.dao;

import com.google.gson.annotations.SerializedName;
import com.prilalio.android.utils.UtilityMethods;

import java.io.Serializable;
import java.util.Date;

/**
 * Latest drilling report of a well.
 */
public class DrillingActivity implements Serializable {

	/**
	 * Stands for a well with no drilling report.
	 */
	public static class Null extends DrillingActivity {}

	/**
	 * Fields are package-private without setters; Gson fills them by their serialized names.
	 */
	@SerializedName("activity_type")
	String activityType;

	@SerializedName("contractor_name")
	String contractorName;

	@SerializedName("field_centre")
	String fieldCentre;

	@SerializedName("licensee_name")
	String licenseeName;

	@SerializedName("rig_number")
	String rigNumber;

	@SerializedName("license_number")
	String licenseNumber;

	@SerializedName("crawled_date")
	Date crawledDate;

	@SerializedName("report_date")
	Date reportDate;

	public String getActivityType() {
		return activityType;
	}

	public String getContractorName() {
		return contractorName;
	}

	public String getFieldCentre() {
		return fieldCentre;
	}

	public String getLicenseeName() {
		return licenseeName;
	}

	public String getRigNumber() {
		return rigNumber;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public String formattedCrawledDate() {
		// A missing date shows as "-", as in WellLicense.
		return crawledDate != null ? UtilityMethods.humanizeDateShort(crawledDate) : "-";
	}

	public String formattedReportDate() {
		// Falls back to "-" when the report date is missing, so a Null instance shows a dash for
		// both dates.
		return reportDate != null ? UtilityMethods.humanizeDateShort(reportDate) : "-";
	}
}
