/*
 * Status badge that prints a rig status and tints its background by status. set() writes the
 * optional prefix plus the camel-form status, then recolours the background. That background must
 * be a GradientDrawable, such as a shape drawable, for the cast to succeed.
 */
package components.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prilalio.android.R;
import com.prilalio.android.dao.Rig;
import com.prilalio.android.utils.DefaultedMap;

import java.util.Map;

public class RigStatusTextView  extends TextView {

    /**
     * Built per instance from colour resource IDs, which are resolved to colours only when a
     * status is set.
     */
    private final Map<Rig.RigStatus, Integer> colorMap = statusColorMap();

    public RigStatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The text colour is fixed once at construction, and set() never changes it.
        setTextColor(fetchColor(R.color.grey_background));
    }

    public void set(Rig.RigStatus rigStatus) {
        set("", rigStatus);
    }

    public void set(String prepend, Rig.RigStatus rigStatus) {
        setText(prepend + rigStatus.toCamel());
        GradientDrawable background = (GradientDrawable) this.getBackground();
        background.setColor(loadColor(rigStatus));
    }

    private Map<Rig.RigStatus, Integer> statusColorMap() {
        // Only DOWN, DRILLING and MOVING get explicit colours here. What other statuses receive
        // depends on DefaultedMap, which is given red alert at construction.
        return new DefaultedMap<Rig.RigStatus, Integer>(R.color.red_alert) {{
            put(Rig.RigStatus.DOWN,R.color.red_alert);
            put(Rig.RigStatus.DRILLING,R.color.rig_drilling);
            put(Rig.RigStatus.MOVING,R.color.standard_blue);
        }};
    }

    private int fetchColor(int color) {
        return getResources().getColor(color);
    }

    private int loadColor(Rig.RigStatus rigStatus) {
        // The Integer from the map is unboxed into the resource ID that fetchColor resolves
        // through getResources().getColor.
        return fetchColor(colorMap.get(rigStatus));
    }
}
