/*
 * Opens a location in an external map app through a geo: URI. If no app handles that intent,
 * startMapApp shows a long toast and opens a web page instead.
 */
package components.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.prilalio.android.constant.Constants;

public class ActivityHelper {

    public static Intent openInMapsAppIntent(LatLng location) {
        return new Intent(Intent.ACTION_VIEW, geoUri(location));
    }
    private static Uri geoUri(LatLng location) {
        // For latitude 48.5 and longitude 2.25 with a '.' decimal separator this gives
        // geo:48.500000,2.250000?z=9&q=48.500000,2.250000; %f always writes six decimals, and the
        // locale in Constants.APP_LOCALE decides which separator is used.
        return Uri.parse(String.format(Constants.APP_LOCALE, "geo:%f,%f?z=9&q=%f,%f",
                location.latitude, location.longitude,
                location.latitude, location.longitude));
    }

    public static void startMapApp(Context context, LatLng location) {
        try {
            context.startActivity(openInMapsAppIntent(location));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context,
                    "Please, install a Maps application.",
                    Toast.LENGTH_LONG).show();
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps")));
        }
    }
}
