/*
 * Holds one native ad's content and turns what the user does with it into callbacks, reports and
 * actions. Setters fill the fields, and then registerView hooks a root view. The first time that
 * view attaches while shown, it fires onShow and sends a show report. A click listener installed a
 * moment later sends every click through clickAd, which sends one click report and then branches
 * on the numeric type: APK download, app launch, web page, store page, deep link, mini program or
 * draw page. downloadVideo fetches and prepares a video in a MediaView and keeps the outcome, so a
 * video listener set later still hears it. destroyAd releases the media and web views and clears
 * the content.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.dmservice.Util;
import com.draraLia.API.R;
import com.drameVio.WbLuckyDrawWeb;
import com.fenvirix.appunion.sdk.Md5Utils;
import com.fenvirix.appunion.sdk.VigameUtils;
import com.fenvirix.appunion.sdk.nativemsg.icon.IconDrawActivity;
import com.fenvirix.appunion.sdk.video.MyWebView;
import com.fenvirix.appunion.sdk.video.VideoViewListener;
import com.fenvirix.appunion.sdk.video.fullscreenplaque.DownLoader;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class NativeData implements Serializable {

    /**
     * Values compared against renderType. Only TypePlaqueVideo and TypeRewardVideo are tested in
     * this class: those two stop a finished video from replaying, and they show web pages inside
     * the registered view rather than in VigameApiActivity.
     */
    public static final String TypeBanner = "banner";
    public static final String TypePlaque = "plaque";
    public static final String TypePlaqueVideo = "plaqueVideo";
    public static final String TypeRewardVideo = "video";
    public static final String TypeVideoMsg = "videoMsg";
    public static final String TypeIMGMsg = "imageMsg";
    public static final String TypeMiniVideo = "miniVideo";

    private String TAG = "VigameNativeAd";
    private Activity mActivity;
    /**
     * adClickReportUrl and adShowReportUrl are the bases that the click and show report URLs are
     * built on. adId is appended to both as the id parameter.
     */
    private String tittle, desc, iconUrl, renderType, buttonDesc, videoUrl, adId, adClickReportUrl, adShowReportUrl;

    /**
     * Kept so that setVideoListener can replay a load result that arrived before any listener was
     * set.
     */
    private boolean isVideoReady = false;
    private String videoDownloadErrorMsg = null;

    private Bitmap logoBitmap;
    private List<String> imgList;
    /**
     * type selects the action in clickAd, with cases 1 to 8; any other value only triggers the
     * listener and the report. clickTime counts clicks while an APK download of type 1 is running.
     */
    private int type, clickTime = 0;
    private String apkUrl, openUrl, pkgName, param;
    /**
     * reportClicked and isShowOnce start true and are cleared after the first click report and the
     * first show report, so each report goes out at most once per instance.
     */
    private boolean isInstalled, reportClicked = true, isShowOnce = true;

    private MediaView mMediaView;
    private Context mContext;
    private NativeAd.NativeAdVideoListener mVideoListener;
    private NativeAd.NativeAdDownloadListener mDownloadListener;
    private NativeAd.NativeAdInteractionListener mAdInteractionListener;
    private ViewGroup mRootRegisterView;
    private WebView mWebView;

    public NativeData(Context context) {
        mContext = context;
    }

    /**
     * 注册广告视图
     */
    private void registerView(final Activity activity, final ViewGroup rootView, NativeAd.NativeAdInteractionListener listener) {
        // Stores the activity and then registers exactly as the public overload does.
        mActivity = activity;
        registerView(rootView, listener);
    }

    public void registerView(final ViewGroup rootView, NativeAd.NativeAdInteractionListener listener) {

        // The listener must be non-null, because the attach callback and clickAd call onShow and
        // onClick on it.
        mRootRegisterView = rootView;
        mAdInteractionListener = listener;

        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The attach callback can run again on every re-attach. isShowOnce limits onShow
                // and the show report to the first attach at which the view is actually shown; an
                // attach while the view is hidden only logs.
                if (rootView.isShown() && isShowOnce) {
                    mAdInteractionListener.onShow();
                    isShowOnce = false;
                    HttpServer.getInstance().report2Server(mContext, getShowReportParam(), new HttpServer.RequestResultListener() {
                        @Override
                        public void onFail(String errorMsg) {
                            Log.i(TAG, "report show failed,"+errorMsg);
                        }

                        @Override
                        public void onSuccess(String data) {
                            Log.i(TAG, "Report show success,data:" + data);
                        }
                    });
                } else {
                    Log.i(TAG, "rootView is not visible");
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        // The progress listener is keyed by apkUrl as it is at this moment, so setApkUrl must come
        // before registerView. A progress of 100 counts as finished: the button text changes to
        // the install prompt and onDownloadFinish fires. Other values are forwarded as they are,
        // and nothing happens without a download listener.
        DownLoader.getInstance().setDownloadProgressListener(apkUrl, new DownLoader.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                if (mDownloadListener != null) {
                    if (progress == 100) {
                        buttonDesc = "点击安装";
                        mDownloadListener.onDownloadFinish();
                    } else
                        mDownloadListener.onDownloading(progress);
                }
            }
        });

        // Runs through the view's message queue, so the click listener is installed after this
        // method has returned rather than during it.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                addClickEvent(rootView);
            }
        });
    }

    /**
     * 设置下载状态监听
     */
    public void setDownLoadListener(NativeAd.NativeAdDownloadListener downLoadListener) {
        mDownloadListener = downLoadListener;
    }

    public void setVideoListener(NativeAd.NativeAdVideoListener listener) {
        mVideoListener = listener;
        // A listener set after the video has already loaded or failed gets that outcome at once.
        // The listener passed in must be non-null.
        if (isVideoReady)
            mVideoListener.onVideoLoaded();
        if (videoDownloadErrorMsg != null)
            mVideoListener.onVideoLoadFailed(videoDownloadErrorMsg);
    }

    /**
     * 手动触发一次广告点击
     * 注意：如果调用了registerView方法，就不需要调用此方法，否则会多计一次点击
     */
    public void customClickAd() {
        // Follows the same path as a click on the registered view: the listener's onClick, the
        // one-time click report, then the action for type.
        clickAd();
    }

    /**
     * 释放掉所有和此广告相关的资源
     */
    public void destroyAd() {
        // Afterwards the content getters return null. The interaction listener, root view, report
        // URLs, adId, type and param are left as they were.
        if (mMediaView != null) {
            mMediaView.destroy();
            mMediaView = null;
        }
        tittle = null;
        desc = null;
        iconUrl = null;
        logoBitmap = null;
        buttonDesc = null;
        imgList = null;
        pkgName = null;
        videoUrl = null;
        mVideoListener = null;
        mMediaView = null;
        apkUrl = null;
        openUrl = null;
        if (mWebView != null)
            mWebView.destroy();
        mWebView = null;
        mDownloadListener = null;
    }

    void downloadVideo() {
        // An empty URL is reported to the listener as a load failure right away.
        if (TextUtils.isEmpty(videoUrl) && mVideoListener != null) {
            mVideoListener.onVideoLoadFailed("视频下载地址为空");
        }
        // A fresh MediaView replaces any earlier one. The success callback below prepares it only
        // if destroyAd has not cleared it in the meantime.
        mMediaView = new MediaView(mContext);
        DownLoader.getInstance().downLod(mContext, videoUrl, 0, new DownLoader.DownListener() {
            @Override
            public void onDownloading(int progess) {

            }

            @Override
            public void onDownloadFail(String errorMsg) {
                // Stored so that a listener attached later is still told about the failure.
                videoDownloadErrorMsg = errorMsg;
                if (mVideoListener != null)
                    mVideoListener.onVideoLoadFailed(errorMsg);
            }

            @Override
            public void onDownloadSuccess(final String path, final DownLoader.DownListener listener) {
                Log.i(TAG, "Video download finish");
                if (mMediaView != null)
                    mMediaView.prepare(path, new VideoViewListener() {
                        @Override
                        public void onVideoPrepared() {
                            // From here on, onVideoError reports playback errors instead of load
                            // failures.
                            isVideoReady = true;
                            Log.i(TAG, "Video prepared");
                            if (mVideoListener != null)
                                mVideoListener.onVideoLoaded();
                        }

                        @Override
                        public void onVideoDownloaded(String path) {

                        }

                        @Override
                        public void onVideoStartPlay() {
                            if (mVideoListener != null)
                                mVideoListener.onVideoPlayStart();
                        }

                        @Override
                        public void onVideoDownloadFail() {
                        }

                        @Override
                        public void onVideoFinish() {
                            if (mVideoListener != null)
                                mVideoListener.onVideoPlayFinish();
                            // Any other render type restarts the video once it finishes, so it
                            // loops; plaque video and reward video stop after one play. renderType
                            // must be non-null by now.
                            if (renderType.equals(TypePlaqueVideo) || renderType.equals(TypeRewardVideo))
                                return;
                            if (mMediaView != null)
                                mMediaView.startVideo();
                        }

                        @Override
                        public void onVideoError(String errorMsg) {
                            // Once preparation has succeeded, an error is a playback error; before
                            // that it is a load failure, and the downloader is told the file
                            // failed so a cached file at that path is handled by its failure path.
                            // The ad may have been destroyed already.
                            if (mMediaView != null)
                                mMediaView.destroy();
                            if (!isVideoReady)
                                DownLoader.getInstance().setDownloadFail(path, listener);
                            if (mVideoListener != null) {
                                if (isVideoReady) {
                                    mVideoListener.onVideoPlayError(errorMsg);
                                    Log.i(TAG, "Video play error,errorMsg:" + errorMsg);
                                } else {
                                    mVideoListener.onVideoLoadFailed(errorMsg);
                                    Log.i(TAG, "Video prepare failed,errorMsg:" + errorMsg);
                                }
                            }
                        }
                    }, renderType);
            }
        });
    }

    private void addClickEvent(final ViewGroup rootView) {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAd();
            }
        });
    }

    private void clickAd() {

        // Order of steps: the listener's onClick, then the click report at most once, then the
        // action for type.
        if (mAdInteractionListener != null)
            mAdInteractionListener.onClick();

        if (reportClicked) {
            // The flag is cleared before the request goes out, so a failed click report is not
            // sent again.
            reportClicked = false;
            HttpServer.getInstance().report2Server(mContext, getClickReportParam(), new HttpServer.RequestResultListener() {
                @Override
                public void onFail(String errorMsg) {
                    Log.i(TAG, "Report click fail,errorMsg=" + errorMsg);
                }

                @Override
                public void onSuccess(String data) {
                    Log.i(TAG, "Report click success,data:" + data);
                }
            });
        }

        switch (type) {
            case 1:
                // If the app is installed, it is opened by pkgName; otherwise the first click
                // downloads apkUrl.
                if (isInstalled) {
                    openApp(pkgName);
                } else {
                    // Only the first click starts the APK download; further clicks show a toast
                    // until the download ends, successful or not, and resets the counter to zero.
                    clickTime++;
                    // Example: on the first click clickTime becomes 1 and the download starts. A
                    // second click before it ends makes clickTime 2 and only shows the toast. A
                    // success or failure callback puts it back to 0, so the next click starts a
                    // new download.
                    if (clickTime == 1) {

                        if (mDownloadListener != null) {
                            mDownloadListener.onDownloadStart();
                        }
                        DownLoader.getInstance().downLod(mContext, apkUrl, 1, new DownLoader.DownListener() {
                            @Override
                            public void onDownloadFail(String errorMsg) {
                                clickTime = 0;
                                if (mDownloadListener != null)
                                    mDownloadListener.onDownloadFailed(errorMsg);
                            }

                            @Override
                            public void onDownloading(int progess) {

                                if (mDownloadListener != null)
                                    mDownloadListener.onDownloading(progess);
                            }

                            @Override
                            public void onDownloadSuccess(String filePath, DownLoader.DownListener listener) {
                                clickTime = 0;
                                if (mDownloadListener != null)
                                    mDownloadListener.onDownloadFinish();
                            }
                        });
                    } else {
                        Toast.makeText(mContext, "下载中", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 2:
                // openUrl is opened in a new in-app web view.
                openWeb(openUrl);
                break;
            case 3:
                // param is used as the mini program's app id and openUrl as its original id.
                openProgram(param, openUrl);
                break;
            case 4:
                // openUrl is the package whose store page is shown, and param, if non-null, limits
                // the intent to that store app.
                openMarket(openUrl, param);
                break;
            case 5:
                // openUrl is treated as a package name here, not as a URL.
                openApp(openUrl);
                break;
            case 6:
                // openUrl is fired as a view intent, and param is the web fallback.
                openDeepLink();
                break;
            case 7:
                // openUrl is the draw page address.
                openDraw();
                break;
            case 8:
                // openUrl is the web fallback and param is the JSON handed to the app-store jump.
                openMarketPlus(openUrl, param);
                break;
        }
    }

    private void initWebReward() {
    }

    private void openDraw() {
        // If the class com.vigame.ad.ADNative loads, the draw page opens through WbLuckyDrawWeb.
        // If loading it or opening the page throws, IconDrawActivity is started instead, with
        // openUrl and the root view's hash code as a string. mRootRegisterView must already be set
        // by registerView.
        try {
            Class.forName("com.vigame.ad.ADNative");
            WbLuckyDrawWeb.getInstance(mContext, openUrl).openDrawWeb();
        } catch (Exception e) {
            Intent drawIntent = new Intent(mContext, IconDrawActivity.class);
            drawIntent.putExtra("hashCode", String.valueOf(mRootRegisterView.hashCode()));
            drawIntent.putExtra("openUrl", openUrl);
            mContext.startActivity(drawIntent);
        }
    }

    private void openWeb(String url) {

        // Builds a full-size frame holding a fresh web view that loads url, plus a 28dp close
        // button at the top right. Each call replaces mWebView.
        mWebView = getWebView();
        mWebView.loadUrl(url);

        final FrameLayout rootView = new FrameLayout(mContext);
        if (mWebView != null) {
            ViewGroup p = (ViewGroup) mWebView.getParent();
            if (p != null)
                p.removeView(mWebView);
            rootView.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        ImageView closeView = new ImageView(mContext);
        closeView.setImageResource(R.drawable.vigame_video_close);
        // Example: at density 2.0 the button is 56px square, with a 40px top margin and a 20px
        // right margin.
        FrameLayout.LayoutParams closeLayoutParam = new FrameLayout.LayoutParams(dip2px(28), dip2px(28));
        closeLayoutParam.gravity = Gravity.TOP | Gravity.RIGHT;
        closeLayoutParam.topMargin = dip2px(20);
        closeLayoutParam.rightMargin = dip2px(10);
        rootView.addView(closeView, closeLayoutParam);

        // For plaque video and reward video the frame covers the registered root view on a white
        // background. Other types hand it to VigameApiActivity.
        if (renderType.equals(TypePlaqueVideo) || renderType.equals(TypeRewardVideo)) {
            mRootRegisterView.setBackgroundColor(Color.WHITE);
            mRootRegisterView.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // The view goes through VigameUtils because an intent cannot carry a View.
            // VigameApiActivity fetches it in onCreate.
            VigameUtils.setAdView(rootView);
            Intent apiIntent = new Intent(mContext, VigameApiActivity.class);
            mContext.startActivity(apiIntent);
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing removes the frame from wherever it sits. Outside the two video types it
                // also asks VigameUtils to close the hosting activity.
                ViewGroup p = (ViewGroup) rootView.getParent();
                if (p != null)
                    p.removeView(rootView);
                if (!renderType.equals(TypePlaqueVideo) && !renderType.equals(TypeRewardVideo))
                    VigameUtils.closeAdActivity(mContext);
            }
        });

    }

    /**
     * 打开指定包名的App
     */
    private void openApp(String pkgName) {
        PackageManager pm = mContext.getPackageManager();
        // Does nothing for a null package name or for this app's own package. Otherwise it starts
        // the package's launch activity in a new task, or only logs when the package has no launch
        // intent.
        if (pkgName != null && !pkgName.equals(mContext.getPackageName())) {
            Intent intent = pm.getLaunchIntentForPackage(pkgName);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                Log.i("VigameNativeAd", "App is not installed");
            }
        }
    }

    void openProgram(String wxAppId, String wxUserName) {
        // Both ids must be non-empty, and WXAPIFactory must load at run time; if any check fails,
        // the method logs and returns. The request always asks for the release build of the mini
        // program.
        if (TextUtils.isEmpty(wxAppId)) {
            Log.i(TAG, "小程序的appId为空");
            return;
        }
        if (TextUtils.isEmpty(wxUserName)) {
            Log.i(TAG, "小程序的原始Id为空");
            return;
        }

        try {
            Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
        } catch (Exception e) {
            Log.i(TAG, "无法打开小程序，没有携带微信启动小程序的代码");
            return;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(mContext, wxAppId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = wxUserName; // 填小程序原始id
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;//可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    private boolean openMarket(String pkgName, String appPackageName) {
        Uri uri = Uri.parse("market://details?id=" + pkgName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (appPackageName != null) {
            intent.setPackage(appPackageName);
        }
        try {
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void openMarketPlus(String url, String paramStr) {

        // param is expected to be a JSON object, and each value is read as a string into the map
        // for Util.jumpToAppStore. An empty param, a parse error or a false result from
        // jumpToAppStore all fall back to opening url in the web view.
        if (!TextUtils.isEmpty(paramStr)) {
            try {
                paramStr.replace("'", "\"");
                JSONObject jsonObject = new JSONObject(paramStr);
                Iterator<String> iterator = jsonObject.keys();
                HashMap<String, String> param = new HashMap<>();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    param.put(key, jsonObject.getString(key));
                }
                if (!Util.jumpToAppStore(param)) {
                    openWeb(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
                openWeb(url);
            }
        } else {
            openWeb(url);
        }
    }

    private void openDeepLink() {

        // If starting the intent throws, for example because no app handles the scheme, param is
        // opened in the web view instead.
        try {
            Log.i(TAG, "deepLink:" + openUrl);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(openUrl);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openWeb(param);
        }

    }

    /**
     * 获取点击时上传到服务器的字符串
     */
    private String getClickReportParam() {

        // The project id comes from the meta-data key com.vigame.sdk.prjid, or from
        // com.app.sdk.prjid when the first is empty.
        String appId = VigameUtils.getMetaData(mContext, "com.vigame.sdk.prjid");
        if (TextUtils.isEmpty(appId))
            appId = VigameUtils.getMetaData(mContext, "com.app.sdk.prjid");

        try {
            // Produces adClickReportUrl?id=adId&pid=appId&t=current millis&source=Md5Utils.encode
            // of the report source. If building it throws, an empty string is returned.
            return adClickReportUrl + "?id=" + adId +
                    "&pid=" + appId +
                    "&t=" + System.currentTimeMillis() +
                    "&source=" + Md5Utils.encode(getReportSource());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取曝光时上传到服务器的字符串
     */
    private String getShowReportParam() {

        // Same layout as the click report but built on adShowReportUrl; the base is the only
        // difference.
        String appId = VigameUtils.getMetaData(mContext, "com.vigame.sdk.prjid");
        if (TextUtils.isEmpty(appId))
            appId = VigameUtils.getMetaData(mContext, "com.app.sdk.prjid");

        try {
            return adShowReportUrl + "?id=" + adId +
                    "&pid=" + appId +
                    "&t=" + System.currentTimeMillis() +
                    "&source=" + Md5Utils.encode(getReportSource());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The URL that both reports hash as their source: the first image URL, or the video URL when
     * there is no image.
     */
    private String getReportSource() {
        // Example: a list whose first entry is empty falls back to videoUrl, which may itself be
        // null.
        return imgList == null || imgList.isEmpty() || TextUtils.isEmpty(imgList.get(0)) ? videoUrl : imgList.get(0);
    }

    private MyWebView getWebView() {
        // A new web view on every call, with JavaScript, DOM storage, multiple windows and
        // automatic image loading on and file access off. From Lollipop on, mixed content is
        // allowed.
        MyWebView webView = new MyWebView(mContext);
        WebSettings settings = webView.getSettings();
        webView.setVerticalScrollBarEnabled(true);
        //设置默认的文本编码
        settings.setDefaultTextEncodingName("UTF-8");
        //支持JavaScript脚本
        settings.setJavaScriptEnabled(true);
        //设置缓存模式，WebSettings.LOAD_DEFAULT根据cache-control决定是否从网络上取数据
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setAllowFileAccess(false);//不允许访问本地文件资源
        settings.setAppCacheEnabled(true);//启用缓存
        settings.setDomStorageEnabled(true);//开启DOM storage API功能
        settings.setUseWideViewPort(true);//设置自适应屏幕大小
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setAllowContentAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);//支持自动加载图片
        settings.setSupportMultipleWindows(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();//证书校验失败时取消加载
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String deepLinkUrl) {
                // An empty URL returns false, so the web view loads it itself. A URL starting with
                // http, which also covers https, gets the default handling. Any other URL with a
                // scheme goes to the system as a browsable view intent in a new task. A missing,
                // file or content scheme is swallowed by returning true.
                Log.i(TAG, "shouldOverrideUrlLoading url:" + deepLinkUrl);
                if (TextUtils.isEmpty(deepLinkUrl))
                    return false;
                if (deepLinkUrl.startsWith("http"))
                    return super.shouldOverrideUrlLoading(view, deepLinkUrl);
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(deepLinkUrl);
                    String scheme = uri.getScheme();
                    if (scheme == null || "file".equalsIgnoreCase(scheme) || "content".equalsIgnoreCase(scheme)) {
                        return true;
                    }
                    intent.setData(uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and the selector leaves the system to resolve the
                    // intent from its data and category alone.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // If starting the external intent throws, the URL falls back to the default
                    // handling.
                    return super.shouldOverrideUrlLoading(view, deepLinkUrl);
                }
            }
        });

        return webView;
    }

    private int dip2px(int dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3dp at density
        // 1.5 is 4.5, plus 0.5 gives 5.0, which truncates to 5.
        return (int) (dpValue * scale + 0.5f);
    }

    //************************************************ getter 和 setter******************************************************//

    String getAdId() {
        return adId;
    }

    void setAdId(String adId) {
        this.adId = adId;
    }

    String getAdClickReportUrl() {
        return adClickReportUrl;
    }

    void setAdClickReportUrl(String adClickReportUrl) {
        this.adClickReportUrl = adClickReportUrl;
    }

    String getAdShowReportUrl() {
        return adShowReportUrl;
    }

    void setAdShowReportUrl(String adShowReportUrl) {
        this.adShowReportUrl = adShowReportUrl;
    }

    public String getTittle() {
        return tittle;
    }

    void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public String getDesc() {
        return desc;
    }

    void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Bitmap getLogo() {
        return logoBitmap;
    }

    void setLogo(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    public String getRenderType() {
        return renderType;
    }

    void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    int getType() {
        return type;
    }

    void setType(int type) {
        // Type 7 also calls initWebReward before the value is stored.
        if (type == 7)
            initWebReward();
        this.type = type;
    }

    public String getButtonDesc() {
        return buttonDesc;
    }

    void setButtonDesc(String buttonDesc) {
        this.buttonDesc = buttonDesc;
    }

    public List<String> getImgList() {
        return imgList;
    }

    void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    public MediaView getMediaView() {
        return mMediaView;
    }

    void setMediaView(MediaView mediaView) {
        mMediaView = mediaView;
    }

    String getApkUrl() {
        return apkUrl;
    }

    void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    String getOpenUrl() {
        return openUrl;
    }

    void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    String getVideoUrl() {
        return videoUrl;
    }

    void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    NativeAd.NativeAdVideoListener getVideoListener() {
        return mVideoListener;
    }

    String getPkgName() {
        return pkgName;
    }

    void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    boolean isInstalled() {
        return isInstalled;
    }

    void setInstalled(boolean installed) {
        isInstalled = installed;
    }

    /**
     * param has no getter. Depending on type, clickAd reads it as the mini program app id, the
     * store app package, the JSON for openMarketPlus or the web fallback for a deep link.
     */
    void setParam(String param) {
        this.param = param;
    }
}
