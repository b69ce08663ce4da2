/*
 * Builds the lucky-draw screen inside a host activity and links its H5 page to a WebDrawListener.
 * openWebDraw must run first: it sets the layout and notch bar, creates a WebView with JavaScript
 * and DOM storage, wires the back and close buttons, and registers DrawBridge before loading the
 * url. Calls from the page arrive on the bridge thread, and all but the ready check are posted to
 * the main looper before reaching the listener. Results travel the other way through
 * returnAdResult, which runs the page's onAdResult function. The views that openWebDraw creates
 * are shared by the later calls.
 */
package com.libVigame.draw;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drameVio.WbWebDrawActivity;
import com.fenvirix.appunion.sdk.VigameUtils;
import com.wb.draw.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The lucky-draw H5 page: puts the page in an activity and bridges its calls to a WebDrawListener.
 * The page reaches the bridge as "WbDraw" and gets each ad result through onAdResult(type, result, position).
 */
public class WbWebDraw {

    private String mUrl;
    private View mRootView;
    private View mNotchView;
    private WebView mWebView;
    private WebDrawListener mListener;
    /**
     * Main-looper handler that moves bridge calls off the JavaScript thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public WbWebDraw(Context context) {
        // The page address comes from the "com.vigame.sdk.drawurl" meta-data, and is null when
        // that key is absent.
        this(context, VigameUtils.getMetaData(context, "com.vigame.sdk.drawurl"));
    }

    public WbWebDraw(Context context, String url) {
        mUrl = url;
    }

    public void openWebDraw(Activity activity, boolean matchNotchScreen, WebDrawListener listener) {
        mListener = listener;
        // Inflated with no parent and then set as the activity's whole content, replacing any view
        // set before.
        mRootView = LayoutInflater.from(activity).inflate(R.layout.wb_web_draw_layout, null);
        activity.setContentView(mRootView);

        mNotchView = mRootView.findViewById(R.id.fl_Notch);
        // The bar's height is set to the status bar's height before its visibility is chosen, so
        // showing it later needs no new layout values.
        mNotchView.getLayoutParams().height = WbWebDrawActivity.getStatusBarHeight(activity);
        setNotchViewVisibility(matchNotchScreen);

        final TextView tvTittle = mRootView.findViewById(R.id.tv_tittle);
        mWebView = new WebView(activity);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Keeps the header text in step with the page's title.
                tvTittle.setText(title);
            }
        });
        // Registered before loadUrl, because a WebView exposes an added interface only from the
        // next page load on; this lets the page's script find "WbDraw".
        mWebView.addJavascriptInterface(new DrawBridge(), "WbDraw");
        ((ViewGroup) mRootView.findViewById(R.id.webViewContainer)).addView(mWebView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mRootView.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first walks the page's own history and closes the draw only when no history
                // is left; the close button always closes.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    mListener.onDrawClose();
                }
            }
        });
        mRootView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDrawClose();
            }
        });
        mWebView.loadUrl(mUrl);
    }

    /**
     * Calls the page back with the result of an ad that it opened.
     */
    public void returnAdResult(String type, int result, String position) {
        if (mWebView != null) {
            // JSONObject.quote turns each string into a quoted, escaped JS literal, so type "" and
            // position draw_video give onAdResult("",0,"draw_video"); a null string becomes "".
            // Before openWebDraw this does nothing.
            mWebView.evaluateJavascript("onAdResult(" + JSONObject.quote(type) + "," + result + ","
                    + JSONObject.quote(position) + ")", null);
        }
    }

    public boolean hasNotchScreen(Activity activity) {
        // Display cutouts exist in the API only from Android 9 (P), so earlier versions report no
        // notch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // Root insets are null until the decor view is attached, and that case counts as no notch.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    public void setNotchViewColor(int color) {
        if (mNotchView != null) {
            mNotchView.setBackgroundColor(color);
        }
    }

    public void setNotchViewVisibility(boolean visible) {
        // Must run after openWebDraw, which creates mNotchView.
        mNotchView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * The page's calls arrive on the bridge thread; all but the ready check are handed to the main
     * thread.
     */
    private class DrawBridge {

        /**
         * Answered synchronously on the bridge thread so the page gets the boolean back; the
         * listener must therefore handle being called off the main thread.
         */
        @JavascriptInterface
        public boolean isAdReady(String position) {
            return mListener.onIsAdReady(position);
        }

        @JavascriptInterface
        public void openAd(final String position) {
            // Posted so the listener runs on the main thread, where it may touch views and start
            // activities.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onOpenAd(position);
                }
            });
        }

        @JavascriptInterface
        public void openMsgAd(final String position, final int x, final int y, final int width, final int height) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The page's coordinates and size are passed on unchanged; any fitting is left
                    // to the listener.
                    mListener.openMsgAd(position, x, y, width, height);
                }
            });
        }

        @JavascriptInterface
        public void closeAd(final String position) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.closeAd(position);
                }
            });
        }

        @JavascriptInterface
        public void closeDraw() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDrawClose();
                }
            });
        }

        /**
         * The values come as a JSON object; an empty or missing one gives an empty map.
         */
        @JavascriptInterface
        public void onEvent(final String eventName, String valueJson) {
            // The map is built before posting, so the listener gets a finished map. Each value is
            // read as text, so {"prize":"coin"} gives {prize=coin}. When parsing fails the stack
            // trace is printed and the listener is still called with whatever was collected.
            final HashMap<String, String> value = new HashMap<>();
            if (!TextUtils.isEmpty(valueJson)) {
                try {
                    JSONObject json = new JSONObject(valueJson);
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        value.put(key, json.getString(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onEvent(eventName, value);
                }
            });
        }
    }

    public interface WebDrawListener {
        boolean onIsAdReady(String position);

        void onOpenAd(String position);

        void openMsgAd(String position, int msgX, int msgY, int msgWidth, int msgHeight);

        void closeAd(String position);

        void onDrawClose();

        void onEvent(String eventName, Map<String, String> value);
    }
}
