/*
 * Declares a type with no fields or methods.
 */
package com.prilalio.android.api.model.rig;

public class RigUpdateRequest {
}
