// Stand-in for the host game SDK's native core, which is not linked here.
package com.vigame;

import android.util.Log;

public class CoreNative {

    public static void init() {
        Log.i("CoreNative", "init");
    }
}
