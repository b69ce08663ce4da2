/*
 * A plain WebView subclass that adds nothing beyond its one-argument constructor.
 */
package com.fenvirix.appunion.sdk.video;

import android.content.Context;
import android.webkit.WebView;

public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }
}
