// Stand-in for the host ad framework's BaseAdapter, which each ad network's adapter extends:
// keeps the activity and whether the adapter finished its init.
package com.norneVio;

import android.app.Activity;

public abstract class BaseAdapter {

    protected Activity mActivity;
    protected boolean mInitFinished = false;

    public boolean init(Activity activity) {
        setActivity(activity);
        return true;
    }

    public void onInitFinish() {
        mInitFinished = true;
    }

    public abstract String getName();

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public boolean onBackPressed() {
        return false;
    }

    public abstract void loadAdSource(ADSourceParam adSourceParam);

    public abstract void loadAD(ADParam adParam);

    public abstract void openAD(ADParam adParam);

    public abstract void closeAD(ADParam adParam);

    public abstract void checkAd(ADParam adParam);

    public void onResume(Activity activity) {
    }
}
