package com.prilalio.android.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Search field of the autocomplete dialog; suggestions come from the adapter the dialog sets.
 */
public class AutoCompleteSearchView extends AutoCompleteTextView {

	/**
	 * Only this inflation constructor exists, so the view is created from a layout.
	 */
	public AutoCompleteSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
