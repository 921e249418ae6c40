/*
 * Supplies map info-window content for rig markers. It looks up the Rig for the tapped marker in a
 * Marker-to-Rig map that the caller fills. It then shows the contractor name, the rig number and
 * the drilling-op icon in a newly inflated layout. Because getInfoWindow returns null, the map
 * keeps its default window frame and places these contents inside it.
 */
package com.prilalio.android.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.prilalio.android.R;
import com.prilalio.android.dao.Rig;
import com.prilalio.android.utils.UtilityMethods;

import java.util.Map;

public class RigMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private Activity ownerActivity;
    /**
     * Every marker that can open an info window must be a key here, since getInfoContents uses the
     * looked-up Rig without a null check.
     */
    private Map<Marker, Rig> marketRigs;

    public RigMapInfoWindowAdapter(Activity owner, Map<Marker, Rig> marketRigs) {
        this.ownerActivity = owner;
        this.marketRigs = marketRigs;
    }

    @Override
    public View getInfoContents(Marker marker) {
        Rig rig = marketRigs.get(marker);
        // A new view is inflated on each call, with no parent, because the map renders the
        // returned view itself.
        View myContentsView = ownerActivity.getLayoutInflater().inflate(R.layout.rig_info_window, null);
        TextView rigNameText = (TextView) myContentsView.findViewById(R.id.rig_name);
        TextView rigNumberText = (TextView) myContentsView.findViewById(R.id.rig_land_number);
        rigNameText.setText(rig.getContractorDisplayName());
        rigNumberText.setText("Rig # " + rig.getRigNumber());

        int drillingOpIcon = UtilityMethods.getDrillingOpIcon(rig);
        View opView = myContentsView.findViewById(R.id.drilling_op);
        opView.setBackgroundResource(drillingOpIcon);
        return myContentsView;

    }

    @Override
    public View getInfoWindow(Marker marker) {

        return null;
    }
}
