package com.pelledor.service.utils;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Checks on form fields; surrounding spaces are ignored.
 */
public class InputValidator
{
  /**
   * True when anything but whitespace is left, so a field of only spaces counts as empty.
   */
  public static boolean hasText(EditText field) {
    return field.getText().toString().trim().length() > 0;
  }

  /**
   * An empty field passes only when it is not required.
   */
  public static boolean isEmailAddress(EditText field, boolean required) {
    String text = field.getText().toString().trim();
    if (text.length() == 0) {
      return !required;
    }
    // Matched on the trimmed text, so stray spaces around a valid address do not fail it.
    return Patterns.EMAIL_ADDRESS.matcher(text).matches();
  }
}
