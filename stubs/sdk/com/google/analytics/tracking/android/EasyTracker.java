// Stand-in for Google Analytics v3's EasyTracker, which no registry here serves: nothing is
// sent. It keeps which activities are being tracked, from activityStart to activityStop.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker {
    private static EasyTracker instance;

    /** The activities started and not yet stopped, by class name. */
    public final List<String> tracked = new ArrayList<>();

    public static EasyTracker getInstance(Context context) {
        if (instance == null)
            instance = new EasyTracker();
        return instance;
    }

    public void activityStart(Activity activity) {
        tracked.add(activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        tracked.remove(activity.getClass().getName());
    }
}
