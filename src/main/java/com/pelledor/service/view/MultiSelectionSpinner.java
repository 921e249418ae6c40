/*
 * Replaces the spinner's own drop-down with a multi-choice dialog over items, keeping the checked
 * state in the parallel selection array. Each change of items, selection or display mode, and each
 * tick in the dialog, rebuilds the one displayed line through updateDisplay. Closing the dialog
 * passes the checked positions to the close listener, which must be set before the first click.
 */
package com.pelledor.service.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner that opens a multi-choice list instead of its own drop-down. Its single displayed line
 * is either the chosen items or the prompt; the complete selection is reported when the list is
 * closed.
 */
public class MultiSelectionSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener
{
  public interface OnMultiSelectionSpinnerClose {
    void onDone(List<Integer> positions);
  }

  private String[] items = new String[0];
  private boolean[] selection = new boolean[0];
  private boolean showSelection = true;
  private OnMultiSelectionSpinnerClose onClose;
  /**
   * Always holds exactly one string, the text shown at the spinner's only position.
   */
  private final ArrayAdapter<String> displayAdapter;

  public MultiSelectionSpinner(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    displayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
    setAdapter(displayAdapter);
    updateDisplay();
  }

  public void setItems(List<String> items) {
    this.items = items.toArray(new String[items.size()]);
    selection = new boolean[this.items.length];
    updateDisplay();
  }

  /**
   * Checks exactly the items whose text is in selected; unknown names are ignored.
   */
  public void setSelection(List<String> selected) {
    // Needs setItems to have run first; duplicate texts in items are checked or cleared together.
    for (int i = 0; i < items.length; i++) {
      selection[i] = selected.contains(items[i]);
    }
    updateDisplay();
  }

  public void setShowSelection(boolean showSelection) {
    this.showSelection = showSelection;
    updateDisplay();
  }

  public void setOnMultiSelectionSpinnerClose(OnMultiSelectionSpinnerClose onClose) {
    this.onClose = onClose;
  }

  private List<Integer> getSelectedPositions() {
    List<Integer> positions = new ArrayList<Integer>();
    for (int i = 0; i < selection.length; i++) {
      if (selection[i]) positions.add(i);
    }
    return positions;
  }

  @Override
  public void onClick(DialogInterface dialog, int which, boolean isChecked) {
    // which indexes items; the text is refreshed at once, so it is already current before the
    // dialog closes.
    selection[which] = isChecked;
    updateDisplay();
  }

  @Override
  public boolean performClick() {
    // Returns true without calling the superclass, so the spinner's own drop-down never opens.
    AlertDialog dialog = new AlertDialog.Builder(getContext())
        .setTitle(getPrompt())
        .setMultiChoiceItems(items, selection, this)
        .setPositiveButton(android.R.string.ok, null)
        .create();
    // Dismissal follows both the OK button and back, so the listener hears either way of closing.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface d) {
        onClose.onDone(getSelectedPositions());
      }
    });
    dialog.show();
    return true;
  }

  private void updateDisplay() {
    String text;
    if (showSelection) {
      List<String> chosen = new ArrayList<String>();
      // Example: items A, B, C with A and C checked gives "A, C"; nothing checked gives an empty
      // line.
      for (int pos : getSelectedPositions()) chosen.add(items[pos]);
      text = TextUtils.join(", ", chosen);
    } else {
      text = getPrompt() == null ? "" : getPrompt().toString();
    }
    displayAdapter.clear();
    displayAdapter.add(text);
  }
}
