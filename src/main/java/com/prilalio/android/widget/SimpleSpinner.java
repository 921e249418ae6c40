/*
 * Spinner that holds typed items, shows their toString values and maps the selected position back
 * to the item. It stays disabled until withItems gives it a non-empty list.
 */
package com.prilalio.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.prilalio.android.adapters.SpinnerAdapter;

import java.util.List;

public class SimpleSpinner<T> extends Spinner {

    /**
     * items and displayNames are parallel lists: displayNames.get(i) is items.get(i).toString()
     * for every index.
     */
    private List<T>      items;
    private List<String> displayNames;

    private final static Function<Object, String> toString = new Function<Object, String>() {
        @Override
        public String apply(Object item) {
            // Every item must be non-null, since toString is called on each one.
            return item.toString();
        }
    };

    public SimpleSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Disabled until withItems supplies something to choose from.
        setEnabled(false);
    }

    public SimpleSpinner withItems(List<T> items) {
        this.items = items;
        // For items [3, 7] this gives ["3", "7"], in the same order, so a position indexes both
        // lists.
        displayNames = FluentIterable.from(items).transform(toString).toList();
        setAdapter(new SpinnerAdapter(getContext(), displayNames.toArray(new String[displayNames.size()])));
        // An empty list leaves the spinner disabled; each call to withItems works this out again
        // for the new list.
        setEnabled(!getAdapter().isEmpty());
        return this;
    }

    public void selectByName(String displayName) {
        // Must follow withItems, since displayNames is null before it; indexOf returns the first
        // match, so with duplicate names the first one is selected.
        setSelection(displayNames.indexOf(displayName));
    }

    /**
     * The selected position indexes items directly because the two lists are parallel.
     */
    public T getSelectedUnderlyingItem() {
        // Null before withItems has been called, and while nothing is selected (an empty list or
        // an unknown name).
        return items == null || getSelectedItemPosition() < 0 ? null : items.get(getSelectedItemPosition());
    }
}
