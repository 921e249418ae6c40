/*
 * Listens on an Otto event bus from construction onward and forwards each SessionStarted event's
 * source, as text, to MixpanelEvents.sendSessionStart.
 */
package com.prilalio.android.analytics;

import com.prilalio.android.constant.MixpanelEvents;
import com.prilalio.android.events.SessionStarted;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class AnalyticsDispatcher {

  public AnalyticsDispatcher(Bus eventBus) {
    eventBus.register(this);
  }

  @Subscribe
  public void sessionStart(SessionStarted event) {
    MixpanelEvents.sendSessionStart(event.source.toString());
  }

}
