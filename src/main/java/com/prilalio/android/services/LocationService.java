/*
 * Saves and restores the map camera's target and zoom in the injected user preferences, so a map
 * can reopen where it was left. Latitude, longitude and zoom are kept as three separate float
 * entries and read back with a default of 0, which is how an absent position is detected. All
 * writes go through the one editor created at construction, and each put or remove is applied on
 * its own.
 */
package com.prilalio.android.services;

import android.content.SharedPreferences;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.inject.Inject;

import javax.inject.Named;

public class LocationService {

    // Last Camera Location Lat
    static String lastCameraLocationLat = "LAST_CAMERA_LOCATION_LAT";

    // Last Camera Location Long
    static String lastCameraLocationLng = "LAST_CAMERA_LOCATION_LNG";

    // Last Camera Zoom
    static String lastCameraLocationPos = "LAST_CAMERA_LOCATION_POS";

    private final SharedPreferences settings;
    private final SharedPreferences.Editor editor;


    @Inject
    public LocationService(@Named("user_prefs") SharedPreferences _settings) {

        settings = _settings;
        editor = settings.edit();
    }

    /**
     * Whether a last position of the map is stored
     */
    public boolean hasLastMapPosition() {
        CameraPosition end = getLastMapPosition();

        // A target of exactly 0,0 counts as absent, because that is what the 0f defaults give when
        // nothing is stored; a position really saved at 0,0 reads as absent too.
        return end.target.latitude != 0.0 || end.target.longitude != 0.0;
    }

    /**
     * Get the last map position
     */
    public CameraPosition getLastMapPosition() {
        // Bearing and tilt are not stored, so they are always rebuilt as 0.
        return new CameraPosition(getLastMapTarget(), getLastMapZoom(),
                0, 0);
    }

    /**
     * Get the last map target
     */
    private LatLng getLastMapTarget() {
        float lat = settings.getFloat(LocationService.lastCameraLocationLat, 0f);
        float lng = settings.getFloat(LocationService.lastCameraLocationLng, 0f);

        return new LatLng(lat, lng);
    }

    /**
     * Get the last zoom
     */
    private float getLastMapZoom() {
        return settings.getFloat(LocationService.lastCameraLocationPos, 0f);
    }

    /**
     * Store the last map position
     *
     * @param camera
     */
    public void storeLastMapPosition(CameraPosition camera) {
        double mapLat = camera.target.latitude;
        double mapLng = camera.target.longitude;
        float mapZoom = camera.zoom;

        // Coordinates are narrowed from double to float here, so a restored position can differ
        // slightly from the one stored.
        editor.putFloat(LocationService.lastCameraLocationLat, (float) mapLat).apply();
        editor.putFloat(LocationService.lastCameraLocationLng, (float) mapLng).apply();
        editor.putFloat(LocationService.lastCameraLocationPos, mapZoom).apply();
    }


    /**
     * After removal every getter falls back to 0, so hasLastMapPosition then returns false.
     */
    public void clearLastMapPosition() {
        editor.remove(LocationService.lastCameraLocationLat).apply();
        editor.remove(LocationService.lastCameraLocationLng).apply();
        editor.remove(LocationService.lastCameraLocationPos).apply();
    }
}
