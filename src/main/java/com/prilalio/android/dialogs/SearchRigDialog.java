/*
 * Concrete form of the abstract coordinate-search dialog that passes its constructor arguments
 * straight through.
 */
package com.prilalio.android.dialogs;

import android.app.Activity;

public class SearchRigDialog extends SearchRigBaseDialog {

	public SearchRigDialog(Activity activity, boolean performingAddressSearch, OnSimpleFinished callback) {
		super(activity, performingAddressSearch, callback);
	}

}
