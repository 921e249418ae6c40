/*
 * Tracks the app's foreground and background transitions through activity lifecycle callbacks and
 * posts SessionStarted on the Otto bus. Two atomic flags are shared between the callbacks.
 * onActivityStopped sets fromBackground when the top running task belongs to another package. The
 * next onActivityResumed consumes that flag and posts one event, tagged as a launch only the first
 * time. Resumes that move between this app's own activities post nothing.
 */
package com.prilalio.android.monitors;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.prilalio.android.events.SessionStarted;
import com.prilalio.android.utils.Logger;
import com.squareup.otto.Bus;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ApplicationLifeCycleMonitor implements Application.ActivityLifecycleCallbacks {
    /**
     * Starts true so that the very first resumed activity counts as a session start.
     */
    AtomicBoolean fromBackground = new AtomicBoolean(true);
    /**
     * Starts true and is cleared on the first session, so only the first SessionStarted reports a
     * launch.
     */
    AtomicBoolean appJustLaunched = new AtomicBoolean(true);
    final Bus eventBus;

    public ApplicationLifeCycleMonitor(Bus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // getAndSet clears the flag in the same step it is read, so several resumes after one
        // background period post only one event.
        boolean comingFromBackground = fromBackground.getAndSet(false);
        if (comingFromBackground) {
            // First session: true, giving LAUNCH; every later session: false, giving BACKGROUND.
            boolean justLaunched = appJustLaunched.getAndSet(false);
            eventBus.post(new SessionStarted(justLaunched));
            Logger.info("Resuming", "Launch", justLaunched, activity.getLocalClassName());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When this app's own activity is still on top, the flag is set to false, so switching
        // between activities does not start a new session.
        boolean goingToBackground = isGoingToBackground(activity);
        Logger.info("Going to background", goingToBackground);
        fromBackground.set(goingToBackground);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private boolean isGoingToBackground(Context context) {
        String lastActivityPackage = packageNameFromStack(context);
        return isOtherAppPackage(context, lastActivityPackage);
    }

    private String packageNameFromStack(Context context) {
        // Only the top task is asked for; when the list is empty, the app's own package is
        // returned, which counts as staying in the foreground.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager(context).getRunningTasks(1);
        return !tasks.isEmpty()
                ? tasks.get(0).topActivity.getPackageName()
                : context.getPackageName();
    }

    private boolean isOtherAppPackage(Context context, String packageName) {
        // Returns true when the top package is not this app.
        return !packageName.equals(context.getPackageName());
    }

    private ActivityManager activityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }
}
