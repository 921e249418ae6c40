/*
 * Profile screen for the rig passed in the intent under "rig_tag". It draws the cached copy at
 * once, fetches a fresh copy from the API and redraws with that, and loads the user so the follow
 * button can match the user's followings. A list header holds the rig and well summary, and the
 * list rows are the rig's activities. The rig field holds the copy last drawn, and the follow,
 * directions, suggest-update and well handlers act on it.
 */
package com.prilalio.android.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Key;
import com.prilalio.android.R;
import com.prilalio.android.api.PrilaLioApi;
import com.prilalio.android.api.callbacks.RequiredCallback;
import com.prilalio.android.api.model.rig.RigContainer;
import com.prilalio.android.constant.Config;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.constant.MixpanelEvents;
import com.prilalio.android.dao.Rig;
import com.prilalio.android.dao.User;
import com.prilalio.android.dao.Well;
import com.prilalio.android.dialogs.FollowLimitDialog;
import com.prilalio.android.dialogs.ReportInfoDialog;
import com.prilalio.android.dialogs.UpdateDirectionDialog;
import com.prilalio.android.events.UserFollowingsLoaded;
import com.prilalio.android.services.UserService;
import com.prilalio.android.utils.Logger;
import com.prilalio.android.utils.UtilityMethods;
import com.prilalio.android.view.WellProfileActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import components.adapters.CustomAdapter;
import components.base.ActionButton;
import components.base.LeftIconTextView;
import components.base.LoadingDialog;
import components.base.Toaster;
import components.listeners.GoBackOnClick;
import components.views.RigStatusTextView;
import components.views.ThumbnailMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import retrofit.client.Response;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

public class RigProfileActivity extends ListActivity implements RoboContext {

    @InjectView(R.id.thumb_map)
    ThumbnailMap littleMap;

    @InjectView(R.id.call_to_action)
    View callToAction;

    @InjectView(R.id.rig_title_text)
    TextView rigTitle;

    @InjectView(R.id.rig_status)
    RigStatusTextView rigStatus;

    @InjectView(R.id.rig_location_text)
    TextView rigLocation;

    @InjectView(R.id.time_since_last_update)
    TextView lastUpdateInDays;

    @InjectView(R.id.related_well_title)
    TextView wellTitle;

    @InjectView(R.id.follow)
    ActionButton follow;

    @InjectView(R.id.directions)
    ActionButton directions;

    @InjectView(R.id.well_op)
    LeftIconTextView wellOperation;

    @InjectView(R.id.well_substance)
    LeftIconTextView wellSubstance;

    @InjectView(R.id.well_term)
    LeftIconTextView wellTermination;

    @InjectView(R.id.loading_rig_activities)
    ProgressBar rigActivitiesLoading;

    @InjectView(R.id.well_arrow)
    ImageView wellArrow;


    /**
     * Set by showRig and by the fetch callback; showWell reads it, which is why showAll calls
     * showRig first.
     */
    private Rig rig;
    /**
     * Replaced on each follow tap and dismissed by followFailed when set.
     */
    private LoadingDialog<Rig> loading;

    @Inject
    PrilaLioApi prilaLioApi;
    @Inject
    Bus eventBus;

    @Inject
    UserService userService;

    private Map<Key<?>, Object> scopedObjectMap = new HashMap<Key<?>, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.two_tab_activity_layout);
        findViewById(R.id.back_navigation_button).setOnClickListener(new GoBackOnClick(this));

        // The header is added before setListAdapter below, which older Android releases require
        // for list headers.
        inflateHeader();
        Rig rig = rigFromIntent();

        // Built from the cached rig's activities; showRigActivities later clears and refills this
        // same adapter.
        CustomAdapter<Rig.RigActivity, Rig> rigActivityAdapter = new CustomAdapter<Rig.RigActivity, Rig>(this, R.layout.rig_activity_cell_layout, rig.activities, rig);
        setListAdapter(rigActivityAdapter);

        // Injection runs after setContentView and inflateHeader, so the header's views exist for
        // the InjectView lookups.
        RoboInjector injector = RoboGuice.getInjector(this);
        injector.injectMembersWithoutViews(this);
        injector.injectViewMembers(this);

        eventBus.register(this);

        // Draws the cached copy, then refreshRig redraws once the server copy arrives.
        showAll(rig);
        refreshRig(rig);
        // userAndFollowingsLoaded redraws the follow state from the loaded user.
        userService.load();
        setupCallToAction(rig);

        Rig cachedRig = (Rig)getIntent().getSerializableExtra("rig_tag");
        // The event uses the intent's copy, not the fetched one.
        MixpanelEvents.sendViewedEntityProfile("Rig", String.valueOf(cachedRig.getId()), cachedRig.properties("Rig:"));
    }

    private Rig rigFromIntent(){
        return (Rig) getIntent().getSerializableExtra("rig_tag");
    }

    public static Intent createIntent(Context context, Rig rig){
        Intent i = new Intent(context, RigProfileActivity.class);
        i.putExtra("rig_tag", rig);
        return i;
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjectMap;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs on each content change, so view fields are looked up again in the new content.
        RoboGuice.getInjector(this).injectViewMembers(this);
    }

    private void setupCallToAction(Rig rig){
        if(isInLayout()) {
            // For example, a rig last updated 3 days ago reads "3 days".
            lastUpdateInDays.setText(String.format("%d days", rig.lastUpdateInDays()));
            // The prompt to suggest an update is shown only for outdated rigs.
            callToAction.setVisibility(rig.isOutdated() ? View.VISIBLE : View.GONE);
        }
    }

    private void showAll(Rig rig){
        showRig(rig);
        showRigActivities(rig.activities);
        showWell(rig.well);
        setupCallToAction(rig);
    }

    public void showRig(Rig rig){
        // Skipped for a null rig, e.g. a followings event before any rig is stored, and while the
        // header views are not ready.
        if(rig != null && isInLayout()) {
            User user = Constants.getUser();
            this.rig = rig;
            rigTitle.setText(rig.title());
            rigStatus.set(rig.status);
            rigLocation.setText(rig.location);
            mapThumbnail(rig);
            // The follow button's active state mirrors whether the current user already follows
            // this rig.
            follow.activate(user.isFollowing(rig));
        }
    }

    private void mapThumbnail(final Rig rig) {
        // A null or blank thumb path skips the map; otherwise the relative path is appended to the
        // configured host URL.
        if (!StringUtils.isBlank(rig.thumb())) {
            final String thumbUrl = Config.get().getHOST_URL() + rig.thumb();
            Logger.info("Loading rig thumbnail map", thumbUrl);
            littleMap.load(thumbUrl, rig.location());
        }
    }

    private boolean isInLayout(){
        // wellTitle serves as the marker that the header views are injected and visible; it is
        // null before injection.
        return wellTitle != null && wellTitle.getVisibility() == View.VISIBLE;
    }

    private void showWell(Well well){
        if(isInLayout()) {
            // Well details show only while the rig is drilling and has a well; otherwise the "Not
            // on a well site" text replaces them.
            if (well != null && rig.isDrilling()) {
                wellTitle.setText(well.title());
                // An earlier copy of the rig off a well site may have hidden these.
                for (View v : new View[]{wellOperation, wellSubstance, wellTermination, wellArrow}) v.setVisibility(View.VISIBLE);
                wellOperation.set(well.getDrillingOperation(), UtilityMethods.getWellDrillingOpIcon(well));
                wellSubstance.set(well.getSimplifiedSubstance(), UtilityMethods.getSimplifiedSubstanceIcon(well).small);
                wellTermination.set(well.getTerminatingZone(), R.drawable.ic_layers);
            } else {
                wellTitle.setText("Not on a well site");
                hide(wellOperation, wellSubstance, wellTermination, wellArrow);
            }
        }
    }

    private void enableActionButtons(){
        // Only the fetch callback calls this, so directions is enabled once the server copy is in.
        if(isInLayout() && directions != null){
            directions.setEnabled(true);
        }
    }

    private void hide(View ...views) {
        for(View v: views){
            v.setVisibility(View.GONE);
        }
    }

    private void inflateHeader() {
        ListView list = getListView();
        View header = getLayoutInflater().inflate(R.layout.search_rig_header_layout, list, false);
        list.addHeaderView(header);
    }

    private CustomAdapter adapter(){
        // Raw cast of the adapter set in onCreate.
        return (CustomAdapter)getListAdapter();
    }

    private void refreshRig(Rig rig) {
        // Only success is overridden here; failures go to RequiredCallback, which receives this
        // activity.
        RequiredCallback<RigContainer> callback = new RequiredCallback<RigContainer>(this){
            @Override
            public void success(RigContainer container, Response response) {
                RigProfileActivity.this.rig = container.rig;
                showAll(container.rig);
                enableActionButtons();
            }
        };

        // The rig's href is used when present, and its id otherwise.
        if(rig.href != null){
            prilaLioApi.rigs.get(rig.href, callback);
        } else {
            prilaLioApi.rigs.get(rig.id, callback);
        }
    }

    private void showRigActivities(List<Rig.RigActivity> activities){
        if (activities != null && isInLayout()) {
            rigActivitiesLoading.setVisibility(View.GONE);
            CustomAdapter adapter = adapter();
            // Clear then addAll replaces the rows instead of appending to them.
            adapter.clear();
            adapter.addAll(activities);
            adapter.notifyDataSetChanged();
            // An empty activity list keeps the spinner visible instead of showing an empty list.
            if(activities.isEmpty()){
                rigActivitiesLoading.setVisibility(View.VISIBLE);
            }
        }
    }

    public void followClicked(View v) {
        // Completion redraws the header with the rig the follow or unfollow returns.
        loading = new LoadingDialog<Rig>(this) {
            @Override
            protected void onComplete(Rig obj) {
                showRig(obj);
            }
        };
        // Three cases: a followed rig is unfollowed; at the follow limit a dialog explains and the
        // unused loading dialog is dismissed; otherwise the rig is followed.
        if(Constants.getUser().isFollowing(rig)) {
            Toaster.showLong(this, R.string.unfollowing_rig);
            userService.unfollow(rig, loading);
        } else if (Constants.getUser().followingLimitReached()) {
            new FollowLimitDialog(this).show();
            loading.dismiss();
        } else {
            Toaster.showLong(this, R.string.following_rig);
            userService.follow(rig, loading);
        }
    }

    public void directionsClicked(View v) {
        // Uses the stored rig, so the dialog gets the well of the copy last drawn.
        if(rig.well != null){
            new UpdateDirectionDialog(this, this.rig.well).show();
        } else {
            Toaster.showLong(this, "No well found");
        }
    }

    public void suggestUpdateClicked(View v) {
        ReportInfoDialog.createAndShowDialog(this, rig);
    }

    public void wellClicked(View v) {
        if (rig.well != null) {
            Intent intent = WellProfileActivity.createIntent(this, rig.getWell());
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // eventBus is still null if onDestroy runs before injection in onCreate.
        if(eventBus != null) {
            eventBus.unregister(this);
        }
        // Releases the injector RoboGuice holds for this activity.
        RoboGuice.destroyInjector(this);
        super.onDestroy();
    }

    @Subscribe
    public void userAndFollowingsLoaded(UserFollowingsLoaded userFollowingsLoaded) {
        // Redraws with the stored rig so the follow button reflects the newly loaded followings.
        showRig(rig);
    }

    @Subscribe
    public void followFailed(UserService.CannotLoadUserEvent event) {
        // The user load in onCreate can fail before any follow tap has made a dialog.
        if (loading != null) loading.dismiss();
        // The toast names the Retrofit error kind, e.g. "Error: NETWORK."
        String type = event.retrofitError.getKind().toString();
        Toaster.showLong(this, "Error: " + type + ". There was a problem fetching the most up to date data for this rig.");
    }
}
