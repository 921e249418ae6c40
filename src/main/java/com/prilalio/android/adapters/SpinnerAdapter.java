package com.prilalio.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Plain text spinner: the closed spinner and its drop-down rows show the given names as they are.
 */
public class SpinnerAdapter extends ArrayAdapter<String> implements android.widget.SpinnerAdapter {

    public SpinnerAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        // Without this the drop-down rows would reuse the closed spinner's layout.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
