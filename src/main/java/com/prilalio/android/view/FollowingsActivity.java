/*
 * Shows the entities the current user follows, with the rigs listed first and then the wells, and
 * opens a profile when one is tapped. Each onResume clears the list, shows a spinner and asks
 * UserService to load the user. The list is refilled only when a UserFollowingsLoaded event
 * reaches userLoadedEvent. That handler reads the followings from the user held in Constants, not
 * from the event. If the load fails, a CannotLoadUserEvent hides the spinner and shows a toast.
 */
package com.prilalio.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.prilalio.android.R;
import com.prilalio.android.activities.RigProfileActivity;
import com.prilalio.android.adapters.FollowingItemsAdapter;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.dao.Rig;
import com.prilalio.android.dao.Well;
import com.prilalio.android.events.UserFollowingsLoaded;
import com.prilalio.android.services.UserService;
import com.prilalio.android.utils.KISSMetricsHelper;
import com.squareup.otto.Subscribe;

import components.base.Toaster;

import java.util.Set;

import roboguice.RoboGuice;

public class FollowingsActivity extends MenuActivity {
	@Inject UserService userService;

	private ListView followingsList;
	private FollowingItemsAdapter adapter;
	private TextView leftFollowing;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RoboGuice.getInjector(this).injectViewMembers(this);
        setContentView(R.layout.activity_followings);
        
        leftFollowing = (TextView) findViewById(R.id.left_following);
        
        followingsList = (ListView) findViewById(R.id.follow_items_listview);
        adapter = new FollowingItemsAdapter(this);
        followingsList.setAdapter(adapter);
        
        // Clicks go by the type of the adapter item: a Rig opens RigProfileActivity, a Well opens
        // WellProfileActivity, and any other item starts nothing.
        followingsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, 
					int position, long id) {
				Object o = adapter.getAdapter().getItem(position);
				if(o instanceof Rig)
					startActivity(RigProfileActivity.createIntent(FollowingsActivity.this, (Rig)o));
				else if(o instanceof Well)
					startActivity(WellProfileActivity.createIntent(FollowingsActivity.this, (Well)o));
			}
        	
        });
        
        KISSMetricsHelper.send("Mobile Viewed Following Page", this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		userService.loadRequired(this);
		showProgressIndicator();
		// The list is emptied while the request runs, so entries from an earlier visit do not stay
		// on screen.
		adapter.removeAll();
	}
	
	
	private void addViewElements(Set list, String name){
		// An empty set adds neither a header nor rows, so a category the user does not follow is
		// left out entirely.
		if(list.size() > 0){
			adapter.addSectionHeaderItem(name);
			adapter.addAll(list);
		}
	}
	
	
	@Subscribe
	public void userLoadedEvent(UserFollowingsLoaded event){
		// Both sets are read from the shared user in Constants, which the load is expected to have
		// refreshed before this event arrives.
		Set<Rig> rigs = Constants.getUser().getRigsFollowing();
		Set<Well> wells = Constants.getUser().getWellsFollowing();
		
		long total = rigs.size() + wells.size();
		// A user following nothing is sent to FollowGuideActivity, and this screen is closed.
		if(total == 0){
			startActivity(new Intent(this, FollowGuideActivity.class));
			this.finish();
		}
		
		// The text shows how many follows remain out of 5; for example, 3 rigs and 1 well give a
		// total of 4, which shows 1.
		leftFollowing.setText( 
				String.format(getResources().getString(R.string.left_following), 
						(5L - total)));
		
		// The list is cleared again before it is refilled, so a repeated event does not add the
		// same rows twice.
		adapter.removeAll();
		addViewElements(rigs, "Rigs");
		addViewElements(wells, "Wells");
		adapter.notifyDataSetChanged();
		
		hideProgressIndicator();
	}
	
	
	@Subscribe
	public void loadFollowsFailed(final UserService.CannotLoadUserEvent event){
		hideProgressIndicator();
		Toaster.showLong(this, "There was a problem fetching your followed entities, please try again later.");
	}
	
	
	private void showProgressIndicator(){
		findViewById(R.id.progressIndication).setVisibility(View.VISIBLE);
	}
	
	private void hideProgressIndicator(){
		findViewById(R.id.progressIndication).setVisibility(View.GONE);
	}
}
