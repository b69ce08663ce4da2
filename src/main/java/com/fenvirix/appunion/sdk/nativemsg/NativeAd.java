/*
 * Requests the ads of one placement from the server whose address is in the app's manifest
 * meta-data, and turns the JSON array it answers into NativeData objects. loadAd builds the query
 * from the server address, the project id and the placement, and sends it through the shared
 * HttpServer, so it reports back on the main thread. toNativeData copies each field, records
 * whether the ad's package is installed, and starts a video download for video ads. The nested
 * interfaces are the callbacks for loading, video playback, downloads and interaction.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.draraLia.API.R;
import com.fenvirix.appunion.sdk.VigameUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the ad server named in the manifest's meta-data for the ads of one placement.
 */
public class NativeAd {

    private Context mContext;
    private String mPlacementId;

    public NativeAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    public void loadAd(int count, final NativeAdLoadListener listener) {
        String server = VigameUtils.getMetaData(mContext, "com.vigame.sdk.adserver");
        String appId = VigameUtils.getMetaData(mContext, "com.vigame.sdk.prjid");
        // The "com.vigame.sdk.prjid" key is tried first; "com.app.sdk.prjid" is read only when the
        // first is missing or empty.
        if (TextUtils.isEmpty(appId))
            appId = VigameUtils.getMetaData(mContext, "com.app.sdk.prjid");
        String url = TextUtils.isEmpty(server) ? null : server + "?pid=" + appId
                + "&placementId=" + Uri.encode(mPlacementId) + "&count=" + count;

        HttpServer.getInstance().report2Server(mContext, url, new HttpServer.RequestResultListener() {
            @Override
            public void onFail(String errorMsg) {
                listener.loadFailed(errorMsg);
            }

            @Override
            public void onSuccess(String data) {
                List<NativeData> list = new ArrayList<>();
                try {
                    // The body must be a JSON array of ad objects. One bad entry fails the whole
                    // load, and no partial list is delivered.
                    JSONArray ads = new JSONArray(data);
                    for (int i = 0; i < ads.length(); i++) {
                        list.add(toNativeData(ads.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    listener.loadFailed("Bad ad data," + e.getMessage());
                    return;
                }
                // An empty array gives loadSuccess with an empty list, not a failure.
                listener.loadSuccess(list);
            }
        });
    }

    private NativeData toNativeData(JSONObject ad) throws JSONException {
        NativeData data = new NativeData(mContext);
        data.setAdId(text(ad, "adId"));
        data.setTittle(text(ad, "tittle"));
        data.setDesc(text(ad, "desc"));
        data.setIconUrl(text(ad, "iconUrl"));
        data.setRenderType(text(ad, "renderType"));
        // optInt gives 0 when "type" is missing or not a number.
        data.setType(ad.optInt("type"));
        data.setButtonDesc(text(ad, "buttonDesc"));
        data.setVideoUrl(text(ad, "videoUrl"));
        data.setApkUrl(text(ad, "apkUrl"));
        data.setOpenUrl(text(ad, "openUrl"));
        data.setPkgName(text(ad, "pkgName"));
        data.setParam(text(ad, "param"));
        data.setAdClickReportUrl(text(ad, "clickReportUrl"));
        data.setAdShowReportUrl(text(ad, "showReportUrl"));
        // The image list is left unset when the ad has no "imgList" array.
        JSONArray imgs = ad.optJSONArray("imgList");
        if (imgs != null) {
            List<String> imgList = new ArrayList<>();
            for (int i = 0; i < imgs.length(); i++) {
                imgList.add(imgs.getString(i));
            }
            data.setImgList(imgList);
        }
        // Each ad gets its own decode of the same logo from the SDK's resources.
        data.setLogo(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_guanggao_vigame));
        data.setInstalled(isInstalled(data.getPkgName()));
        // Any render type that contains "video" in any letter case, such as "VIDEO_H", calls
        // downloadVideo while the ad is being built, before loadSuccess.
        if (data.getRenderType() != null && data.getRenderType().toLowerCase().contains("video")) {
            data.downloadVideo();
        }
        return data;
    }

    /**
     * Maps a missing key or a JSON null to Java null; other values come back as text, so the
     * number 5 becomes "5".
     */
    private static String text(JSONObject ad, String key) {
        return ad.isNull(key) ? null : ad.optString(key);
    }

    /**
     * Asks the package manager; an empty or null name counts as not installed, with no lookup.
     */
    private boolean isInstalled(String pkgName) {
        if (TextUtils.isEmpty(pkgName))
            return false;
        try {
            mContext.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public interface NativeAdLoadListener {
        void loadSuccess(List<NativeData> list);

        void loadFailed(String errorMsg);
    }

    public interface NativeAdVideoListener {
        void onVideoLoaded();

        void onVideoLoadFailed(String errorMsg);

        void onVideoPlayStart();

        void onVideoPlayFinish();

        void onVideoPlayError(String errorMsg);
    }

    public interface NativeAdDownloadListener {
        void onDownloadStart();

        void onDownloading(int progress);

        void onDownloadFinish();

        void onDownloadFailed(String errorMsg);
    }

    public interface NativeAdInteractionListener {
        void onShow();

        void onClick();

        void onError();
    }
}
