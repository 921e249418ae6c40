/*
 * Custom header bar that reads its setup from XML attributes, inflates the action_bar layout into
 * itself and configures the children it finds. The constructor first copies the attributes into
 * private fields through init, then inflates, looks up the title, two buttons and search view, and
 * applies those fields: the title text, optional left and right buttons with their text and
 * background, and either the search view or the title. The child views stay public so the owning
 * screen can attach listeners or change them after construction.
 */
package com.prilalio.android.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalio.android.R;

import components.views.SearchView;

public class ActionBarView extends LinearLayout {

	public Button	leftButton;
	public TextView	title;
	public Button	rightButton;
	public SearchView searchView;
	private String	titleText;
	private boolean	isLeftButton;
	private String	leftButtonTitle;
	private Drawable leftButtonDrawable;
	private boolean	isRightButton;
	private String	rightButtonTitle;
	private Drawable rightButtonDrawable;
	private boolean	containsSearchBar;

	@SuppressLint("NewApi")
	public ActionBarView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		// Attributes must be read before anything below applies them; with null attrs every flag
		// stays false and the texts and drawables stay null.
		init(attrs);
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true makes the inflated views children of this bar, which is why the
		// findViewById calls below find them.
		layoutInflater.inflate(R.layout.action_bar, this, true);

		leftButton = (Button) findViewById(R.id.actionBarViewLeftButton);
		title = (TextView) findViewById(R.id.actionBarViewTile);
		rightButton = (Button) findViewById(R.id.actionBarViewRightButton);
		searchView = (SearchView) findViewById(R.id.actionBarViewSearchView);

		title.setText(titleText);
		
		final int sdk = Build.VERSION.SDK_INT;
		if (isLeftButton) {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setText(leftButtonTitle);
			// setBackground exists only from API 16 (JELLY_BEAN), so older devices use
			// setBackgroundDrawable; the NewApi suppression on the constructor covers this guarded
			// call.
			if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
			    leftButton.setBackgroundDrawable(leftButtonDrawable);
			} else {
				leftButton.setBackground(leftButtonDrawable);
			}
		} else {
			// INVISIBLE rather than GONE keeps the button's space, so the title keeps its position
			// when a button is absent.
			leftButton.setVisibility(View.INVISIBLE);
		}
		
		if (isRightButton) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(rightButtonTitle);
			if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
			    rightButton.setBackgroundDrawable(rightButtonDrawable);
			} else {
				rightButton.setBackground(rightButtonDrawable);
			}
		} else {
			rightButton.setVisibility(View.INVISIBLE);
		}
	
		// With a search bar the title is hidden but still takes its space; without one the search
		// view is removed from layout entirely with GONE.
		if (containsSearchBar) {
			title.setVisibility(View.INVISIBLE);
		} else {
			searchView.setVisibility(View.GONE);
		}
	}

	/**
	 * This overload and the context-only one build the bar as the XML one does.
	 */
	public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	public ActionBarView(Context context) {
		// With null attrs init reads nothing, so this bar has no title text, both buttons
		// invisible and no search view.
		this(context, null);
	}
	
	private void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.ActionBarView);
			 
			titleText = attr.getString(R.styleable.ActionBarView_titleText);
			
			// Boolean attributes default to false when absent; getString and getDrawable give null
			// for missing ones.
			isLeftButton = attr.getBoolean(R.styleable.ActionBarView_isLeftButton, false);
			leftButtonTitle = attr.getString(R.styleable.ActionBarView_leftButtonTitle);
			leftButtonDrawable = attr.getDrawable(R.styleable.ActionBarView_leftButtonDrawable);
		
			isRightButton = attr.getBoolean(R.styleable.ActionBarView_isRightButton, false);
			rightButtonTitle = attr.getString(R.styleable.ActionBarView_rightButtonTitle);
			rightButtonDrawable = attr.getDrawable(R.styleable.ActionBarView_rightButtonDrawable);
			
			containsSearchBar = attr.getBoolean(R.styleable.ActionBarView_containsSearchBar, false);

			// The TypedArray is recycled only after all seven values are copied into fields.
			attr.recycle();
		}
	}
	
}
