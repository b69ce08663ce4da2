// Stand-in for the host game SDK's VigameLoader: follows the activity lifecycle calls and keeps
// the current activity.
package com.libVigame;

import android.app.Activity;
import android.util.Log;

public class VigameLoader {

    private static final String TAG = "VigameLoader";
    private static Activity sCurrentActivity;

    public static void activityOnCreate(Activity activity) {
        Log.i(TAG, "activityOnCreate " + activity.getClass().getSimpleName());
    }

    public static void activityOnResume(Activity activity) {
        Log.i(TAG, "activityOnResume " + activity.getClass().getSimpleName());
    }

    public static void activityOnPause(Activity activity) {
        Log.i(TAG, "activityOnPause " + activity.getClass().getSimpleName());
    }

    public static void activityOnDestroy(Activity activity) {
        Log.i(TAG, "activityOnDestroy " + activity.getClass().getSimpleName());
        if (sCurrentActivity == activity) {
            sCurrentActivity = null;
        }
    }

    public static void setCurrentActivity(Activity activity) {
        sCurrentActivity = activity;
    }
}
