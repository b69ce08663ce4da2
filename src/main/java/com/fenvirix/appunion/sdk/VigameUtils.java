package com.fenvirix.appunion.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

public class VigameUtils {

    /**
     * Only one view waits, process-wide; a later setAdView replaces one that hasn't been taken
     * yet.
     */
    private static View mAdView;

    /**
     * Reads a meta-data value of the application; null when it is missing.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // Values that are not strings, such as numbers or booleans, come back as their
            // String.valueOf text.
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Keeps the view that VigameApiActivity shows next.
     */
    public static void setAdView(View adView) {
        mAdView = adView;
    }

    /**
     * Hands the waiting view over once; a second call gives null.
     */
    public static View getAdView() {
        View adView = mAdView;
        mAdView = null;
        return adView;
    }

    /**
     * Asks VigameApiActivity to finish.
     */
    public static void closeAdActivity(Context context) {
        Intent intent = new Intent("RECEIVER_ACTION_FINISH");
        // Limited to this app's package, so only its own receivers get the finish request.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5; 10 dp at 2.75 is 27.5, which gives 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
