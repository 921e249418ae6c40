/*
 * Event marking the start of a session, tagged as a fresh launch or a return from background;
 * constructing it logs its source.
 */
package com.prilalio.android.events;

import com.prilalio.android.utils.Logger;
import com.prilalio.android.utils.StringUtils;

public class SessionStarted {
    public final Source source;

    public SessionStarted(Source source) {
        this.source = source;
        Logger.info("Session started", source);
    }

    public SessionStarted(boolean appJustLaunched) {
        // True maps to LAUNCH and false to BACKGROUND.
        this(appJustLaunched ? Source.LAUNCH : Source.BACKGROUND);
    }

    public enum Source {
        BACKGROUND,
        LAUNCH;

        @Override
        public String toString() {
            return StringUtils.capitalize(super.toString());
        }
    }
}
