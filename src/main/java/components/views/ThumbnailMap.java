/*
 * Rounded image view that loads a map thumbnail with an injected Picasso and opens the device's
 * map app at a given position when tapped. Each constructor runs injection, which is skipped in
 * the layout editor. load() returns the view so calls can be chained.
 */
package components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.inject.Inject;
import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;

import components.base.ActivityHelper;

import roboguice.RoboGuice;

public class ThumbnailMap extends RoundedImageView {

    @Inject Picasso picasso;

    public ThumbnailMap(Context context) {
        super(context);
        resolveInjection();
    }

    public ThumbnailMap(Context context, AttributeSet attrs){
        super(context, attrs);
        resolveInjection();
    }

    public void resolveInjection(){
        if (isInEditMode()) return;
        RoboGuice.getInjector(getContext()).injectMembers(this);
    }

    public ThumbnailMap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resolveInjection();
    }

    public ThumbnailMap load(String imageUrl, final LatLng location) {
        // getDrawable() is whatever image the view already holds, for example one set in XML, and
        // it stays visible until the download finishes.
        picasso.load(imageUrl).placeholder(getDrawable()).into(this);
        // Each load call replaces the click listener, so a tap opens the location from the most
        // recent load.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.startMapApp(getContext(), location);
            }
        });
        return this;
    }

}
