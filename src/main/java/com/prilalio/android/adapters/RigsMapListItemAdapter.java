/*
 * Lists rigs, with a holder cached in each row's tag for reuse. Each row shows the contractor name
 * with the rig number, the terminating zone of the rig's current well or "No Current Job", the
 * location and the status. The status text also gets a drilling-op icon drawn below it.
 */
package com.prilalio.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilalio.android.R;
import com.prilalio.android.dao.Rig;
import com.prilalio.android.utils.UtilityMethods;

import java.util.List;

public class RigsMapListItemAdapter extends ArrayAdapter<Rig> {
    List<Rig> data = null;
    int layoutResourceId;
    Context context;

    public RigsMapListItemAdapter(Context context, int layoutResourceId, List<Rig> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RigHolder holder = null;

        if (row == null) {
            // The context must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new RigHolder();
            holder.rigName = (TextView) row.findViewById(R.id.rig_name_txt);
            holder.currentJob = (TextView) row.findViewById(R.id.current_job_txt);
            holder.address = (TextView) row.findViewById(R.id.rig_address_txt);
            holder.status = (TextView) row.findViewById(R.id.status_txt);

            row.setTag(holder);
        } else {
            holder = (RigHolder) row.getTag();
        }

        Rig rig = data.get(position);
        holder.rigName.setText(rig.getContractorDisplayName() + " " + rig.getRigNumber());
        // Both branches set the text, so a recycled row never keeps the previous rig's job.
        if (rig.getWell() != null) {
            holder.currentJob.setText(rig.getWell().getTerminatingZone());
        } else {
            holder.currentJob.setText("No Current Job");
        }

        holder.address.setText(rig.getLocation());
        holder.status.setText(rig.getStatus());
        int drillingOpIcon = UtilityMethods.getDrillingOpIcon(rig);
        // The fourth argument places the icon below the status text; the other sides are cleared
        // with 0.
        holder.status.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, drillingOpIcon);
        return row;
    }

    static class RigHolder {
        TextView rigName;
        TextView address;
        TextView currentJob;
        TextView status;
    }


}
