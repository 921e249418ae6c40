// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): a map drawn as a flat
// background with marker images on it, placed by web-mercator maths (256 px tiles, 2^zoom of them
// across). Taps and drags on its view reach the listeners as map clicks, marker clicks, info window
// clicks and camera moves.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** True consumes the click; false lets the map centre on the marker and show its info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        /** The whole window, or null to use the default frame around getInfoContents. */
        View getInfoWindow(Marker marker);

        /** The default frame's contents, or null for the marker's title and snippet. */
        View getInfoContents(Marker marker);
    }

    private final FrameLayout view;
    private final UiSettings uiSettings = new UiSettings();
    private final Map<Marker, ImageView> markers = new LinkedHashMap<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private boolean loaded;
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;
    private View infoWindow;

    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(FrameLayout view) {
        this.view = view;
        view.setBackgroundColor(0xFFE5E3DF);
        // The map counts as loaded after its first layout, once its size is known.
        view.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
            placeOverlays();
            if (!loaded) {
                loaded = true;
                v.post(this::fireMapLoaded);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            private final int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
            private float lastX, lastY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        lastY = event.getY();
                        dragging = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getX() - lastX;
                        float dy = event.getY() - lastY;
                        if (dragging || Math.hypot(dx, dy) > touchSlop) {
                            dragging = true;
                            // The map follows the finger, so the camera moves the other way.
                            moveCamera(new CameraUpdate(fromScreen(view.getWidth() / 2f - dx, view.getHeight() / 2f - dy), camera.zoom));
                            lastX = event.getX();
                            lastY = event.getY();
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!dragging) {
                            hideInfoWindow();
                            if (mapClickListener != null) {
                                mapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
                            }
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /** The stand-in draws no location dot; it only keeps the setting. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom, camera.tilt, camera.bearing);
        placeOverlays();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /** Told when an animated move ends, or is cut short by another. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** Like a real animation, the move ends later: the camera is at its end position on the next turn of the main loop. */
    public void animateCamera(final CameraUpdate update, final CancelableCallback callback) {
        view.post(() -> {
            moveCamera(update);
            // A null callback throws here, unlike Google Maps, which accepts null; onCancel is
            // never called by this stub.
            callback.onFinish();
        });
    }

    public Projection getProjection() {
        return new Projection(new VisibleRegion(new LatLngBounds(
                fromScreen(0, view.getHeight()), fromScreen(view.getWidth(), 0))));
    }

    /** Decodes the icon, failing if it is not a bitmap, and shows the marker on the map. */
    public Marker addMarker(MarkerOptions options) {
        Bitmap icon = options.getIcon() == null ? null : options.getIcon().decode(view.getResources());
        final Marker marker = new Marker(options, icon);
        ImageView image = new ImageView(view.getContext());
        image.setImageBitmap(icon);
        // Each marker here is an ImageView tagged with its Marker, which lets tests find and click
        // it; Google Maps draws markers with no view of their own.
        image.setTag(marker);
        image.setOnClickListener(v -> markerClicked(marker));
        view.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        markers.put(marker, image);
        placeOverlays();
        return marker;
    }

    /** Removes every marker and the open info window. */
    public void clear() {
        hideInfoWindow();
        for (ImageView image : markers.values()) {
            view.removeView(image);
        }
        markers.clear();
    }

    /** Markers currently on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        // Google Maps has no getMarkers; this stub adds it so tests can read the markers.
        return new ArrayList<>(markers.keySet());
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** Called once, when the map has loaded; at once if it already has. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded) {
            fireMapLoaded();
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    private void fireMapLoaded() {
        if (mapLoadedCallback != null) {
            OnMapLoadedCallback callback = mapLoadedCallback;
            mapLoadedCallback = null;
            callback.onMapLoaded();
        }
    }

    private void markerClicked(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        showInfoWindow(marker);
        moveCamera(new CameraUpdate(marker.getPosition(), camera.zoom));
    }

    /** Shows the adapter's window, or its contents (else the title and snippet) in a white frame. */
    private void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            View contents = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
            if (contents == null) {
                if (marker.getTitle() == null) {
                    return;
                }
                TextView text = new TextView(view.getContext());
                text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
                contents = text;
            }
            FrameLayout frame = new FrameLayout(view.getContext());
            frame.setBackgroundColor(Color.WHITE);
            int padding = Math.round(8 * view.getResources().getDisplayMetrics().density);
            frame.setPadding(padding, padding, padding, padding);
            frame.addView(contents);
            window = frame;
        }
        // The window is a live view here, so its inner views can take clicks; Google Maps draws
        // the window as an image.
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        infoWindow = window;
        infoWindowMarker = marker;
        placeOverlays();
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow);
            infoWindow = null;
            infoWindowMarker = null;
        }
    }

    /** Marker images stand on their position (bottom centre); the info window sits above its marker. */
    private void placeOverlays() {
        for (Map.Entry<Marker, ImageView> entry : markers.entrySet()) {
            PointF point = toScreen(entry.getKey().getPosition());
            ImageView image = entry.getValue();
            image.setTranslationX(point.x - image.getWidth() / 2f);
            image.setTranslationY(point.y - image.getHeight());
        }
        if (infoWindow != null) {
            PointF point = toScreen(infoWindowMarker.getPosition());
            infoWindow.setTranslationX(point.x - infoWindow.getWidth() / 2f);
            infoWindow.setTranslationY(point.y - markers.get(infoWindowMarker).getHeight() - infoWindow.getHeight());
        }
    }

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom);
    }

    /** Pixel position of a coordinate on the whole world map at the current zoom. */
    private double[] toWorld(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return new double[] {
                (latLng.longitude + 180) / 360 * worldSize(),
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize()};
    }

    private PointF toScreen(LatLng latLng) {
        double[] centre = toWorld(camera.target);
        double[] point = toWorld(latLng);
        return new PointF((float) (point[0] - centre[0] + view.getWidth() / 2.0),
                (float) (point[1] - centre[1] + view.getHeight() / 2.0));
    }

    private LatLng fromScreen(float x, float y) {
        double[] centre = toWorld(camera.target);
        double worldX = centre[0] + x - view.getWidth() / 2.0;
        double worldY = centre[1] + y - view.getHeight() / 2.0;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize())))),
                worldX / worldSize() * 360 - 180);
    }
}
