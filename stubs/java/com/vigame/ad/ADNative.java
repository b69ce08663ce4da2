// Stand-in for the host game SDK's ad entry point. No ad network is linked here, so no position
// is ever ready and every open is answered as failed through the result callback.
package com.vigame.ad;

import android.util.Log;

import com.norneVio.ADManager;
import com.norneVio.ADParam;

public class ADNative {

    private static final String TAG = "ADNative";
    private static ADManager.AdParamCallback sAdResultCallback;

    public static void setAdResultCallback(ADManager.AdParamCallback callback) {
        sAdResultCallback = callback;
    }

    public static boolean isAdReady(String position) {
        return false;
    }

    public static void openAd(String position) {
        openAd(position, 0, 0, 0, 0, 0);
    }

    public static void openAd(String position, int width, int height, int x, int y, int flag) {
        Log.i(TAG, "openAd " + position + " width=" + width + " height=" + height + " x=" + x + " y=" + y);
        if (sAdResultCallback != null) {
            sAdResultCallback.onOpenResult(new ADParam("", position, 0), ADParam.ADOpenResult_Fail);
        }
    }

    public static void closeAd(String position) {
        Log.i(TAG, "closeAd " + position);
    }
}
