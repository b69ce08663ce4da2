// Stand-in for the KuaiShou ad network's splash: the network cannot be had here, so it only logs.
package com.norneVio.ADAgents;

import android.util.Log;

public class KSSpalsh {

    public void openSplash(String type, String id, String title) {
        Log.i("KSSpalsh", "openSplash type=" + type + " id=" + id + " title=" + title);
    }
}
