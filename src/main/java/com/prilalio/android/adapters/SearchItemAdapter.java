package com.prilalio.android.adapters;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.prilalio.android.dao.NamedDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down of server suggestions for an AutoCompleteTextView. The server has already matched
 * them to the typed text, so the filter lets every item through instead of prefix-matching.
 * The items are copied, so the caller may refill its list for the next request while this adapter
 * is still shown.
 */
public class SearchItemAdapter extends ArrayAdapter<NamedDao> {

    private final Filter passThrough = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // The current count goes through unfiltered; values stays unset because the items are
            // never replaced.
            results.count = getCount();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With nothing to show, the data is marked invalid rather than changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };

    public SearchItemAdapter(Activity context, int layoutResourceId, List<NamedDao> items) {
        super(context, layoutResourceId, new ArrayList<NamedDao>(items));
    }

    @Override
    public Filter getFilter() {
        return passThrough;
    }
}
