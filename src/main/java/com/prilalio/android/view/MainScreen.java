/*
 * Shows drilling rigs on a map with a sliding list beneath it, and opens a rig's profile from
 * either. The map is fetched from its fragment on every resume, retried until it exists, and only
 * then are listeners, the list and the location client set up. Rigs are fetched for the visible
 * bounds on the first map load, on refresh taps, or when the camera stops after a coordinate
 * search. Results land in allRigs and are filtered into rigsInView, which backs both the markers
 * (tracked in rigMarkers) and the list. The refresh icon's rotation doubles as the in-flight flag
 * that decides whether camera moves offer the refresh prompt.
 */
package com.prilalio.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.inject.Inject;
import com.prilalio.android.R;
import com.prilalio.android.activities.InitialSearchActivity;
import com.prilalio.android.activities.RigProfileActivity;
import com.prilalio.android.adapters.RigMapInfoWindowAdapter;
import com.prilalio.android.adapters.RigsMapListItemAdapter;
import com.prilalio.android.api.PrilaLioApi;
import com.prilalio.android.api.model.rig.RigContainer;
import com.prilalio.android.client.IWebServiceClientFactory;
import com.prilalio.android.client.impl.WebServiceClientFactory;
import com.prilalio.android.constant.Config;
import com.prilalio.android.constant.MixpanelEvents;
import com.prilalio.android.dao.Filter;
import com.prilalio.android.dao.Rig;
import com.prilalio.android.dialogs.RigFilterDialog;
import com.prilalio.android.dialogs.SearchRigBaseDialog;
import com.prilalio.android.dialogs.SearchRigDialog;
import com.prilalio.android.events.LocationReturned;
import com.prilalio.android.services.CoordinateService;
import com.prilalio.android.services.LocationService;
import com.prilalio.android.utils.Logger;
import com.prilalio.android.utils.MixpanelHelper;
import com.prilalio.android.utils.ResizeAnimation;
import com.prilalio.android.utils.UtilityMethods;
import com.prilalio.android.view.custom.ActionBarView;
import com.squareup.otto.Subscribe;

import components.base.Toaster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.RoboGuice;

/**
 * Receives web-service results through Handler.Callback and Play services connection events for
 * the LocationClient, which is built with this activity as context and as both listeners.
 */
public class MainScreen extends MenuActivity implements Handler.Callback, GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {

    /**
     * Fallback camera target, used by cameraUpdate when the location client has no last known
     * location.
     */
    public static final LatLng CALGARY = new LatLng(51.0453246,-114.05810120000001);
	/**
	 * Stays null until initGMap gets it from the fragment; every listener that touches it is
	 * registered only after it is non-null.
	 */
	GoogleMap map;
    LocationClient locationClient;

    RelativeLayout mapPageContainer;
    RelativeLayout filterButton;
    RelativeLayout goToCoordinatesButton;
    Button refreshButton;
    Button greenPromptToRefreshButton;
    ImageView refreshIcon;
    Animation rotateAnimation;

    /**
     * Kept so both the search callback and handleMessage can dismiss it; a new dialog replaces it
     * on each search tap.
     */
    SearchRigDialog goToCoordinatesDialog;

    @Inject
    LocationService locationService;
    @Inject CoordinateService coordinateService;
    ResizeAnimation hideRigList;
    ResizeAnimation showRigList;
    RigsMapListItemAdapter rigsMapListItemAdapter;
    ToggleButton toggleRigMoreInfo;
    ListView rigsList;
    /**
     * Built with this activity as callback, so messages posted to it reach handleMessage.
     */
    Handler handler;

    /**
     * Both heights are set in the first global layout pass, because the container has no measured
     * size before then; they stay zero until that pass.
     */
    int rigListOpenHeight;
    int rigListHeaderHeight;

    /**
     * Ensures only the first onMapLoaded triggers a fetch; showGreenPromptToRefreshButton also
     * checks it, so no prompt appears before the map has loaded.
     */
    boolean isMapLoaded = false;
    /**
     * Rebuilt on every updateRigMarkers; the info window adapter and the info window click
     * listener use it to turn a tapped marker back into its rig.
     */
    public final Map<Marker, Rig> rigMarkers = new HashMap<>();
    /**
     * Filled in place on each successful fetch, so filterRigs always reads the latest results from
     * the same instance.
     */
    final List<Rig> allRigs = new ArrayList<>();
    /**
     * The adapter holds this exact list, so it is cleared and refilled in place and the adapter is
     * then notified, never reassigned.
     */
    final List<Rig> rigsInView =  new ArrayList<>();
    /**
     * Shared with RigFilterDialog, which edits it; the dialog callbacks then rerun the filter
     * against it.
     */
    final Filter rigsFilter = new Filter();

    /**
     * Tracks the camera's last zoom; starts at 9 and is used for the fallback camera position.
     */
    float mZoom = 9;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Config.strictMode();
        // Injection must come before anything reads locationService or coordinateService, which
        // includes onDestroy and initGMap.
        RoboGuice.getInjector(this).injectMembers(this);
		setContentView(R.layout.activity_map);
        // Only creates a handler when none exists yet.
        if (handler == null) {
            handler = new Handler(this);
        }

        refreshButton = (Button) findViewById(R.id.rig_map_refresh_button);
        refreshIcon = (ImageView) findViewById(R.id.rig_map_refresh_icon);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);

        greenPromptToRefreshButton = (Button) findViewById(R.id.rig_map_prompt_to_refresh_button);

		goToCoordinatesButton = (RelativeLayout) findViewById(R.id.rig_map_search);
		filterButton = (RelativeLayout) findViewById(R.id.rig_map_filter);

        ActionBarView actionBarView = (ActionBarView) findViewById(R.id.ab_quick_search);
        actionBarView.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= InitialSearchActivity.createIntent(MainScreen.this);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });

        // Connection is deferred until initGMap, so onConnected can move the camera only once the
        // map is available.
        locationClient = new LocationClient(this, this, this);
        MixpanelEvents.sendViewedMap();
	}

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        initGMap();
    }

    @Override
    protected void onDestroy() {
        // Clearing the stored camera means a stored view is kept only while this activity lives; a
        // new activity starts from the device location.
        locationService.clearLastMapPosition();
        locationClient.disconnect();
        MixpanelHelper.getInstance().flush();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(R.string.dialog_message_exit_title)
              .setMessage(R.string.exit_application_question)
              .setPositiveButton(R.string.action_done, new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      MainScreen.this.finish();    
                  }

              })
              .setNegativeButton(R.string.cancel, null)
              .show();
    }

    /**
     * Needs map to be non-null because it registers a map click listener, which is why initGMap
     * calls it only in its map-ready branch.
     */
    private void initMoreInfoSection() {
        mapPageContainer = (RelativeLayout) findViewById(R.id.rig_map_container);
        final LinearLayout rigsListContainer = (LinearLayout) findViewById(R.id.rig_list_and_collapse_container);
        rigsList = (ListView) findViewById(R.id.rig_list);
        toggleRigMoreInfo = (ToggleButton) findViewById(R.id.rig_map_show_more_results);

        rigsMapListItemAdapter = new RigsMapListItemAdapter(this, R.layout.list_item_rig_map, rigsInView);
        rigsList.setAdapter(rigsMapListItemAdapter);

        // The animations depend on measured sizes, so they are built on the first layout pass and
        // the listener then removes itself, which builds them once per call.
        ViewTreeObserver vto = mapPageContainer.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // For example, a measured container height of 1200 px gives an open list
                    // height of 600 px, half the map page.
                    rigListOpenHeight = (mapPageContainer.getMeasuredHeight() / 2);
                    rigListHeaderHeight = UtilityMethods.getListPreferredItemHeight(MainScreen.this);

                    showRigList = new ResizeAnimation(rigsListContainer, rigListOpenHeight);
                    showRigList.setInterpolator(new AccelerateInterpolator(2.0f));
                    showRigList.setDuration(300);

                    hideRigList = new ResizeAnimation(rigsListContainer, rigListHeaderHeight, rigListOpenHeight);
                    hideRigList.setDuration(300);
                    hideRigList.setInterpolator(new AccelerateInterpolator(2.0f));

                    mapPageContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }

        toggleRigMoreInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Opening with no rigs shows a toast and unchecks the toggle; that uncheck calls
                // this listener again with isChecked false, which starts the hide animation.
                if (isChecked && rigsInView.size() == 0) {
                    Toaster.showLong(MainScreen.this, "No Rigs in this area. Try a less specific search");
                    toggleRigMoreInfo.setChecked(false);

                } else {
                    rigsListContainer.startAnimation(isChecked ? showRigList : hideRigList);
                }
            }
        });

        // Tapping the map collapses an open list by unchecking the toggle, which runs the hide
        // animation through the toggle listener.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                if (toggleRigMoreInfo.isChecked()) {
                    toggleRigMoreInfo.setChecked(false);
                }
            }
        });

        rigsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from the adapter backed by rigsInView, so the cast to Rig holds.
                final Rig rig = (Rig) parent.getItemAtPosition(position);

                Intent intent = RigProfileActivity.createIntent(MainScreen.this, rig);
                startActivity(intent);
            }
        });
    }

    private void initGMap() {
        Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.map);
        // If the fragment is missing or is not a map fragment, map keeps its previous value, which
        // may be null.
        if (mapFragment != null && mapFragment instanceof SupportMapFragment) {
            map = ((SupportMapFragment) mapFragment).getMap();
        }

        // Retries every 250 ms on a main-thread Handler, with no limit, logging each retry to
        // Crashlytics until getMap returns a map.
        if (map == null) {
            // Map not available yet; retry shortly
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Crashlytics.log("Map was not initialized, delayed initialization will be called");
                    initGMap();
                }
            }, 250);

        } else {

            // Restores the camera saved by the camera change listener earlier in this activity's
            // life, for example after returning from a rig profile.
            if (locationService.hasLastMapPosition()) {
                final CameraPosition lastCameraPosition = locationService.getLastMapPosition();
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(lastCameraPosition.target, lastCameraPosition.zoom));
            }

            map.setInfoWindowAdapter(new RigMapInfoWindowAdapter(this, rigMarkers));
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Markers are created only in updateRigMarkers, which fills rigMarkers at the
                    // same time.
                    final Rig rig = rigMarkers.get(marker);
                    Intent intent = RigProfileActivity.createIntent(MainScreen.this, rig);
                    startActivity(intent);
                }
            });

            // Each camera move is stored so the view comes back on resume. The refresh prompt is
            // offered only when no fetch is animating; the fetch that a search starts when its
            // camera move ends hides it again.
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition p) {
                    mZoom = p.zoom;
                    locationService.storeLastMapPosition(p);

                    if (refreshAnimationHasEnded()) {
                        showGreenPromptToRefreshButton();
                    }
                }

            });

            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    Logger.info("MAP loaded event fired");
                    // A later onMapLoaded, such as after another resume, does not fetch again,
                    // because the flag stays true for the rest of the activity's life.
                    if (!isMapLoaded) {
                        getRigsOnMap();
                    }
                    isMapLoaded = true;
                }
            });

            // Both refresh buttons run the same fetch for the current visible area and send the
            // same analytics event.
            refreshButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   getRigsOnMap();
                   MixpanelEvents.sendRefreshedMap();
               }
            });

            greenPromptToRefreshButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   getRigsOnMap();
                   MixpanelEvents.sendRefreshedMap();
               }
            });

            map.setMyLocationEnabled(true);

            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onFilterChange refreshes only the list and flashes a count; onFinish
                    // rebuilds the markers. For example, with 20 rigs of which 15 pass, the flash
                    // reads "5 out of 20 rigs filtered out".
                    RigFilterDialog dialog = new RigFilterDialog(MainScreen.this, rigsFilter, new RigFilterDialog.OnFiltering() {
                        @Override
                        public void onFinish(Filter filter) {
                            updateRigMarkers();
                            MixpanelEvents.sendUpdatedFilters();
                        }

                        @Override
                        public void onFilterChange(Filter filter) {
                            applyFilter();
                            Toaster.flash(MainScreen.this, (allRigs.size() - rigsInView.size()) + " out of " + allRigs.size() + " rigs filtered out");
                        }
                    });

                    // Copies the dialog's window attributes, then sets both dimensions to wrap
                    // content so the dialog sizes to its contents.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.getWindow().setAttributes(lp);
                    dialog.show();
                }
            });

            goToCoordinatesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed right after the translation request is made, without
                    // waiting for its result.
                    goToCoordinatesDialog = new SearchRigDialog(MainScreen.this, true, new SearchRigBaseDialog.OnSimpleFinished() {
                        @Override
                        public void onSimpleFinish(String address, int coordTypeIndicator) {
                            coordinateService.translateAddressToCoordinates(address, coordTypeIndicator);
                            if (goToCoordinatesDialog != null) { goToCoordinatesDialog.dismiss(); }
                        }
                    });
                    goToCoordinatesDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    goToCoordinatesDialog.show();
                }
            });

            // Must follow map assignment, because it registers a map click listener.
            initMoreInfoSection();

            // Connecting here, after the map is ready, lets onConnected move the camera safely; it
            // is skipped when a previous resume already connected.
            if(!locationClient.isConnected()) {
                locationClient.connect();
            }
        }
    }

    /**
     * The spinner starts, and the refresh prompt is hidden, before the request; it keeps spinning
     * until renderRigs or the failure callback stops it.
     */
    private void getRigsOnMap() {
        startRefreshAnimation();

        VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
        LatLng northeast = visibleRegion.latLngBounds.northeast;
        LatLng southwest = visibleRegion.latLngBounds.southwest;

        loadRigs(northeast, southwest);
    }

    private void loadRigs(LatLng northeast, LatLng southwest) {
        // The API takes the southwest corner first, then the northeast corner, of the visible
        // bounding box.
        new PrilaLioApi().rigs.onMap(
                southwest.latitude, southwest.longitude,
                northeast.latitude, northeast.longitude, new retrofit.Callback<RigContainer.Rigs>() {
                    @Override
                    public void success(RigContainer.Rigs rigContainer, Response response) {
                        // Replaces the contents while keeping the list instance, then rebuilds
                        // markers and list.
                        allRigs.clear();
                        allRigs.addAll(rigContainer.rigs);
                        renderRigs();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the spinner stops, but the previous rigs, markers and list
                        // stay as they were.
                        stopRefreshAnimation();
                        Toaster.showLong(MainScreen.this, "There was a problem loading the rig map. Please try again later.");
                    }
                });
    }

    private void applyFilter() {
        rigsInView.clear();
        // Copies the filtered view straight away, so later changes to allRigs do not leak into the
        // displayed list.
        rigsInView.addAll(filterRigs(allRigs)); // Update rigs in view or list to display
        rigsMapListItemAdapter.notifyDataSetChanged();
    }

    /**
     * Runs in two passes. The first marks each rig for hiding by the first rule it trips, and the
     * second returns Guava's filtered view of allRigs without the marked rigs. A status flag set
     * to false hides rigs that have that status. A non-empty contractor or operator set keeps only
     * rigs whose contractor display name or operator name is in it.
     */
    private Collection<Rig> filterRigs(List<Rig> allRigs) {
        final List<Rig> toHide = new ArrayList<>();

        for (Rig rig: allRigs) {
            // For example, with isDown() false on the filter and a rig that is down, match(false,
            // true) is true and the rig is hidden; with isDown() true the rule is skipped and the
            // next one is checked.
            if (match(rigsFilter.isDown(), rig.isDown())) {
                    toHide.add(rig);
            } else if (match(rigsFilter.isDrilling(), rig.isDrilling())) {
                toHide.add(rig);
            } else if (match(rigsFilter.isMoving(), rig.isMoving())) {
                toHide.add(rig);
            } else if (match(rigsFilter.isHorizontal(), rig.isHorizontal())) {
                toHide.add(rig);
            } else if (match(rigsFilter.isVertical(), rig.isVertical())) {
                toHide.add(rig);
            } else if (match(rigsFilter.isSlant(), rig.isSlant())) {
                toHide.add(rig);
            } else if (!rigsFilter.getContractors().isEmpty() && !rigsFilter.getContractors().contains(rig.getContractorDisplayName())) {
                toHide.add(rig);
            } else if (!rigsFilter.getOperators().isEmpty() && !rigsFilter.getOperators().contains(rig.operatorName)) {
                toHide.add(rig);
            }
        }

        final Predicate<Rig> shownByFilters = new Predicate<Rig>() {
            @Override
            public boolean apply(Rig o) {
                // Uses Rig's equals through List.contains, so a rig is shown unless an equal rig
                // was marked.
                return !toHide.contains(o);
            }
        };

        return Collections2.filter(allRigs, shownByFilters);
    }

    /**
     * True only when the filter has this status turned off and the rig has it, meaning the rig
     * should be hidden.
     */
    private boolean match(boolean filter, boolean rigStatus) {
        return !filter && rigStatus;
    }

    private void updateRigMarkers() {
        // GoogleMap.clear removes every marker, so rigMarkers is cleared with it to keep the
        // lookup matching what is drawn.
        map.clear();
        rigMarkers.clear();
        applyFilter(); //Filter all available Rigs. The filtered rigs in view are the ones plotted to map/listed.

        for (Rig rig: rigsInView) {
            // Each marker's icon comes from the rig's substance, its title from the contractor
            // display name and its snippet from the rig number.
            int markerDrawableId = rig.substanceMarker();
            Marker marker = map.addMarker(
                    new MarkerOptions()
                            .title(rig.getContractorDisplayName())
                            .snippet(rig.getRigNumber())
                            .icon(BitmapDescriptorFactory.fromResource(markerDrawableId))
                            .position(new LatLng(rig.getDoubleLatitude(), rig.getDoubleLongitude())));

            rigMarkers.put(marker, rig);
        }

        rigsMapListItemAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // For OK responses, arg1 chooses the action: 41001 rerenders the rigs, and 41003 reads a
        // center point from the data bundle and flies there. Any non-OK code shows an error toast
        // and stops the spinner. The search dialog is dismissed in every case.
        if (msg.what == IWebServiceClientFactory.Response.RESPONSE_OK.getCode()) {

            if (msg.arg1 == 41001) {
                renderRigs();

            } else if (msg.arg1 == 41003) {
                // Bundle.getDouble returns 0.0 for a missing key, so a message without these keys
                // would center the camera at 0,0.
                double latitude = msg.getData().getDouble("center_latitude");
                double longitude = msg.getData().getDouble("center_longitude");
                LatLng centerLocation = new LatLng(latitude, longitude);
                goToCoordinate(centerLocation);
            }

        } else {
            String errorMessage = getErrorMessageFromMessage(msg);
            Toaster.showLong(this, errorMessage);
            stopRefreshAnimation();
        }

        if (goToCoordinatesDialog != null) {
            goToCoordinatesDialog.dismiss();
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Subscribe
    public void locationReturned(LocationReturned locationReturned) {
        // Otto subscriber: centers the camera on the returned location, and goToCoordinate then
        // fetches rigs there.
        goToCoordinate(locationReturned.location.getCenterCoordinate());
    }

    @Subscribe
    public void cannotTranslateAddress(CoordinateService.CannotTranslateAddress cannotTranslateAddress) {
        // A Retrofit error with no HTTP response, such as a network failure, keeps the generic
        // message; otherwise the status code picks the text.
        Response response = cannotTranslateAddress.retrofitError.getResponse();
        String errorMessage = genericErrorMessage();
        if (response != null) {
            errorMessage = getErrorMessageForCode(response.getStatus());
        }
        Toaster.showLong(this, errorMessage);
    }

    private String getErrorMessageForCode(int code) {
        // Compares the HTTP status with the web-service factory's response codes; any code that
        // matches none of the three gets the generic message.
        return (code == IWebServiceClientFactory.Response.NOT_CONNECTED.getCode()) ? "Unable to establish a connection. Please check your internet settings." :
               (code == IWebServiceClientFactory.Response.UNPROCESSABLE.getCode()) ? "The location you provided was not found. Please check the format of your input, it does not follow the format expected." :
               (code == IWebServiceClientFactory.Response.NOT_FOUND.getCode()) ? "The location you provided was not found." :
               genericErrorMessage();
    }

    private String getErrorMessageFromMessage(final Message msg) {
        // For a connection failure the text is fixed; for unprocessable, unauthorized, unknown and
        // not-found codes the server's text under the "message" key is shown; anything else gets
        // the generic message.
        return (msg.what == IWebServiceClientFactory.Response.NOT_CONNECTED.getCode()) ? "Unable to establish a connection. Please check your internet settings." :
               (msg.what == IWebServiceClientFactory.Response.UNPROCESSABLE.getCode()) ? msg.getData().getCharSequence("message").toString() :
               (msg.what == IWebServiceClientFactory.Response.RESPONSE_UNAUTHORIZED.getCode()) ||
               (msg.what == IWebServiceClientFactory.Response.UNKNOWN.getCode()) ||
               (msg.what == IWebServiceClientFactory.Response.NOT_FOUND.getCode()) ? msg.getData().getCharSequence("message").toString() :
               genericErrorMessage();
    }

    private String genericErrorMessage() {
        return "We could not process your request at this moment. Please try again later.";
    }

    /**
     * Zooms to level 10 around the point and, once the camera stops there, starts a fetch for the
     * visible area.
     */
    private void goToCoordinate(LatLng centerLocation) {
        // Both finish and cancel fetch, so a camera animation cut short, for example by a user
        // gesture, still loads rigs for wherever the camera stopped; that fetch hides the prompt
        // shown during the move.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLocation, 10), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                getRigsOnMap();
            }

            @Override
            public void onCancel() {
                getRigsOnMap();
            }
        });
    }

    private void renderRigs() {
        // Markers are rebuilt first, then the factory's clients are released, then the spinner is
        // stopped, which lets the next camera move offer the refresh prompt.
        updateRigMarkers();
        WebServiceClientFactory.getInstance().nullAllClients();
        stopRefreshAnimation();
    }

    private void startRefreshAnimation() {
        // The running rotation marks a fetch in flight; refreshAnimationHasEnded reads this to
        // suppress the prompt during a fetch.
        refreshIcon.startAnimation(rotateAnimation);
        hideGreenPromptToRefreshButton();
    }

    private void stopRefreshAnimation() {
        refreshIcon.clearAnimation();
    }

    private boolean refreshAnimationHasEnded() {
        // True when clearAnimation has removed the animation or it has run to completion.
        return (refreshIcon.getAnimation() == null) || (refreshIcon.getAnimation().hasEnded());
    }

    private void showGreenPromptToRefreshButton() {
        // The visibility check keeps the pulse from restarting on every camera change event during
        // a drag.
        if (greenPromptToRefreshButton.getVisibility() == View.GONE && isMapLoaded) {
            greenPromptToRefreshButton.setVisibility(View.VISIBLE);
            greenPromptToRefreshButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pulse));
        }
    }

    private void hideGreenPromptToRefreshButton() { greenPromptToRefreshButton.setVisibility(View.GONE); }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // When Play services offers a resolution, it is launched for a result with request code
        // 9000, and a send failure is only printed; otherwise the error code is shown in a short
        // toast.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this,
                    "Failed to connect to Google Play services, error: "
                            + connectionResult.getErrorCode(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.info("LOCATION", "Connected");
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Both the GPS and the network provider must be enabled; if either is off, the user is
        // asked to turn location services on.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            handleLocationAvailable();
        } else {
            handleNoLocationAvailable();
        }
    }

    private void handleNoLocationAvailable() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Location Services Not Active");
        builder.setMessage("Please enable Location Services and GPS");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Show location settings when the user acknowledges the alert dialog
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                MainScreen.this.startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        Dialog alertDialog = builder.create();
        // The dialog cannot be closed by touching outside it; OK opens the system location
        // settings, and Cancel only closes it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void handleLocationAvailable() {
        // Leaves a restored camera position alone, so the device location is used only when
        // nothing was saved.
        if (!locationService.hasLastMapPosition()) {
            map.moveCamera(cameraUpdate());
        }
    }

    private CameraUpdate cameraUpdate() {
        // getLastLocation can return null, in which case the camera falls back to CALGARY at the
        // current mZoom (9 until the camera has moved); a known location uses zoom 10.
        Location currentLocation = locationClient.getLastLocation();
        return currentLocation != null ? CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 10) :
                           CameraUpdateFactory.newLatLngZoom(CALGARY, mZoom);
    }

    @Override
    public void onDisconnected() {
        Logger.info("LOCATION", "Disconnected");
    }
}
