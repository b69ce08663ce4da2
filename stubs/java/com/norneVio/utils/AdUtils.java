// Stand-in for the host ad framework's AdUtils: dp to px.
package com.norneVio.utils;

import android.content.Context;

public class AdUtils {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
