/*
 * Tracks the activities that are alive, in the order they were created, for code that needs the
 * top one or all of them. DemoApplication registers one instance before any activity opens, so the
 * list covers every activity of the process.
 */
package com.drasadex.group.mall.common.interfaceOrImplement;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities in order, so that logout can finish them all.
 */
public class UserActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Creation order: the last item is the newest, and an item is removed when its activity is
     * destroyed.
     */
    private final List<Activity> activityList = new ArrayList<>();

    public List<Activity> getActivityList() {
        // Returns the live list itself, so callers see later changes too.
        return activityList;
    }

    /** The activity opened last, or null. */
    public Activity current() {
        // The newest live activity, which need not be the one in front.
        return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityList.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroyed activities are removed so the list keeps no finished activity.
        activityList.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
