/*
 * Click listener that triggers the held activity's back-press handling, letting any view act as a
 * back button.
 */
package components.listeners;

import android.app.Activity;
import android.view.View;

public class GoBackOnClick implements View.OnClickListener {
    private final Activity activity;

    public GoBackOnClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) { activity.onBackPressed(); }
}
