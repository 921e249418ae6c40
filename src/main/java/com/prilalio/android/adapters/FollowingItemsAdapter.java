/*
 * Shows one flat list that mixes section-header rows with Rig and Well rows. Each header takes a
 * placeholder object in mData, and its text is stored in headers under that placeholder's
 * position. getItemViewType checks that map to choose header type 1 or entity type 0, and getView
 * inflates and binds the matching layout. A header labels the rows appended after it, so callers
 * call addSectionHeaderItem and then addAll for each section in turn. removeAll empties both
 * structures, and every mutation refreshes the list.
 */
package com.prilalio.android.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilalio.android.R;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.dao.Rig;
import com.prilalio.android.dao.Well;
import com.prilalio.android.utils.UtilityMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class FollowingItemsAdapter extends BaseAdapter {

    /**
     * Raw list holding Rig objects, Well objects and header placeholder objects, so header
     * positions in headers index directly into it.
     */
    private List mData = new ArrayList();
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Keyed by list position; only positions created through addSectionHeaderItem have entries.
     */
    private SparseArray<String> headers = new SparseArray<String>();

    public FollowingItemsAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public void removeAll() {
        mData.clear();
        // Headers must be cleared together with mData, or their old positions would turn the next
        // entity rows at those indexes into header rows.
        headers.clear();


        notifyDataSetChanged();
    }

    /**
     * Items are appended after every existing row, in the Set's iteration order, and fall under
     * the most recently added header.
     */
    public void addAll(Set items) {
        mData.addAll(items);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final String item) {
        // The placeholder keeps the header in the position sequence; e.g. with 3 rows already
        // present, the header takes position 3 and headers maps 3 to its text.
        mData.add(new Object());
        headers.put(mData.size() - 1, item);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // indexOfKey is negative for absent keys, so only recorded header positions report type 1.
        return (headers.indexOfKey(position) > -1) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Declaring two types makes the ListView recycle header views only into header positions,
        // which lets getView trust the holder found in the tag.
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int rowType = getItemViewType(position);

        Object entity = mData.get(position);

        ViewHolder holder;
        // A header holder fills only nameText; its status and location fields stay null and are
        // never read for type 1 rows.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (rowType) {
                case 0:
                    convertView = mInflater.inflate(R.layout.list_item_following, parent, false);
                    holder.nameText = (TextView) convertView.findViewById(R.id.name_txt);
                    holder.statusText = (TextView) convertView.findViewById(R.id.status_txt);
                    holder.locationText = (TextView) convertView.findViewById(R.id.location_txt);

                    break;
                case 1:
                    convertView = mInflater.inflate(R.layout.list_item_section_header, parent, false);
                    holder.nameText = (TextView) convertView.findViewById(R.id.header_text_txt);
                    break;
            }


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (rowType == 0) {
            if (entity instanceof Rig) {
                Rig rig = (Rig) entity;
                // Name is the contractor display name, a space, then the rig number.
                holder.nameText.setText(rig.getContractorDisplayName() + " " + rig.getRigNumber());
                holder.statusText.setText(rig.getStatus());
                holder.locationText.setText(rig.getLocation());
                // A row recycled from a Well drops the Well's colours and briefcase.
                holder.statusText.setBackgroundResource(0);
                // Taking nameText's colors restores the layout's default text color after a Well
                // row set it to white.
                holder.statusText.setTextColor(holder.nameText.getTextColors());
                holder.locationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            if (entity instanceof Well) {
                Well well = (Well) entity;
                holder.nameText.setText(well.getWellName());
                // Upper-casing uses the app locale, so the label does not change with the device
                // language.
                holder.statusText.setText(StringUtils.upperCase(well.getSimplifiedSubstance(), Constants.APP_LOCALE));
                // The Well branch sets colours and a drawable, which the Rig branch resets.
                holder.statusText.setBackgroundColor(context.getResources().getColor(UtilityMethods.getSimplifiedSubstanceColor(well)));
                holder.statusText.setTextColor(context.getResources().getColor(R.color.white));
                holder.locationText.setText(well.getWellLicense().getLicensee());

                holder.locationText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.detail_briefcase, 0, 0, 0);
            }


        } else if (rowType == 1) {
            // The header text is read from the same position key that getItemViewType matched.
            holder.nameText.setText(headers.get(position));
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView nameText;
        public TextView statusText;
        public TextView locationText;
    }
}
