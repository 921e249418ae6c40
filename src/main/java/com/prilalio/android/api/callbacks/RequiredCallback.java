/*
 * Base Retrofit callback for requests the screen cannot do without. On failure it logs the error
 * and shows a RequestFailureDialog with a Runnable that finishes the owning Activity or dismisses
 * the owning Dialog. Success does nothing here.
 */
package com.prilalio.android.api.callbacks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.prilalio.android.api.RequestFailureDialog;
import com.prilalio.android.utils.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RequiredCallback<T> implements Callback<T> {
  private Activity activity;
  private Dialog dialog;
  private Context context;

  public RequiredCallback(Activity activity) {
    this.activity = activity;
    context = activity;
  }

  /**
   * The dialog's own Context is used to show the failure dialog.
   */
  public RequiredCallback(Dialog dialog) {
    this.dialog = dialog;
    context = dialog.getContext();
  }

  @Override public void success(T t, Response response) {}

  @Override public void failure(RetrofitError error) {
    Logger.error(error.getMessage());
    // goBack runs only if the failure dialog invokes this Runnable.
    new RequestFailureDialog(context, error, new Runnable() {
      @Override public void run() {
        goBack();
      }
    });
  }

  /**
   * Only one of activity and dialog is set, depending on which constructor built this callback.
   */
  private void goBack() {
    if (activity != null) activity.finish();
    if (dialog != null) dialog.dismiss();
  }
}
