/*
 * Base activity for screens with a right-side navigation drawer. It sets no content view itself,
 * so a subclass must set a layout containing action_bar_view, right_drawer and drawer_layout
 * before onStart runs. onCreate injects the event bus through RoboGuice, onResume and onPause
 * register and unregister it, and onStart builds the drawer once through initMenu. A drawer row
 * starts the matching entry of the activities array unless that is already the current screen. The
 * action bar's left button opens the drawer.
 */
package com.prilalio.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.inject.Inject;
import com.google.inject.Key;
import com.prilalio.android.R;
import com.prilalio.android.adapters.MenuItemAdapter;
import com.prilalio.android.constant.Config;
import com.prilalio.android.utils.KISSMetricsHelper;
import com.prilalio.android.view.custom.ActionBarView;
import com.squareup.otto.Bus;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.util.RoboContext;

public class MenuActivity extends FragmentActivity implements RoboContext {

    private MenuItemAdapter menuItemAdapter;
    /**
     * Order must match R.array.menu_items, since row n of the list, counted after the header,
     * opens activities[n - 1].
     */
    private static Class<?>[] activities = {
            MainScreen.class,
            FollowingsActivity.class,
            AccountActivity.class,
            FeedBackActivity.class};

    private String[] mMenuTitles;
    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;

    @Inject protected Bus eventBus;

    /**
     * Backing store for the RoboContext scoped objects, one map per activity instance.
     */
    private Map<Key<?>, Object> scopedObjectMap = new HashMap<Key<?>, Object>();

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjectMap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @Inject fields, so eventBus is set before onResume registers it.
        RoboGuice.getInjector(this).injectMembers(this);
    }

    @Override
    protected void onPause() {
        // Undoes the register done in onResume, so the next resume can register again.
        eventBus.unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppEventsLogger.activateApp(this, Config.get().getFBAdTrackId());
        eventBus.register(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Runs before super.onStart on every start; the null check inside initMenu limits the
        // setup to the first call.
        initMenu();

        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    private void initMenu() {
        ActionBarView actionBarView = (ActionBarView) findViewById(R.id.action_bar_view);

        // mDrawerList doubles as the built-once flag, so a restart does not add a second header,
        // adapter or set of listeners.
        if(mDrawerList == null) {
            mDrawerList = (ListView) findViewById(R.id.right_drawer);

            LayoutInflater inflater = getLayoutInflater();
            ViewGroup header = (ViewGroup)inflater.inflate(R.layout.menu_header, mDrawerList, false);
            // The header is added as not selectable; it takes list position 0 and shifts each menu
            // row down by one.
            mDrawerList.addHeaderView(header, null, false);

            mMenuTitles = getResources().getStringArray(R.array.menu_items);
            menuItemAdapter = new MenuItemAdapter(this, R.layout.menu_item, mMenuTitles);
            mDrawerList.setAdapter(menuItemAdapter);
            mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mDrawerLayout.closeDrawer(mDrawerList);

                    // position 0 is the header view
                    if(!MenuActivity.this.getClass().equals(activities[position - 1])) {
                        // Example: tapping the second menu row gives position 2 and opens
                        // activities[1], FollowingsActivity; if that is this screen's runtime
                        // class, the drawer just closes.
                        startActivity(new Intent(MenuActivity.this, activities[position - 1]));
                    }
                }
            });

            // Looked up after the item listener is set, which works because the listener only
            // reads it when a row is clicked.
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerLayout.bringToFront();

            actionBarView.leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.openDrawer(mDrawerList);
                    // Refreshes the rows each time the drawer is opened.
                    menuItemAdapter.notifyDataSetChanged();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides any open soft keyboard when the drawer opens.
                    imm.hideSoftInputFromWindow(mDrawerLayout.getWindowToken(), 0);
                    KISSMetricsHelper.send("Mobile Opened Menu", MenuActivity.this);
                }
            });
        }
    }
}
