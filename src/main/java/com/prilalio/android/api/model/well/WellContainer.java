/*
 * Wraps a single Well in a field named well.
 */
package com.prilalio.android.api.model.well;

import com.prilalio.android.dao.Well;

public class WellContainer {
    public Well well;
}
