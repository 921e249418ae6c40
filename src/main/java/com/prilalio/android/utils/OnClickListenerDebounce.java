/*
 * Click listener that runs the subclass's action at most once per wait milliseconds and drops
 * clicks that come sooner.
 */
package com.prilalio.android.utils;

import android.view.View;

import java.util.concurrent.atomic.AtomicLong;

public abstract class OnClickListenerDebounce implements View.OnClickListener {
  private final long wait;
  private final AtomicLong lastCalled;

  public OnClickListenerDebounce(long wait) {
    this.wait = wait;
    lastCalled = new AtomicLong(0);
  }

  @Override
  public void onClick(View v) {
    long currentTime = System.currentTimeMillis();

    // A zero timestamp means no click has run yet, so the first click always runs. With wait 500
    // and a run at t, a click at t+499 is dropped and one at t+500 runs.
    if (lastCalled.get() == 0 || timeToRun(currentTime)) {
      lastCalled.set(currentTime);
      executeClickAction(v);
    }
  }

  private long nextTimeToRun() {
    return lastCalled.get() + wait;
  }

  private boolean timeToRun(long currentTime) {
    return nextTimeToRun() <= currentTime;
  }

  protected abstract void executeClickAction(View v);
}
