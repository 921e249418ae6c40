/*
 * Row view that fills its parent's width, wraps its content height and inflates the
 * filter_item_view layout into itself. Every constructor goes through init, and no references to
 * the inflated children are kept.
 */
package com.prilalio.android.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.prilalio.android.R;

public class FilterItemView extends RelativeLayout {

	public FilterItemView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		init(context,attrs);
		
	}

	public FilterItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context);
		init(context, attrs);
	}

	public FilterItemView(Context context) {
		super(context);
		init(context, null);	
	}
	
	private void init(Context context, AttributeSet attrs) {
		// Width and height are set before inflating, so the row has these params even when it is
		// added to a parent without params of its own.
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true puts the layout's views directly inside this RelativeLayout.
		layoutInflater.inflate(R.layout.filter_item_view, this, true);

	}
	
}
