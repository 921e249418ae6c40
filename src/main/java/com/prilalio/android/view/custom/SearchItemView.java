/*
 * Row view that inflates the sessearch_item_view layout into itself at full width and keeps its
 * label and icon as public fields for callers to fill. Every constructor goes through init, which
 * sets the row's layout params and finds both children.
 */
package com.prilalio.android.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalio.android.R;

public class SearchItemView extends RelativeLayout {

	public ImageView icon;
	public TextView	 label;
	
	public SearchItemView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		init(context,attrs);
		
	}

	public SearchItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context);
		init(context, attrs);
	}

	public SearchItemView(Context context) {
		super(context);
		init(context, null);	
	}
	
	private void init(Context context, AttributeSet attrs) {
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.sessearch_item_view, this, true);
		
		// These lookups work only because the inflate call above attached the layout to this view;
		// both fields are set once and never replaced.
		label = (TextView) findViewById(R.id.search_item_label);
		icon  = (ImageView) findViewById(R.id.search_item_icon);
	}
	
}
