/*
 * Shows rig filter options and writes each change straight into the caller's Filter, so edits take
 * effect on that object at once. Six check boxes set six flags. A multi-select spinner, filled
 * from a contractor list fetched from the server, sets the filter's contractor names and shows one
 * row per name. Every edit is reported through onFilterChange; the apply button reports again,
 * calls onFinish and closes.
 */
package com.prilalio.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.prilalio.android.R;
import com.prilalio.android.api.ContractorsApi;
import com.prilalio.android.api.PrilaLioApi;
import com.prilalio.android.api.callbacks.RequiredCallback;
import com.prilalio.android.api.model.Company;
import com.prilalio.android.api.model.CompanyContainer;
import com.prilalio.android.dao.Filter;
import com.prilalio.android.view.custom.ActionBarView;
import com.prilalio.android.view.custom.FilterItemView;
import com.pelledor.service.view.MultiSelectionSpinner;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class RigFilterDialog extends Dialog implements CompoundButton.OnCheckedChangeListener {

	/**
	 * onFilterChange runs after each edit and onFinish only on apply; both receive the same Filter
	 * instance.
	 */
	public interface OnFiltering {
		public void onFinish(Filter filter);
		public void onFilterChange(Filter filter);
	}

	/**
	 * Only ever mutated, never replaced, so closing without applying still leaves the edits made
	 * so far in the caller's filter.
	 */
	private final Filter filter;

	private CheckBox isDown;
	private CheckBox isMoving;
	private CheckBox isDrilling;

	private CheckBox isHorizontal;
	private CheckBox isVertical;
	private CheckBox isSlant;
	
	private MultiSelectionSpinner addContractor;
	private LinearLayout contractorsContainer;

	private Button clearFilter;
	private Button applyFilter;
	
	private OnFiltering mCallBack;
	private ContractorsApi contractorsApi = new PrilaLioApi().contractors;
	private Activity ownerActivity;

	public RigFilterDialog(Activity context, Filter filter, OnFiltering callBack) {
		super(context);
		mCallBack = callBack;
		ownerActivity = context;
		this.filter = filter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_filter_rig);

		ActionBarView abv = (ActionBarView) findViewById(R.id.action_bar);
		abv.leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RigFilterDialog.this.onBackPressed();
			}

		});

		isDown = (CheckBox) findViewById(R.id.is_down);
		isMoving = (CheckBox) findViewById(R.id.is_moving);
		isDrilling = (CheckBox)findViewById(R.id.is_drilling);
		
		isHorizontal = (CheckBox) findViewById(R.id.is_horizontal);
		isVertical = (CheckBox)findViewById(R.id.is_vertical);
		isSlant = (CheckBox)findViewById(R.id.is_slant);

		addContractor = (MultiSelectionSpinner) findViewById(R.id.add_contractor);
		contractorsContainer = (LinearLayout)findViewById(R.id.contractor_container);
		
		// Holds the spinner items in display order; onDone maps selected positions back to names
		// through it, and it stays empty until the fetch succeeds.
		final List<String> contractors = new ArrayList<String>();
		contractorsApi.get(new RequiredCallback<CompanyContainer>(RigFilterDialog.this) {
			@Override
			public void success(CompanyContainer companyContainer, Response response) {
				contractors.addAll(Lists.transform(companyContainer.sortedCompanies(), new Function<Company, String>() {
					@Override
					public String apply(Company company) {
						return company.name;
					}
				}));
				RigFilterDialog.this.addContractor.setItems(contractors);
				// Ticks the names already in the filter, so an earlier choice shows again.
				RigFilterDialog.this.addContractor.setSelection(RigFilterDialog.this.filter.getContractors());
			}
		});
		addContractor.setShowSelection(false);
		addContractor.setOnMultiSelectionSpinnerClose(new MultiSelectionSpinner.OnMultiSelectionSpinnerClose() {
			@Override
			public void onDone(List<Integer> positions) {
				// Both the views and the filter's list are emptied before the chosen positions are
				// added, so the result equals the spinner's selection exactly; an empty positions
				// list clears every contractor.
				contractorsContainer.removeAllViews();
				filter.getContractors().clear();
				for(Integer pos : positions) {
					FilterItemView fiv = new FilterItemView(ownerActivity);
					TextView itemText = (TextView)fiv.findViewById(R.id.item_text);
					itemText.setText(contractors.get(pos));
					contractorsContainer.addView(fiv);
					filter.getContractors().add(contractors.get(pos));
				}
				filterChanged();
			}
		});

		clearFilter = (Button) findViewById(R.id.clear_filter);
		clearFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The steps run in the order clear, report, redraw. Redrawing unchecks each box
				// that was ticked, which fires onCheckedChanged and reports once more for each
				// such box.
				filter.clear();
				filterChanged();
				initFilterView();
			}
		});

		applyFilter = (Button) findViewById(R.id.apply_filter);
		applyFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Reports once more, then calls onFinish, then dismisses; leaving by the action
				// bar's back button skips onFinish.
				filterChanged();
				mCallBack.onFinish(filter);
				RigFilterDialog.this.dismiss();
			}
		});

		isDown.setOnCheckedChangeListener(this);
		isMoving.setOnCheckedChangeListener(this);
		isDrilling.setOnCheckedChangeListener(this);
		isHorizontal.setOnCheckedChangeListener(this);
		isVertical.setOnCheckedChangeListener(this);
		isSlant.setOnCheckedChangeListener(this);
		
		// Listeners are already attached here, so each box whose state changes fires
		// onCheckedChanged, writes the same value back and sends a report.
		initFilterView();
	}
	
	/**
	 * Copies the filter into the views; the container is emptied first so repeated calls don't
	 * stack rows.
	 */
	private void initFilterView() {
		isDown.setChecked(filter.isDown());
		isMoving.setChecked(filter.isMoving());
		isDrilling.setChecked(filter.isDrilling());
		isHorizontal.setChecked(filter.isHorizontal());
		isVertical.setChecked(filter.isVertical());
		isSlant.setChecked(filter.isSlant());
		contractorsContainer.removeAllViews();
		for (String c : filter.getContractors()) {
			FilterItemView fiv = new FilterItemView(ownerActivity);
			TextView itemText = (TextView)fiv.findViewById(R.id.item_text);
			itemText.setText(c);
			contractorsContainer.addView(fiv);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// One listener serves all six boxes; the sender is matched by reference to choose the
		// setter.
		if (buttonView == isDown) {
			filter.setDown(isChecked);
		} else if (buttonView == isMoving) {
			filter.setMoving(isChecked);
		} else if (buttonView == isDrilling) {
			filter.setDrilling(isChecked);
		} else if (buttonView == isHorizontal) {
			filter.setHorizontal(isChecked);
		} else if (buttonView == isVertical) {
			filter.setVertical(isChecked);
		} else if (buttonView == isSlant) {
			filter.setSlant(isChecked);
		}
		filterChanged();
	}

	private void filterChanged() {
		mCallBack.onFilterChange(filter);
	}

}
