package com.fenvirix.appunion.sdk.nativemsg.icon;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebViewClient;

import com.fenvirix.appunion.sdk.video.MyWebView;

/**
 * Shows the lucky-draw page at the "openUrl" extra when the draw SDK is not there.
 */
public class IconDrawActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyWebView webView = new MyWebView(this);
        // JavaScript is on for the page; the plain WebViewClient keeps link navigation inside this
        // WebView and doesn't hand it to another app.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("openUrl"));
    }
}
