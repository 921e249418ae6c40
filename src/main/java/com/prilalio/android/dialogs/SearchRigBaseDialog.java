/*
 * Collects a coordinate in one of two segmented formats, chosen by a radio group, from rows of
 * small text fields, and hands the joined string to an OnSimpleFinished callback. Text watchers
 * move focus forward when a field reaches its set length, and a key listener moves it back on
 * delete in an empty field. On go, the visible format's fields are joined with separators and
 * checked only for total length. The string is then either passed on with system code 1 or 0 or
 * rejected with a toast.
 */
package com.prilalio.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilalio.android.R;
import com.prilalio.android.utils.Logger;

import components.base.Toaster;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchRigBaseDialog extends Dialog {

	private Button cancelButton;
	private Button goButton;
	private RadioGroup dlsNts;
	private LinearLayout dlsContainer;
	private LinearLayout ntsContainer;
	private TextView instructions;

	/**
	 * Only chooses between the address and short help strings in getInstructions; it does not
	 * affect joining or validation.
	 */
	private boolean performingAddressSearch;

	private OnSimpleFinished simpleCallback;
	
	public interface OnSimpleFinished {
		void onSimpleFinish(String address, int coordinateSystem);
	}

	interface Validator {
		void failure(String message);

		void success();
	}

	/**
	 * Ordered field groups; a field's list position is what the watchers and the key listener use
	 * to find its next or previous field.
	 */
	private List<EditText> dlss = new ArrayList<EditText>();
	private List<EditText> ntss = new ArrayList<EditText>();

	public SearchRigBaseDialog(Activity activity, boolean performingAddressSearch, OnSimpleFinished simpleCallback) {
		super(activity);
		this.performingAddressSearch = performingAddressSearch;
		this.simpleCallback = simpleCallback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_search_rig_address);

		goButton = (Button)findViewById(R.id.go);
		cancelButton = (Button)findViewById(R.id.cancel);

		dlsNts = (RadioGroup)findViewById(R.id.dls_nts);
		dlsContainer = (LinearLayout)findViewById(R.id.dls_container);
		ntsContainer = (LinearLayout)findViewById(R.id.nts_container);

		instructions = (TextView)findViewById(R.id.instruction);

		dlsNts.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Focus is moved before the help text is set at the end, because getInstructions
				// decides by which first field has focus.
				if (checkedId == R.id.nts_check) {
					dlsContainer.setVisibility(View.GONE);
					ntsContainer.setVisibility(View.VISIBLE);
					nts1.requestFocus();
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				} else {
					dlsContainer.setVisibility(View.VISIBLE);
					ntsContainer.setVisibility(View.GONE);
					dls1.requestFocus();
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				}

				instructions.setText(getInstructions());
			}
		});

		dls1 = (EditText) findViewById(R.id.dls1);
		dls2 = (EditText) findViewById(R.id.dls2);
		dls3 = (EditText) findViewById(R.id.dls3);
		dls4 = (EditText) findViewById(R.id.dls4);

		// Cleared first so the list holds exactly these four fields in order, since the watchers
		// rely on their indices.
		dlss.clear();
		dlss.add(dls1);
		dlss.add(dls2);
		dlss.add(dls3);
		dlss.add(dls4);

		dls1.requestFocus();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		nts1 = (EditText) findViewById(R.id.nts1);
		nts2 = (EditText) findViewById(R.id.nts2);
		nts3 = (EditText) findViewById(R.id.nts3);
		nts4 = (EditText) findViewById(R.id.nts4);
		nts5 = (EditText) findViewById(R.id.nts5);
		nts6 = (EditText) findViewById(R.id.nts6);

		ntss.clear();
		ntss.add(nts1);
		ntss.add(nts2);
		ntss.add(nts3);
		ntss.add(nts4);
		ntss.add(nts5);
		ntss.add(nts6);

		// Each field gets its own watcher and key listener, but all of them share the group list
		// to reach neighbouring fields.
		for(EditText curr : dlss) {
			curr.addTextChangedListener(new DLSTextWatcher(curr, dlss));
			curr.setOnKeyListener(new BackMoveKeyListener(dlss));
		}

		for(EditText curr : ntss) {
			curr.addTextChangedListener(new NTSTextWatcher(curr, ntss));
			curr.setOnKeyListener(new BackMoveKeyListener(ntss));
		}

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 1 = DLS, 0 = NTS
				int coordinateSystem = 1;

				String address = getDlsAddress();

				if (dlsNts.getCheckedRadioButtonId() == R.id.nts_check) {
					coordinateSystem = 0;
					address = getNtsAddress();
				}


				sendCallback(address, coordinateSystem);
			}
		});

		instructions.setText(getInstructions());
	}

	/**
	 * Only dls1 and nts1 are checked; with focus on any other field, e.g. dls3, the general text
	 * for the current mode is returned.
	 */
	private String getInstructions() {

		Resources res = getContext().getResources();

		if (nts1.hasFocus()) {
			if (performingAddressSearch) {
				return res.getString(R.string.enter_nts_address_help);
			} else {
				return res.getString(R.string.enter_nts_short_address_help);
			}
		} else if (dls1.hasFocus()) {
			if (performingAddressSearch) {
				return res.getString(R.string.enter_dls_address_help);
			} else {
				return res.getString(R.string.enter_dls_short_address_help);
			}
		} else {
			if (performingAddressSearch) {
				return res.getString(R.string.enter_short_address);
			} else {
				return res.getString(R.string.enter_short_coordinates);
			}
		}
	}


	protected EditText dls1;
	protected EditText dls2;
	protected EditText dls3; 
	protected EditText dls4;

	/**
	 * Joins the four fields with three dashes; empty fields still get their dash, so missing parts
	 * show up as a shorter string.
	 */
	private String getDlsAddress() {
		StringBuilder builder = new StringBuilder();
		builder.append(dls1.getText().toString()).append("-");
		builder.append(dls2.getText().toString()).append("-");
		builder.append(dls3.getText().toString()).append("-");
		builder.append(dls4.getText().toString());
		return builder.toString();
	}

	private EditText nts1, nts2, nts3, nts4, nts5, nts6;

	/**
	 * Joins six fields with five separators, a slash after the third; e.g. fields of 1, 3, 1, 3, 1
	 * and 2 characters give 11 + 5 = 16.
	 */
	private String getNtsAddress() {
		StringBuilder builder = new StringBuilder();
		builder.append(nts1.getText().toString()).append("-");
		builder.append(nts2.getText().toString()).append("-");
		builder.append(nts3.getText().toString()).append("/");
		builder.append(nts4.getText().toString()).append("-");
		builder.append(nts5.getText().toString()).append("-");
		builder.append(nts6.getText().toString());
		return builder.toString();
	}

	private void sendCallback(final String address, final int coordinateSystem) {
		validateAddress(address, coordinateSystem);
	}
	
	private void validateAddress(final String address, final int coordinateSystem) {
		validate(address, coordinateSystem, new Validator() {
			@Override
			public void success() {
				simpleCallback.onSimpleFinish(address, coordinateSystem);
			}

			@Override
			public void failure(String message) {
				Toaster.showLong(getContext(), message);
			}
		});
	}

	public void validate(final String address, final int coordinateSystem, final Validator listener) {
		if (coordinateIsCorrectLength(address, coordinateSystem)) {
			listener.success();
		} else {
			listener.failure("Please enter in a full coordinate value.");
		}
	}

	/**
	 * Checks length only, not content. System 1 needs 14 (four fields totalling 11 plus three
	 * dashes), system 0 needs 16 (six fields totalling 11 plus five separators), and any other
	 * code fails.
	 */
	private boolean coordinateIsCorrectLength(String address, int cordSystem) {
		if (cordSystem == 1 && address.length() == 14) {
			return true;
		}

		if (cordSystem == 0 && address.length() == 16) {
			return true;
		}

		return false;
	}


	/**
	 * Advances focus when a field reaches its length: fields 0, 2 and 4 after 1 character, fields
	 * 1 and 3 after 3. The last field has no case, so typing there never moves focus.
	 */
	private static class NTSTextWatcher implements TextWatcher {

		private List<EditText> group;
		private EditText target;

		public NTSTextWatcher(EditText target, List<EditText> group) {
			this.target = target;
			this.group = group;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) { }

		@Override
		public void afterTextChanged(Editable s) {
			int index = group.indexOf(target);
			// The watcher only works for a field inside its group; a field missing from the group
			// is a setup error.
			if(index==-1) throw new IllegalStateException();
			switch(index) {
				case 0:
					if(s.length()==1) {
						//move to next
						group.get(index+1).requestFocus();
					}
					break;
				case 1:
					if(s.length()==3) {
						//move to next
						group.get(index+1).requestFocus();
					}
					break;
				case 2:
					if(s.length()==1) {
						//move to next
						group.get(index+1).requestFocus();
					}
					break;
				case 3:
					if(s.length()==3) {
						//move to next
						group.get(index+1).requestFocus();
					}
					break;
				case 4:
					if(s.length()==1) {
						//move to next
						group.get(index+1).requestFocus();
					}
					break;
			}
		}
	}

	/**
	 * Advances after 2, 2 and 3 characters in the first three fields, and in the last field
	 * appends a W once it holds 2 characters.
	 */
	private static class DLSTextWatcher implements TextWatcher {
		private List<EditText> group;
		private EditText target;
		/**
		 * A flag kept per watcher and used only by the last field; it stops the W from being
		 * appended again.
		 */
		private boolean isW = false;

		public DLSTextWatcher(EditText target, List<EditText> group) {
			this.target = target;
			this.group = group;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) { }

		@Override
		public void afterTextChanged(Editable s) {
			int index = group.indexOf(target);
			if(index==-1) throw new IllegalStateException();
			switch(index) {
				case 0:
					if(s.length()==2) {
						//move to next
						group.get(index+1).requestFocus();
					}
					break;
				case 1:
					if(s.length()==2) {
						//move to next
						group.get(index+1).requestFocus();
					}
					break;
				case 2:
					if(s.length()==3) {
						//move to next
						group.get(index+1).requestFocus();
					}
					break;
				case 3:
					if(s.length()==2&&!isW) {
						//append W
						target.setText(s+"W");
						// Puts the cursor after the appended W so typing continues at the end.
						target.setSelection(target.getText().length());
						isW = true;
					}  else if(s.length()==1) {
						isW = false;
					}
					break;
			}
		}
	}

	/**
	 * Moves focus back one field when delete is pressed in an empty field other than the first.
	 */
	private static class BackMoveKeyListener implements android.view.View.OnKeyListener {

		private List<EditText> group;

		public BackMoveKeyListener(List<EditText> group) {
			this.group = group;
		}

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent ev) {

			EditText current = (EditText)view;
			int index = group.indexOf(current);

			Logger.info("kc="+keyCode);
			// Only the key-down of delete acts; index 0 is skipped because there is no earlier
			// field.
			if(keyCode==KeyEvent.KEYCODE_DEL && index>0) {
				if(ev.getAction() == KeyEvent.ACTION_DOWN &&
						current.getText().length()==0) {
					group.get(index-1).requestFocus();
				}
			}

			// Returns false so the delete key still reaches the field's normal handling.
			return false;
		}
	}
}
