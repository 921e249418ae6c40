/*
 * Shows one well's profile. A Well arrives as the rig_well extra built by createIntent and is
 * drawn straight into the text views and a map marker; when the API answers, a fresh copy replaces
 * it and the views and follow button are redrawn. Tapping the map expands it over the other
 * sections. While the map is expanded, the action bar's right button collapses it; otherwise the
 * button follows or unfollows the well through UserService. Outcomes arrive as Otto bus events
 * that refresh the button and show toasts, and the map heights are measured once after the first
 * layout.
 */
package com.prilalio.android.view;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.inject.Key;
import com.prilalio.android.R;
import com.prilalio.android.api.PrilaLioApi;
import com.prilalio.android.api.callbacks.RequiredCallback;
import com.prilalio.android.api.model.well.WellContainer;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.constant.MixpanelEvents;
import com.prilalio.android.dao.Well;
import com.prilalio.android.dialogs.FollowLimitDialog;
import com.prilalio.android.dialogs.UpdateDirectionDialog;
import com.prilalio.android.events.ToggleFollowCompleted;
import com.prilalio.android.events.UserFollowingsLoaded;
import com.prilalio.android.services.UserService;
import com.prilalio.android.utils.UtilityMethods;
import com.prilalio.android.view.custom.ActionBarView;
import com.prilalio.android.view.custom.ParallaxScrollView;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import components.base.LoadingDialog;
import components.base.Toaster;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import retrofit.client.Response;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

public class WellProfileActivity extends FragmentActivity implements RoboContext {

    /**
     * Shared static parser for the creation time of driving directions: a date, a literal T and a
     * 24-hour time to the second, with no zone, read in the app locale.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
        Constants.APP_LOCALE);
    private FrameLayout accordionContainer;
    private GoogleMap map;
    private LinearLayout locationContainer;
    private FrameLayout fullMapContainer;
    private LinearLayout wellProfileLayout;
    private Button followButton;
    /**
     * Created anew on each follow toggle and dismissed when the bus reports the toggle finished or
     * the user load failed; null until the first toggle.
     */
    private LoadingDialog<Well> loading;
    private LinearLayout directionContainer;
    private RelativeLayout headerContainer;
    /**
     * Starts as the intent extra, then is replaced by the API result and by the well returned from
     * each follow toggle.
     */
    private Well well;
    private boolean isFollowed = false;
    private ParallaxScrollView wellProfileContainer;
    /**
     * Pixel heights captured by the one-shot layout listener in onCreate. mapOpenHeight is the
     * whole scroll container and becomes the expanded map height; mapHeight is the map's first
     * measured height and is restored on collapse. Both stay 0 until the first layout pass.
     */
    private int mapOpenHeight;
    private int mapHeight;

    @Inject
    PrilaLioApi prilaLioApi;

    @Inject
    UserService userService;

    @Inject
    Bus eventBus;

    private Map<Key<?>, Object> scopedObjectMap = new HashMap<Key<?>, Object>();

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjectMap;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before view injection so the view members have a hierarchy to be
        // looked up in.
        setContentView(R.layout.rig_profile_activity);
        // Null when the activity was started without the rig_well extra; that case is rejected
        // below.
        well = (Well) getIntent().getSerializableExtra("rig_well");

        RoboInjector injector = RoboGuice.getInjector(this);
        injector.injectMembersWithoutViews(this);
        injector.injectViewMembers(this);

        // Starts a reload of the current user; a failure arrives as CannotLoadUserEvent, which
        // followFailed handles.
        userService.load();
        eventBus.register(this);


        if (well == null) {
            Toast.makeText(this, "No Well was selected", Toast.LENGTH_SHORT).show();
            // Creation stops here with an exception after the toast, so nothing below runs without
            // a well.
            throw new IllegalStateException("No Well was selected");

        } else {
            // The API's well replaces the intent's copy, and both the views and the follow button
            // are redrawn from it.
            RequiredCallback<WellContainer> cb = new RequiredCallback<WellContainer>(this) {
                @Override
                public void success(WellContainer wellContainer, Response response) {
                    well = wellContainer.well;
                    initViewData();
                    updateFollowingState();
                }
            };
            // A well that carries an href is fetched by that link, otherwise by its id, through
            // the same callback.
            if (well.hasHref()) {
                prilaLioApi.wells.get(well.getHref(), cb);
            } else {
                prilaLioApi.wells.get(well.getId(), cb);
            }
        }


        wellProfileContainer = (ParallaxScrollView) findViewById(R.id.well_profile_container);
        wellProfileLayout = (LinearLayout) findViewById(R.id.well_profile_layout);
        headerContainer = (RelativeLayout) findViewById(R.id.well_header_container);
        locationContainer = (LinearLayout) findViewById(R.id.well_location_container);
        directionContainer = (LinearLayout) findViewById(R.id.well_direction_container);
        fullMapContainer = (FrameLayout) findViewById(R.id.full_map_container);
        accordionContainer = (FrameLayout) findViewById(R.id.accordion_container);
        map = (((SupportMapFragment) getSupportFragmentManager().findFragmentById(
            R.id.map)).getMap());


        // LayoutTransition exists only from API 11, hence this flag and the NewApi suppression on
        // onCreate; with it, showing and hiding sections is animated.
        if (Constants.isAPI11) {
            LayoutTransition lt = new LayoutTransition();
            final LinearLayout accordionAnimView = (LinearLayout) findViewById(R.id.well_profile_accordion_view);
            accordionAnimView.setLayoutTransition(lt);

            wellProfileLayout.setLayoutTransition(new LayoutTransition());
        }


        // Setup the height of the mapcontainer.
        ViewTreeObserver vto = wellProfileContainer.getViewTreeObserver();
        if (vto.isAlive()) {

            // Heights are read after the first layout, when measurements exist. The listener then
            // removes itself, so later layouts, such as zoomMap resizing the map, cannot overwrite
            // the saved values.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mapOpenHeight = wellProfileContainer.getMeasuredHeight();
                    mapHeight = fullMapContainer.getMeasuredHeight();
                    wellProfileContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });

        }

        final ActionBarView actionView = (ActionBarView) findViewById(R.id.rig_profile_action_bar);
        actionView.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The same action bar's right button serves as both the follow and the collapse button;
        // followClicked picks the action from the map's state.
        followButton = ((ActionBarView) findViewById(R.id.rig_profile_action_bar)).rightButton;
        followButton.setOnClickListener(this::followClicked);
        updateFollowingState();
        initGMap(map);
        initViewData();

        MixpanelEvents.sendViewedEntityProfile("Well", String.valueOf(well.getId()), well.properties("Well:"));
    }

    /**
     * Writes each field of the current well into the layout, reading its driving directions,
     * license and drilling activity, so those must be non-null. It runs from onCreate, again when
     * the API answers, and when the directions dialog closes.
     */
    private void initViewData() {
        final int drillingOpDrawable = UtilityMethods.getWellDrillingOpIcon(well);
        int simplifiedDrawable = UtilityMethods.getSimplifiedSubstanceIcon(well).regular;

        ((TextView) findViewById(R.id.well_location_zone))
            .setText(well.getDrillingOperation());
        ((TextView) findViewById(R.id.well_location_zone))
            .setCompoundDrawablesWithIntrinsicBounds(drillingOpDrawable, 0, 0, 0);

        ((TextView) findViewById(R.id.well_location_simplifield_substance))
            .setText(StringUtils.upperCase(well.getSimplifiedSubstance(), Constants.APP_LOCALE));
        ((TextView) findViewById(R.id.well_location_simplifield_substance)).setCompoundDrawablesWithIntrinsicBounds(
            simplifiedDrawable, 0, 0, 0);
        // A null or empty terminating zone hides its row; a value shows the row again, which
        // matters when a redraw follows a hidden row.
        if (well.getTerminatingZone() == null || well.getTerminatingZone().equals("")) {
            findViewById(R.id.well_equipment_info_terminating_zone).setVisibility(View.GONE);
        } else {
            findViewById(R.id.well_equipment_info_terminating_zone).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.well_equipment_info_terminating_zone)).setText(well
                .getTerminatingZone());
        }
        ((TextView) findViewById(R.id.well_location_actual_title)).setText(well
            .getWellName());
        ((TextView) findViewById(R.id.well_location_operator_name)).setText(well
            .getOperatorName());
        ((TextView) findViewById(R.id.well_location_location)).setText(well
            .getSurfaceLocation());

        Button addWellDirection = (Button) findViewById(R.id.well_location_add_direction_button);
        TextView directions = (TextView) findViewById(R.id.well_location_dircection);
        TextView directions_poster = (TextView) findViewById(R.id.well_location_direction_posted_by);

        // Editable directions hide the text and poster lines and show the add button; otherwise
        // the saved text and its creation date are shown and the button is hidden.
        if (well.getDrivingDirections().isEditable()) {
            directions.setVisibility(View.GONE);
            directions_poster.setVisibility(View.GONE);
            addWellDirection.setVisibility(View.VISIBLE);
            // The dialog gets the activity's current well. Each redraw sets a fresh listener on
            // the button, replacing the previous one.
            addWellDirection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UpdateDirectionDialog dialog = new UpdateDirectionDialog(WellProfileActivity.this, WellProfileActivity.this.well);
                    // Saved directions are put on the well by the dialog; they are shown when it closes.
                    dialog.setOnDismissListener(closed -> initViewData());
                    dialog.show();
                }
            });
        } else {
            directions.setVisibility(View.VISIBLE);
            directions_poster.setVisibility(View.VISIBLE);
            addWellDirection.setVisibility(View.GONE);
            directions.setText(well.getDrivingDirections().getText());
            try {
                // The stored timestamp is parsed with DATE_FORMAT and re-formatted in the device
                // locale's default date style, which drops the time.
                directions_poster.setText(DateFormat.getDateInstance().format(DATE_FORMAT.parse(well.getDrivingDirections().getCreatedAt())));
            } catch (ParseException e) {
                // An unparseable timestamp leaves a dash in place of the date.
                directions_poster.setText("-");
                e.printStackTrace();
            }
        }

        ((TextView) findViewById(R.id.well_equipment_board_field_centre))
            .setText(well.getBoardFieldCentre());
        ((TextView) findViewById(R.id.well_equipment_drilling_operation))
            .setText(well.getDrillingOperation());
        ((TextView) findViewById(R.id.well_equipment_well_type)).setText(well
            .getWellType());
        ((TextView) findViewById(R.id.well_equipment_mineral_rights))
            .setText(well.getMineralRights());
        ((TextView) findViewById(R.id.well_equipment_info_substance))
            .setText(well.getSubstanceAsString());
        ((TextView) findViewById(R.id.well_equipment_projected_depth))
            .setText(well.getWellLicense().getProjectedDepthInMeters());
        ((TextView) findViewById(R.id.well_equipment_ground_elevation))
            .setText(well.getWellLicense().getGroundElevation());
        ((TextView) findViewById(R.id.well_equipment_well_lahee_classification))
            .setText(well.getLaheeClassification());
        ((TextView) findViewById(R.id.well_equipment_surface_coordinates))
            .setText(well.getWellLicense().getSurfaceCoordinates());
        ((TextView) findViewById(R.id.well_equipment_well_uwi))
            .setText(well.getWellLicense().getUniqueId());
        ((TextView) findViewById(R.id.well_equipment_well_licensee))
            .setText(well.getWellLicense().getLicensee());
        ((TextView) findViewById(R.id.well_equipment_well_report_date))
            .setText(well.getWellLicense().formattedReportDate());
        ((TextView) findViewById(R.id.well_equipment_well_license_no))
            .setText(well.getLicenseNumber());

        ((TextView) findViewById(R.id.well_drilling_due_well_type_text))
            .setText(well.getDrillingActivity().getActivityType());
        ((TextView) findViewById(R.id.well_drilling_due_contractor_name_text))
            .setText(well.getDrillingActivity().getContractorName());
        ((TextView) findViewById(R.id.well_drilling_due_field_center_text))
            .setText(well.getDrillingActivity().getFieldCentre());
        ((TextView) findViewById(R.id.well_drilling_due_last_updated))
            .setText(well.getDrillingActivity().formattedCrawledDate());
        ((TextView) findViewById(R.id.well_drilling_due_report_date_text))
            .setText(well.getDrillingActivity().formattedReportDate());
        ((TextView) findViewById(R.id.well_drilling_due_licensee_text))
            .setText(well.getDrillingActivity().getLicenseeName());
        ((TextView) findViewById(R.id.well_drilling_due_rig_num_text))
            .setText(well.getDrillingActivity().getRigNumber());
        ((TextView) findViewById(R.id.well_drilling_due_license_no_text))
            .setText(well.getDrillingActivity().getLicenseNumber());
    }

    /**
     * Turns off the zoom and my-location buttons, places a marker at the well, and makes a map or
     * marker tap expand the map.
     */
    private void initGMap(GoogleMap map) {
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        final LatLng selectedPosition = new LatLng(well.getDoubleLatitude(), well.getDoubleLongitude());
        // The zoom-9 move to the same point after the marker is added overrides this one, so the
        // map opens at zoom 9.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedPosition, 3));

        final int markerId;
        // With the literal first, a null substance falls through to the default. Only exact
        // lower-case oil and gas get their own markers, so Oil or null gets the recycle marker.
        if ("oil".equals(well.getSimplifiedSubstance())) {
            markerId = R.drawable.marker_oil;
        } else if ("gas".equals(well.getSimplifiedSubstance())) {
            markerId = R.drawable.marker_gas;
        } else {
            markerId = R.drawable.marker_recycle;
        }

        final MarkerOptions marker = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(markerId))
            .position(new LatLng(well.getDoubleLatitude(), well.getDoubleLongitude()));
        marker.title(well.getSurfaceLocation());
        map.addMarker(marker);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 9));

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker clickedMarker) {
                zoomMap(selectedPosition, marker, well);
                // Returning false keeps the map's default marker handling: it centres on the
                // marker and opens its info window with the surface-location title.
                return false;
            }
        });
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng point) {
                zoomMap(selectedPosition, marker, well);
            }
        });
    }


    /*
     * Core logic to zoom the map and
     * hide other UI in the activity
     * when map is clicked or marker
     * is clicked
     */
    public void zoomMap(final LatLng selectedPosition, final MarkerOptions marker, Well well) {

        // A visible header means the map is collapsed, and only then is it expanded to zoom 13;
        // taps on an already expanded map do nothing.
        if (headerContainer.getVisibility() != View.GONE) {

            fullMapContainer.setVisibility(View.VISIBLE);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedPosition, 13));
            marker.title(well.getSurfaceLocation());
            map.addMarker(marker);

            // The map is stretched to the scroll container's saved height; before the first layout
            // that height is 0.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                fullMapContainer.getLayoutParams();
            // Changes the height to the specified *pixels*
            params.height = mapOpenHeight;

            fullMapContainer.setLayoutParams(params);
            fullMapContainer.requestLayout();

            // mapIsMinimized checks the header, so once it is hidden, followClicked collapses the
            // map instead of toggling follow.
            headerContainer.setVisibility(View.GONE);
            locationContainer.setVisibility(View.GONE);
            directionContainer.setVisibility(View.GONE);
            accordionContainer.setVisibility(View.GONE);
            // While the map is open, the button has no background and shows the follow string;
            // compressMap clears the text and restores the background.
            followButton.setBackgroundResource(0);
            followButton.setText(getResources().getString(R.string.follow));

        }


    }

    /**
     * The rig_well key must match the one onCreate reads; the well travels as a Serializable
     * extra.
     */
    public static Intent createIntent(Context context, Well well) {
        Intent i = new Intent(context, WellProfileActivity.class);
        i.putExtra("rig_well", well);
        return i;
    }

    public void updateFollowingState() {
        // The background comes from whether the global current user follows this well: the
        // unfollow drawable when followed, the follow drawable otherwise.
        isFollowed = Constants.getUser().isFollowing(well);
        if (isFollowed) {
            followButton.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.button_unfollow));
        } else {
            followButton.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.button_follow));
        }
    }

    /**
     * With the map expanded (header GONE), a tap collapses it and leaves the follow state alone;
     * with the header visible, the same tap toggles following.
     */
    public void followClicked(View v) {

        if (!mapIsMinimized()) {
            compressMap();

        } else {
            toggleFollowEntity();
        }

    }

    private void toggleFollowEntity() {
        // The limit blocks only new follows. A user at the limit who already follows this well can
        // still unfollow it; one who does not gets FollowLimitDialog and no request is sent.
        if (Constants.getUser().followingLimitReached()
            && !Constants.getUser().isFollowing(well)) {
            (new FollowLimitDialog(this)).show();
        } else {
            // On completion the dialog reloads the user and keeps the well returned by the toggle;
            // dismissing it is left to toggleFollowCompleted or followFailed.
            loading = new LoadingDialog<Well>(this) {
                @Override
                protected void onComplete(Well obj) {
                    userService.load();
                    well = obj;
                }
            };
            userService.toggle(well, loading);
        }
    }


    private boolean mapIsMinimized() {
        // Collapsed means the header is visible; GONE and INVISIBLE both count as expanded.
        return (headerContainer.getVisibility() != View.GONE) && (headerContainer.getVisibility() != View.INVISIBLE);

    }

    /**
     * Reverses zoomMap: it shows the sections again, returns the map to its first measured height,
     * clears the button text and restores the follow or unfollow background.
     */
    private void compressMap() {

        headerContainer.setVisibility(View.VISIBLE);
        locationContainer.setVisibility(View.VISIBLE);
        directionContainer.setVisibility(View.VISIBLE);
        accordionContainer.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
            fullMapContainer.getLayoutParams();
        // Changes the height to the specified *pixels*
        params.height = mapHeight;
        fullMapContainer.setLayoutParams(params);

        fullMapContainer.requestLayout();

        followButton.setText("");
        updateFollowingState();
    }

    @Subscribe
    public void toggleFollowCompleted(ToggleFollowCompleted e) {
        // Assumes a toggle created loading before this event arrived. The toast is chosen from the
        // user's state after the toggle.
        loading.dismiss();
        updateFollowingState();
        if (Constants.getUser().isFollowing(well)) {
            Toaster.showLong(this, R.string.well_follow_toast);
        } else {
            Toaster.showLong(this, R.string.well_unfollow_toast);
        }
    }

    @Subscribe
    public void followingsLoaded(UserFollowingsLoaded e) {
        updateFollowingState();
    }

    @Subscribe
    public void followFailed(UserService.CannotLoadUserEvent e) {
        // The user load in onCreate can fail before any follow tap has made a dialog, and a
        // network failure has no response, so its kind stands for the status.
        if (loading != null) loading.dismiss();
        // An HTTP 404 shows Error: 404, while a failure with no response shows the error kind,
        // such as NETWORK.
        Object errorCode = e.retrofitError.getResponse() != null ? e.retrofitError.getResponse().getStatus() : e.retrofitError.getKind();
        Toaster.showLong(this, "Error: " + errorCode
            + ". There was a problem fetching the most up to date data for this well.");
    }

    @Override
    protected void onDestroy() {
        // The bus is unregistered before the superclass destroy. Registration happens only in
        // onCreate, so the screen stays registered while it is stopped and comes back.
        eventBus.unregister(this);
        super.onDestroy();
    }
}
