package com.prilalio.android.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import retrofit.RetrofitError;

/**
 * Shows itself on construction: tells the user why a request failed and runs onDone once the
 * dialog is closed, whether by its button or by back.
 */
public class RequestFailureDialog {

  /**
   * Nothing needs to be kept; the dialog is already shown when the constructor returns.
   */
  public RequestFailureDialog(Context context, RetrofitError error, final Runnable onDone) {
    AlertDialog dialog = new AlertDialog.Builder(context)
        .setTitle("Request failed")
        .setMessage(messageFor(error))
        .setPositiveButton(android.R.string.ok, null)
        .create();
    // The button has no listener of its own; dismissal alone runs onDone.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override public void onDismiss(DialogInterface d) {
        onDone.run();
      }
    });
    dialog.show();
  }

  private static String messageFor(RetrofitError error) {
    // No response arrived, so there is no status to report.
    if (error.getKind() == RetrofitError.Kind.NETWORK) {
      return "Could not reach the server. Please check your connection and try again.";
    }
    // Only an HTTP error carries a response; its status goes into the text, e.g. "(error 503)".
    if (error.getKind() == RetrofitError.Kind.HTTP) {
      return "The server could not complete the request (error " + error.getResponse().getStatus()
          + "). Please try again later.";
    }
    // CONVERSION and UNEXPECTED errors end up here.
    return "Something went wrong. Please try again later.";
  }
}
