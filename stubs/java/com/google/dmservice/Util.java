// Stand-in for another library's app-store jump: a market intent for the package named by
// "pkgName" in the params; false when no activity can take it.
package com.google.dmservice;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class Util {

    public static boolean jumpToAppStore(HashMap<String, String> params) {
        Context context = ActivityThread.currentApplication();
        String pkgName = params.get("pkgName");
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
