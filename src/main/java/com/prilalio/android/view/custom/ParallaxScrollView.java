package com.prilalio.android.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView whose content's first child (the map on the well screen) moves at half the scroll
 * speed, so the views below slide over it.
 */
public class ParallaxScrollView extends ScrollView {

	private static final float PARALLAX_FACTOR = 0.5f;

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Shifting the header down by part of the scroll offset makes it lag behind the content.
		ViewGroup content = (ViewGroup) getChildAt(0);
		// The ScrollView's child must be a ViewGroup with at least one child, or this throws. At t
		// = 200 the header moves down 100 px.
		content.getChildAt(0).setTranslationY(t * PARALLAX_FACTOR);
	}

}
