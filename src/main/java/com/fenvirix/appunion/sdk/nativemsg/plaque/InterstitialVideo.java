/*
 * Loads one native ad whose render type must be "plaqueVideo" and reports success only when the
 * ad's video itself has loaded. showInterstitial inflates a fresh video layout, places the ad's
 * media view in it, applies a mute state shared by all instances, and starts a five-second
 * countdown after which a close button appears. It registers the view with the ad data, hands the
 * root view to VigameUtils and starts VigameApiActivity, then fills the icon, texts and a download
 * button that tracks progress. When playback ends, the last decoded frame replaces the player.
 * Closing the ad closes that activity and releases every held reference, so loadAd must succeed
 * again before the next show.
 */
package com.fenvirix.appunion.sdk.nativemsg.plaque;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draraLia.API.R;
import com.fenvirix.appunion.sdk.PictureLoader;
import com.fenvirix.appunion.sdk.VigameUtils;
import com.fenvirix.appunion.sdk.nativemsg.NativeAd;
import com.fenvirix.appunion.sdk.nativemsg.NativeData;
import com.fenvirix.appunion.sdk.nativemsg.VigameApiActivity;
import com.fenvirix.appunion.sdk.nativemsg.VigameCountDownView;
import com.fenvirix.appunion.sdk.nativemsg.video.RewardVideo;
import com.fenvirix.appunion.sdk.video.IJKVideoView;

import java.util.List;

public class InterstitialVideo {
    private String TAG = "VigameNativeAd";
    private Context mContext;
    private String mPlacementId;
    private NativeData mNativeData;
    private FrameLayout rootView;
    private FrameLayout mediaContainer;
    private RewardVideo.RewardVideoOpenListener mVideoOpenListener;
    private FrameLayout nativeAdContainer;
    private ImageView imgIcon;
    /**
     * Static, so a mute choice carries over to every later InterstitialVideo in the process and is
     * never reset by destroyAd.
     */
    private static boolean voiceOn = true;
    private TextView tvTittle;
    private TextView tvDesc;
    private ImageView imgClose;
    private TextView tvBtn;
    private ImageView voiceSelector;
    private IJKVideoView ijkVideoView;
    private VigameCountDownView countDownView;
    private ImageView imgLogo;

    /**
     * Hidden so that every instance is built with a context and placement id.
     */
    private InterstitialVideo() {
    }

    public InterstitialVideo(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    /**
     * 加载广告
     *
     * @param listener 状态监听
     */
    public void loadAd(final InterstitialVideoLoadListener listener) {
        // Only one ad is requested, and only the first list entry is used.
        NativeAd nativeAd = new NativeAd(mContext, mPlacementId);
        nativeAd.loadAd(1, new NativeAd.NativeAdLoadListener() {
            @Override
            public void loadSuccess(List<NativeData> list) {
                if (list == null || list.size() <= 0 || list.get(0) == null) {
                    listener.onAdLoadFail("InterstitialVideo return empty");
                    return;
                }
                mNativeData = list.get(0);
                // Unlike the picture interstitial, success waits for the video listener rather
                // than the list callback, so onAdLoaded fires only after the video has loaded.
                if (mNativeData.getRenderType().equals("plaqueVideo")) {
                    mNativeData.setVideoListener(new NativeAd.NativeAdVideoListener() {
                        @Override
                        public void onVideoLoaded() {
                            listener.onAdLoaded();
                        }

                        @Override
                        public void onVideoLoadFailed(String err) {
                            listener.onAdLoadFail(err);
                        }

                        @Override
                        public void onVideoPlayStart() {

                        }

                        @Override
                        public void onVideoPlayFinish() {
                            // This callback reads ijkVideoView and mediaContainer, which are set
                            // only by showInterstitial, so it relies on the ad already being
                            // shown.
                            Bitmap bitmap = ijkVideoView.decodeFrame();
                            if (bitmap != null) {
                                ImageView iv = new ImageView(mContext);
                                iv.setImageBitmap(bitmap);
                                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                                ijkVideoView.stop();
                                // The still frame is added before the player is removed, so the
                                // container is never empty in between; if no frame can be decoded,
                                // the player is left in place.
                                mediaContainer.addView(iv, new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.MATCH_PARENT));
                                mediaContainer.removeView(ijkVideoView);
                            }
                        }

                        @Override
                        public void onVideoPlayError(String err) {

                        }
                    });
                } else {
                    listener.onAdLoadFail("PlacementId is not plaque type");
                }
            }

            @Override
            public void loadFailed(String err) {
                listener.onAdLoadFail(err);
            }
        });
    }

    /**
     * 展示广告
     */
    public void showInterstitial(final InterstitialVideoOpenListener openListener) {
        // The layout is inflated anew on each show with no parent, so earlier views are never
        // reused.
        rootView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.vigame_native_plaque_video_layout, null);
        mediaContainer = rootView.findViewById(R.id.media_container);
        countDownView = rootView.findViewById(R.id.countDownView);
        imgClose = rootView.findViewById(R.id.img_close);
        imgIcon = rootView.findViewById(R.id.img_icon);
        imgLogo = rootView.findViewById(R.id.img_log);
        tvTittle = rootView.findViewById(R.id.tv_tittle);
        tvDesc = rootView.findViewById(R.id.tv_desc);
        tvBtn = rootView.findViewById(R.id.tv_btn);
        voiceSelector = rootView.findViewById(R.id.voice_selector);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mediaContainer.addView(mNativeData.getMediaView(), params);
        // The stored mute state is applied to the media view before playback restarts, so a new ad
        // opens with the user's last choice.
        if (voiceOn) {
            voiceSelector.setImageResource(R.drawable.vigame_volume_on);
            mNativeData.getMediaView().setVoiceOpen(true);
        } else {
            voiceSelector.setImageResource(R.drawable.vigame_volume_off);
            mNativeData.getMediaView().setVoiceOpen(false);
        }
        voiceSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle flips the shared static flag, then updates both the icon and the
                // media view to match.
                voiceOn = !voiceOn;
                if (voiceOn) {
                    voiceSelector.setImageResource(R.drawable.vigame_volume_on);
                    mNativeData.getMediaView().setVoiceOpen(true);
                } else {
                    voiceSelector.setImageResource(R.drawable.vigame_volume_off);
                    mNativeData.getMediaView().setVoiceOpen(false);
                }
            }
        });
        // The media view's first child is taken to be the player and is cast to IJKVideoView.
        ijkVideoView = (IJKVideoView) mNativeData.getMediaView().getChildAt(0);
        // 关闭广告的倒计时时间设置
        countDownView.setTimeLength(5000);
        countDownView.start();
        countDownView.setCountDownTimerListener(new VigameCountDownView.CountDownTimerListener() {
            @Override
            public void onStartCount() {
            }

            // 关闭视频逻辑
            @Override
            public void onFinishCount() {
                // The close listener is attached only when the countdown ends, so the close button
                // has no effect during the first five seconds.
                countDownView.setVisibility(View.GONE);
                imgClose.setVisibility(View.VISIBLE);
                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order is: close the activity, notify the caller, then release all
                        // references.
                        VigameUtils.closeAdActivity(mContext);
                        openListener.onAdClose();
                        destroyAd();
                    }
                });

            }
        });
        // Seeking to zero restarts the loaded video from its beginning for this show.
        ijkVideoView.seekTo(0);

        mNativeData.registerView(rootView, new NativeAd.NativeAdInteractionListener() {
            @Override
            public void onShow() {
                openListener.onAdShow();
            }

            @Override
            public void onClick() {
                openListener.onAdClicked();
            }

            @Override
            public void onError() {
                openListener.onAdError();
            }
        });


        // The view is handed over through VigameUtils rather than through the intent, so it is set
        // before the activity is started.
        VigameUtils.setAdView(rootView);
        Intent intent = new Intent(mContext, VigameApiActivity.class);
        mContext.startActivity(intent);

        // The logo bitmap doubles as the icon whenever the icon URL is null or its download fails.
        if (mNativeData.getIconUrl() != null) {
            PictureLoader loader = new PictureLoader(mContext);
            loader.getPicture(mNativeData.getIconUrl(), new PictureLoader.PicLoadListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    imgIcon.setImageBitmap(bitmap);
                }

                @Override
                public void onFail() {
                    imgIcon.setImageBitmap(mNativeData.getLogo());
                }
            });
        } else {
            imgIcon.setImageBitmap(mNativeData.getLogo());
        }
        imgLogo.setImageBitmap(mNativeData.getLogo());
        // Only null hides the title or description here; an empty string is still set as text.
        if (mNativeData.getTittle() != null) {
            tvTittle.setText(mNativeData.getTittle());
        } else {
            tvTittle.setVisibility(View.GONE);
        }
        if (mNativeData.getDesc() != null) {
            tvDesc.setText(mNativeData.getDesc());
        } else {
            tvDesc.setVisibility(View.GONE);
        }
        // This keeps only the last two characters of the button text; a shorter text is kept whole.
        tvBtn.setText(mNativeData.getButtonDesc() != null ? mNativeData.getButtonDesc().substring(Math.max(0, mNativeData.getButtonDesc().length() - 2)) : "下载");
        // The size is given in pixels, converted from 20dp, so the system font scale is not
        // applied on top.
        tvBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, VigameUtils.dip2px(mContext, 20));
        // The button tracks the download: progress 42 shows "42%", finishing shows the install
        // text, and a failure restores the download text.
        mNativeData.setDownLoadListener(new NativeAd.NativeAdDownloadListener() {
            @Override
            public void onDownloadStart() {

            }

            @Override
            public void onDownloading(int progress) {
                tvBtn.setText(progress + "%");
            }

            @Override
            public void onDownloadFinish() {
                tvBtn.setText("安装");
            }

            @Override
            public void onDownloadFailed(String err) {
                tvBtn.setText("下载");
            }
        });


    }

    /**
     * 销毁广告，防止出现内存泄漏
     */
    private void destroyAd() {
        TAG = null;
        if (mNativeData != null) {
            mNativeData.destroyAd();
        }
        mNativeData = null;
        rootView = null;
        mediaContainer = null;
        mVideoOpenListener = null;
        nativeAdContainer = null;
        imgIcon = null;
        tvTittle = null;
        tvDesc = null;
        tvBtn = null;
        imgLogo = null;
        // The player is stopped before its reference is dropped, so playback does not continue
        // after the activity closes.
        if (ijkVideoView != null) {
            ijkVideoView.stop();
        }
        ijkVideoView = null;
        countDownView = null;
    }

    /**
     * The first three events come from the ad data's view registration; onAdClose comes from the
     * close button after the countdown.
     */
    public interface InterstitialVideoOpenListener {

        void onAdShow();

        void onAdClicked();

        void onAdError();

        void onAdClose();
    }

    /**
     * For plaqueVideo ads, success and video failure come from the video listener, while an empty
     * list, a wrong type or a request error arrive through onAdLoadFail directly.
     */
    public interface InterstitialVideoLoadListener {
        /**
         * 广告加载成功
         */
        void onAdLoaded();

        /**
         * 广告加载失败
         *
         * @param error 错误信息
         */
        void onAdLoadFail(String error);
    }
}
