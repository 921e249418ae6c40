/*
 * Carries a note that serializes to JSON under feedback_note.
 */
package com.prilalio.android.api.model.feedback;

import com.google.gson.annotations.SerializedName;

public class Feedback {
    @SerializedName("feedback_note")
    public String feedbackNote;
}
