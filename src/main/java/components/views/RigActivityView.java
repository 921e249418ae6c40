/*
 * Renders one entry of a rig's activity list. After inflation, RoboGuice injects the child views.
 * show() then hides the connecting line above the rig's first activity and below its last, and
 * fills in the date, creator, status, substatus, UWI, location and operator. It also loads a
 * thumbnail through Picasso. Status and substatus appear only when the activity's changes contain
 * "status", and UWI only when they contain "uwi". Any field whose value is blank is hidden
 * together with its label.
 */
package components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.makeramen.RoundedImageView;
import com.prilalio.android.R;
import com.prilalio.android.dao.Rig;
import com.squareup.picasso.Picasso;

import components.interfaces.ShowItem;

import org.apache.commons.lang3.StringUtils;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class RigActivityView extends LinearLayout implements ShowItem<Rig.RigActivity,Rig> {

    @InjectView(R.id.vertical_top_line) View verticalTopLine;
    @InjectView(R.id.vertical_bottom_line) View verticalBottomLine;

    @InjectView(R.id.logo) RoundedImageView logo;
    @InjectView(R.id.updated_by) TextView updatedBy;
    @InjectView(R.id.project_name) TextView location;
    @InjectView(R.id.read_only_status_container) LinearLayout statusContainer;
    @InjectView(R.id.rig_status) TextView statusLabel;
    @InjectView(R.id.status) RigStatusTextView status;

    @InjectView(R.id.substatus_label) TextView substatusLabel;
    @InjectView(R.id.substatus) TextView substatus;
    @InjectView(R.id.uwi_label) TextView uwiLabel;
    @InjectView(R.id.uwi) TextView uwi;
    @InjectView(R.id.location_label) TextView locationLabel;

    @InjectView(R.id.rig_operator_label) TextView operatorLabel;
    @InjectView(R.id.rig_operator) TextView operator;

    @InjectView(R.id.date) TextView date;

    public RigActivityView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public RigActivityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Injection is skipped in the layout editor preview, so the injected view fields stay null
        // there and show() is only usable on a device.
        if (!isInEditMode()){
            // Done here rather than in the constructor because the child views named by
            // @InjectView exist only once inflation has finished.
            RoboGuice.getInjector(getContext()).injectMembers(this);
            RoboGuice.getInjector(getContext()).injectViewMembers(this);
        }
    }

    @Override
    public void show(Rig.RigActivity rigActivity, Rig rig) {

        // For a rig with activities [a, b, c], a hides its top line, c hides its bottom line and b
        // shows both. A rig with a single activity hides both lines.
        verticalTopLine.setVisibility(first(rigActivity, rig) ? INVISIBLE : VISIBLE);
        verticalBottomLine.setVisibility(last(rigActivity, rig) ? INVISIBLE : VISIBLE);

        updateView(date, rigActivity.formattedDate());
        updateView(updatedBy, rigActivity.creator.name());

        // One flag drives both status and substatus, so a substatus is never shown for an activity
        // whose changes lack "status".
        boolean statusChanged = rigActivity.changes.contains("status");
        updateStatus(rigActivity.status, statusChanged);
        updateView(substatusLabel, substatus, rigActivity.substatus, statusChanged);

        updateView(uwiLabel, uwi, rigActivity.uwi, rigActivity.changes.contains("uwi"));
        // Location and operator always pass true, so they are hidden only when their value is
        // blank.
        updateView(locationLabel, location, rigActivity.location, true);

        updateView(operatorLabel, operator, rigActivity.operatorName, true);

        // The map placeholder stays in the logo until the thumbnail download completes.
        Picasso.with(getContext()).load(rigActivity.thumb()).placeholder(R.drawable.map_placeholder).into(logo);
    }

    /**
     * Returns false for a null activity or an empty list. The match uses RigActivity.equals, so
     * any activity equal to the last one also counts as last.
     */
    private boolean last(Rig.RigActivity rigActivity, Rig rig) {
        if (rigActivity == null || rig.activities.isEmpty()) return false;
        return rigActivity.equals(Iterables.getLast(rig.activities, null));
    }

    private boolean first(Rig.RigActivity rigActivity, Rig rig) {
        if (rigActivity == null || rig.activities.isEmpty()) return false;
        return rigActivity.equals(Iterables.getFirst(rig.activities, null));
    }

    private void updateView(TextView view, String value) {
        updateView(null, view, value, true);
    }

    /**
     * The label may be null (the two-argument overload passes null). The value is shown only when
     * shouldShow is set and the value is not blank, where StringUtils.isBlank counts null, empty
     * and whitespace-only strings as blank. Hiding uses GONE, so a hidden field takes no space in
     * the layout.
     */
    private void updateView(TextView label, TextView view, String value, boolean shouldShow) {

        Optional<TextView> optionalLabel = Optional.fromNullable(label);

        if (shouldShow && !StringUtils.isBlank(value)) {
            view.setText(value);
            view.setVisibility(View.VISIBLE);
            if (optionalLabel.isPresent()) optionalLabel.get().setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
            if (optionalLabel.isPresent()) optionalLabel.get().setVisibility(View.GONE);
        }
    }

    /**
     * The badge, its label and their container are always shown or hidden together. A null status
     * hides them even when the status changed.
     */
    private void updateStatus(Rig.RigStatus value, boolean shouldShow) {
        if (shouldShow && value != null) {
            status.set(value);
            status.setVisibility(View.VISIBLE);
            statusLabel.setVisibility(View.VISIBLE);
            statusContainer.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.GONE);
            statusLabel.setVisibility(View.GONE);
            statusContainer.setVisibility(View.GONE);
        }
    }
}
