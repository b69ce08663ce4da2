/*
 * Hosts the web draw view in a full-screen activity, decides whether the view should extend into
 * the notch area, and passes the page's ad and event requests to the native ad and analytics
 * layers. onCreate copies an "openUrl" query parameter from the launch intent into the shared URL
 * and gets the view from the singleton. It then measures the real size and the display metrics,
 * computes matchNotchScreen from the API level and navigation bar state, and applies any host
 * override before opening the view with a listener. The sizes and the flag stored there are read
 * later by the listener and by a one-time layout check in onResume. The static helpers measure the
 * screen, bar heights and navigation bar visibility.
 */
package com.drameVio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.norneVio.utils.AdUtils;
import com.libVigame.VigameLoader;
import com.libVigame.draw.WbWebDraw;
import com.vigame.CoreNative;
import com.vigame.ad.ADNative;
import com.vigame.tj.TJNative;

import java.util.HashMap;
import java.util.Map;

public class WbWebDrawActivity extends Activity {
    private String TAG = "WbWebDrawActivity";
    private WbWebDraw webDraw;

    /**
     * Display metrics size in pixels; message ads are clipped to it, and the notch check in
     * onResume compares against windowHeight.
     */
    private int windowHeight;
    private int windowWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        WindowManager.LayoutParams wLP = window.getAttributes();
        wLP.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.setAttributes(wLP);
        super.onCreate(savedInstanceState);
        // Zero animations on entry; onDrawClose does the same on exit.
        overridePendingTransition(0, 0);

        // The URL only takes effect if no view is cached yet, since getWebDraw reuses an existing
        // one.
        if (getIntent() != null && getIntent().getData() != null) {
            String actUrl = getIntent().getData().getQueryParameter("openUrl");
            if (!TextUtils.isEmpty(actUrl)) {
                WbLuckyDrawWeb.mUrl = actUrl;
            }
        }

        // If no instance exists yet, this creates it with this activity as its context.
        webDraw = WbLuckyDrawWeb.getInstance(this, WbLuckyDrawWeb.mUrl).getWebDraw();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point outPoint1 = new Point();
        display.getRealSize(outPoint1);
        Log.i(TAG, "screenHeight1=" + outPoint1.y);
        // Real height including system bars; onResume compares the root view height against it.
        screenHeight = outPoint1.y;

        Point outPoint2 = new Point();
        display.getSize(outPoint2);
        Log.i(TAG, "screenHeight2=" + outPoint2.y);

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        windowWidth = metrics.widthPixels;
        windowHeight = metrics.heightPixels;

        Log.i(TAG, "has notch:" + webDraw.hasNotchScreen(this) + ",notch height=" + getStatusBarHeight(this));
        Rect frameRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frameRect);
        // On API 27 and lower the flag is decided only when the visible frame is no taller than
        // windowHeight; otherwise it keeps its initial true. It is true when the window reaches
        // the real height and a navigation bar shows, or when the device has a notch and the
        // visible frame spans the full real height. Example: real height 2340, window 2340,
        // navigation bar shown gives true.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            if (frameRect.height() <= windowHeight) {
                if (windowHeight >= outPoint1.y && isNavigationBarShow(this)) {
                    matchNotchScreen = true;
                } else {
                    matchNotchScreen = false;
                }
                if (webDraw.hasNotchScreen(this)&&frameRect.height()==outPoint1.y){
                    matchNotchScreen=true;
                }
            }
        } else {
            // From API 28 on, only navigation bar visibility decides.
            if (isNavigationBarShow(this)) {
                matchNotchScreen = true;
            } else {
                matchNotchScreen = false;
            }
        }

        // A value set through setMatchNotchScreen overrides the computed result; -1 leaves it
        // unchanged.
        if (WbLuckyDrawWeb.getInstance(this, WbLuckyDrawWeb.mUrl).getMatchNotchScreen() == 1) {
            matchNotchScreen = true;
        } else if (WbLuckyDrawWeb.getInstance(this, WbLuckyDrawWeb.mUrl).getMatchNotchScreen() == 0) {
            matchNotchScreen = false;
        }

        Log.i(TAG, "windowHeight=" + windowHeight + ",activityHeaight=" + frameRect.height() + ",isNavigationBarShow=" + isNavigationBarShow(this) + ",matchNotchScreen=" + matchNotchScreen);
        webDraw.openWebDraw(this, matchNotchScreen,
                new WbWebDraw.WebDrawListener() {
                    @Override
                    public boolean onIsAdReady(String position) {
                        return ADNative.isAdReady(position);
                    }

                    @Override
                    public void onOpenAd(String position) {
                        // Adding the position lets the singleton's callback send the open result
                        // back to the page.
                        WbLuckyDrawWeb.getInstance(WbWebDrawActivity.this, WbLuckyDrawWeb.mUrl).positionSet.add(position);
                        ADNative.openAd(position);
                    }

                    @Override
                    public void openMsgAd(String position, int msgX, int msgY, int msgWidth, int msgHeight) {
                        WbLuckyDrawWeb.getInstance(WbWebDrawActivity.this, WbLuckyDrawWeb.mUrl).positionSet.add(position);

                        int mWidth;
                        int mHeight;
                        int mx;
                        int my;
                        int openWidth = msgWidth;
                        int openHeight = msgHeight;

                        //feed流的y起始点向下移40dp
                        int actDy = AdUtils.dip2px(WbWebDrawActivity.this, 40.0F);
                        // Example: windowHeight 2000, msgY 1500, 40dp of 120px and msgHeight 500
                        // give my 1620, and the height below is clipped to 380 so the ad ends at
                        // the window bottom.
                        my = msgY + actDy;

                        if (my + openHeight >= windowHeight) {
                            openHeight = windowHeight - my;
                        }
                        mHeight = openHeight;

                        //留出x轴的2倍空间
                        int actX = msgX * 2;
                        // Leaves the msgX margin on both sides: windowWidth 1080, msgX 40 and
                        // msgWidth 1080 give a width of 1000; narrower ads keep their width.
                        if (openWidth + actX >= windowWidth) {
                            openWidth = windowWidth - actX;
                        }
                        mWidth = openWidth;
                        mx = msgX;
                        Log.i(TAG, position + " ,width=" + mWidth + ", height=" + mHeight + ", x=" + mx + ", y=" + my);

                        ADNative.openAd(position, mWidth, mHeight, mx, my, 1);
                    }

                    @Override
                    public void closeAd(String position) {
                        ADNative.closeAd(position);
                    }

                    @Override
                    public void onDrawClose() {
                        // Clearing the cached view first means the next launch builds a fresh one.
                        WbLuckyDrawWeb.getInstance(getBaseContext(), WbLuckyDrawWeb.mUrl).onClose();
                        WbWebDrawActivity.this.finish();
                        WbWebDrawActivity.this.overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onEvent(String eventName, Map<String, String> value) {
                        if (value != null && value.size() > 0) {
                            // The cast requires the page to pass a HashMap; any other Map type
                            // throws ClassCastException.
                            HashMap<String, String> userData = (HashMap<String, String>) value;
                            TJNative.event(eventName, userData);
                        } else {
                            // Null or empty maps report the event name alone.
                            TJNative.event(eventName);
                        }
                    }
                });

        // Fully transparent colour; it goes through the singleton's cached view, which the
        // getWebDraw call above has set.
        WbLuckyDrawWeb.getInstance(getBaseContext(), WbLuckyDrawWeb.mUrl).setNotchColor(Color.parseColor("#00000000"));

        VigameLoader.activityOnCreate(this);
        VigameLoader.setCurrentActivity(this);
        CoreNative.init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VigameLoader.activityOnResume(this);

        // The listener removes itself on its first call, so it runs once per resume; time keeps
        // counting across resumes, so only the first resume's layout reaches the check.
        webDraw.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                time++;
                webDraw.getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (time == 1) {
                    int frameHeight = webDraw.getRootView().getMeasuredHeight();
                    Log.i(TAG, "RootView height=" + frameHeight);
                    // A root taller than windowHeight and equal to the real height covers the bar
                    // area, so the notch view is shown.
                    if (frameHeight > windowHeight && frameHeight == screenHeight) {
                        webDraw.setNotchViewVisibility(true);
                    }
                    // Example: windowHeight 2200, status bar 80 and root height 2120 with matching
                    // on hide the notch view.
                    if (frameHeight + getStatusBarHeight(WbWebDrawActivity.this) == windowHeight && matchNotchScreen) {
                        webDraw.setNotchViewVisibility(false);
                    }
                }
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        VigameLoader.activityOnPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VigameLoader.activityOnDestroy(this);
    }

    /**
     * Empty body, so the back key does nothing; the activity finishes only through onDrawClose.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 获取屏幕尺寸（剪开状态栏）
     *
     * @param activity activity
     * @return 屏幕尺寸
     */
    public static Point getScreenSize(@NonNull Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        // getSize gives the app area, which can be smaller than getScreenRealSize when system bars
        // take space.
        display.getSize(outPoint);
        return outPoint;
    }

    /**
     * 获取屏幕尺寸（包含状态栏）
     *
     * @param activity activity
     * @return 真实屏幕尺寸
     */
    public static Point getScreenRealSize(@NonNull Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        // From API 17 the real size includes system decoration; below it falls back to getSize, so
        // both helpers return the same value there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(outPoint);
        } else {
            display.getSize(outPoint);
        }
        return outPoint;
    }

    /**
     * 获取屏幕尺寸（单位DP）（剪开状态栏）
     *
     * @param activity activity
     * @return 屏幕尺寸
     */
    @SuppressWarnings("deprecation")
    public static Point getScreenSizeDP(@NonNull Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // 不带单位
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        int densityDpi = dm.densityDpi;
        float density = dm.density;
        // 带单位DP
        int widthDP = (int) (dm.widthPixels / density);
        int heightDP = (int) (dm.heightPixels / density);
        return new Point(widthDP, heightDP);
    }

    /**
     * 获取状态栏高度
     *
     * @param activity activity
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(@NonNull Activity activity) {
        int result = 0;
        // Looks up the platform dimension by name; 0 is returned when the resource is not found.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 获取底部导航栏高度
     *
     * @param activity activity
     * @return 底部导航栏高度
     */
    public static int getNavigationBarHeight(@NonNull Activity activity) {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 检查是否存在NavigationBar
     *
     * @param activity activity
     * @return 是否存在NavigationBar
     */
    public static boolean hasNavigationBar(@NonNull Activity activity) {
        boolean hasNavigationBar;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point realSize = getScreenSize(activity);
            Point screenSize = getScreenRealSize(activity);
            // Any difference between the two sizes, on either axis, counts as having a navigation
            // bar.
            hasNavigationBar = screenSize.y != realSize.y || screenSize.x != realSize.x;
        } else {
            // Below API 17, having neither a permanent menu key nor a hardware back key is taken
            // as having a navigation bar.
            boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasNavigationBar = !hasMenuKey && !hasBackKey;
        }
        return hasNavigationBar;
    }

    /**
     * 导航栏是否存在并显示
     *
     * @param activity activity
     * @return 导航栏是否存在并显示
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isNavigationBarShow(@NonNull Activity activity) {
        // 是否默认拥有
        if (!hasNavigationBar(activity)) {
            return false;
        }
        boolean isShow;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point size = getScreenSize(activity);
            Point realSize = getScreenRealSize(activity);
            Rect rect = getScreenVisibleRect(activity);
            // Shown only when the visible frame does not reach the real bottom and the app height
            // differs from the real height.
            isShow = rect.bottom != realSize.y && realSize.y != size.y;
        } else {
            boolean menuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean backKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            isShow = !menuKey && !backKey;
        }
        return isShow;
    }

    private int screenHeight;
    /**
     * Counts layout callbacks across all resumes; never reset.
     */
    private int time = 0;
    /**
     * Starts true; stays true on API 27 and lower when the visible frame is taller than
     * windowHeight.
     */
    private boolean matchNotchScreen=true;

    /**
     * 获取屏幕可见区域
     *
     * @param activity activity
     * @return 屏幕可见区域
     */
    public static Rect getScreenVisibleRect(@NonNull Activity activity) {
        Rect frameRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frameRect);
        return frameRect;
    }
}
