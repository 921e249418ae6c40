package com.prilalio.android.utils;

import java.util.HashMap;

/**
 * Works just like a regular <code>HashMap</code>, except all property keys are prefixed with
 * some specified value.  Additionally, empty values will be converted to the empty <code>String</code>.
 */
public class MixpanelAttributesMap extends HashMap<String, String> {
  private final String prefix;

  public MixpanelAttributesMap(String prefix) {
    this.prefix = prefix;
  }

  public void add(String key, String value) {
    // Key "x" with prefix "Well" is stored as "Well x"; a null value becomes "".
    put(prefix + " " + key, StringUtils.orDefault(value, ""));
  }
}
