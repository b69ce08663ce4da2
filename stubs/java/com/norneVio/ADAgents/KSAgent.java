// Stand-in for the KuaiShou ad network's agent: the network cannot be had here. Loads succeed only
// after initKsSDK with a non-empty app id, an open succeeds only for a loaded ad; each call is
// logged and its result set on the ADParam.
package com.norneVio.ADAgents;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.norneVio.ADParam;

import java.util.HashSet;
import java.util.Set;

public class KSAgent {

    private static final String TAG = "KSAgent";
    private static String sAppId;
    private final Set<ADParam> mLoaded = new HashSet<>();
    private Activity mActivity;

    public static void initKsSDK(Application application, String appId) {
        Log.i(TAG, "initKsSDK appId=" + appId);
        sAppId = appId;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void loadMsg(ADParam adParam) {
        load("loadMsg", adParam);
    }

    public void loadVideo(ADParam adParam) {
        load("loadVideo", adParam);
    }

    public void loadInterstitial(ADParam adParam) {
        load("loadInterstitial", adParam);
    }

    public void loadSplash(ADParam adParam) {
        load("loadSplash", adParam);
    }

    public void openFullScreenMsg(ADParam adParam) {
        open("openFullScreenMsg", adParam);
    }

    public void openNoButtonMsg(ADParam adParam) {
        open("openNoButtonMsg", adParam);
    }

    public void openMsg(ADParam adParam) {
        open("openMsg", adParam);
    }

    public void openVideo(ADParam adParam) {
        open("openVideo", adParam);
    }

    public void openInterstitial(ADParam adParam) {
        open("openInterstitial", adParam);
    }

    public void openSplash(ADParam adParam) {
        open("openSplash", adParam);
    }

    public void closeFullScreenMsg(ADParam adParam) {
        close("closeFullScreenMsg", adParam);
    }

    public void closeNoButtonMsg(ADParam adParam) {
        close("closeNoButtonMsg", adParam);
    }

    public void closeMsg(ADParam adParam) {
        close("closeMsg", adParam);
    }

    public void closeVideo(ADParam adParam) {
        close("closeVideo", adParam);
    }

    public void closeIntersitial(ADParam adParam) {
        close("closeIntersitial", adParam);
    }

    private void load(String call, ADParam adParam) {
        Log.i(TAG, call + " " + adParam.getPositionName());
        if (TextUtils.isEmpty(sAppId)) {
            adParam.setStatusLoadFail();
        } else {
            mLoaded.add(adParam);
            adParam.setStatusLoadSuccess();
        }
    }

    private void open(String call, ADParam adParam) {
        Log.i(TAG, call + " " + adParam.getPositionName());
        if (mActivity != null && mLoaded.remove(adParam)) {
            adParam.setStatusOpenSuccess();
        } else {
            adParam.setStatusOpenFail();
        }
    }

    private void close(String call, ADParam adParam) {
        Log.i(TAG, call + " " + adParam.getPositionName());
        adParam.setStatusClosed();
    }
}
