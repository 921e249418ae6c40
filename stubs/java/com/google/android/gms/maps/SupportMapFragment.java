// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): the map fragment, used
// from layouts as <fragment class="com.google.android.gms.maps.SupportMapFragment">.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Maps draws a real map here; this stub gives an empty layout.
        FrameLayout view = new FrameLayout(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    /** Null until the fragment's view has been created. */
    public GoogleMap getMap() {
        return map;
    }
}
