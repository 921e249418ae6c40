package com.prilalio.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.prilalio.android.view.custom.SearchItemView;

/**
 * Quick search entries, one SearchItemView row per label; the row icon is left as its layout
 * draws it.
 */
public class QuickSearchItemsAdapter extends ArrayAdapter<String> {

    public QuickSearchItemsAdapter(Context context, String[] items) {
        // getView builds its rows itself, so no layout resource is passed here.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows come from this adapter, which only ever makes SearchItemView rows, so the
        // cast holds.
        SearchItemView row = convertView == null ? new SearchItemView(getContext()) : (SearchItemView) convertView;
        row.label.setText(getItem(position));
        return row;
    }
}
