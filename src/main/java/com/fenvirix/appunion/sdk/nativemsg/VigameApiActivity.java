/*
 * Full-screen host for the ad view that NativeData.openWeb passes through VigameUtils. onCreate
 * hides the navigation bar in sticky immersive mode, registers a finish receiver and lays the
 * stored view over the content, finishing at once if no view is stored. A RECEIVER_ACTION_FINISH
 * broadcast from this app closes it, and the back key does nothing.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.fenvirix.appunion.sdk.VigameUtils;

public class VigameApiActivity extends Activity {


    private FinishActivityRecevier mRecevier;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.setAttributes(params);
        super.onCreate(savedInstanceState);
        mRecevier = new FinishActivityRecevier();
        // Registered before the null check, so that an early finish still reaches onDestroy with a
        // registered receiver to unregister.
        registerFinishRecever();

        View adView = VigameUtils.getAdView();
        if (adView == null) {
            finish();
            return;
        }
        getWindow().addContentView(adView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void registerFinishRecever() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RECEIVER_ACTION_FINISH");
        // Not exported: only this app can close the activity.
        ContextCompat.registerReceiver(this, mRecevier, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        if(mRecevier!=null){
            unregisterReceiver(mRecevier);
        }
        super.onDestroy();
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }


    private class FinishActivityRecevier extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if("RECEIVER_ACTION_FINISH".equals(intent.getAction()))
                finish();
        }
    }

}
