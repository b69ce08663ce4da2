// Stand-in for the host game SDK's statistics module: logs each event with its values.
package com.vigame.tj;

import android.util.Log;

import java.util.HashMap;

public class TJNative {

    private static final String TAG = "TJNative";

    public static void event(String eventName) {
        Log.i(TAG, "event " + eventName);
    }

    public static void event(String eventName, HashMap<String, String> value) {
        Log.i(TAG, "event " + eventName + " " + value);
    }
}
