/*
 * Holds the center point Gson reads for a looked-up address and hands it to maps as a LatLng.
 */
package com.prilalio.android.dao;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * Point found for an NTS or DLS address.
 */
public class Location {

	@SerializedName("center_latitude")
	private double centerLatitude;

	@SerializedName("center_longitude")
	private double centerLongitude;

	public LatLng getCenterCoordinate() {
		return new LatLng(centerLatitude, centerLongitude);
	}
}
