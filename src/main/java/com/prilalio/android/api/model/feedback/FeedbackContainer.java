/*
 * Wraps a Feedback so it serializes under "feedback", with its note filled in at construction.
 */
package com.prilalio.android.api.model.feedback;

public class FeedbackContainer {
    public Feedback feedback = new Feedback();

    public FeedbackContainer(String feedbackNote) {
        feedback.feedbackNote = feedbackNote;
    }
}
