/*
 * Plays one native ad as a full-screen reward video. loadAd asks NativeAd for a single ad and
 * accepts it only if its render type is "video". It then attaches a video listener, and the load
 * result reaches RewardVideoListener only through that listener's loaded or failed callbacks or
 * through the failure branches. showAd needs that loaded ad. It builds the layout around the ad's
 * media view and gets the IJKVideoView from it, wires the countdown, sound toggle, ad texts and
 * download labels, and hands the root view to VigameUtils before starting VigameApiActivity. The
 * close button, shown when the countdown ends, closes the activity, reports onAdClose and clears
 * the references through destroyAd.
 */
package com.fenvirix.appunion.sdk.nativemsg.video;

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
import com.fenvirix.appunion.sdk.video.IJKVideoView;

import java.util.List;

public class RewardVideo {
    private Context mContext;
    private String placementId;
    private NativeData mNativeData;
    private FrameLayout mediaContainer;
    private FrameLayout nativeAdContainer;
    private TextView tvTittle;
    private TextView tvDesc;
    private TextView tvBtn;
    private ImageView imgLogo;
    private ImageView imgIcon;
    private IJKVideoView ijkVideoView;
    private VigameCountDownView countDownView;
    private ImageView voiceSelector;
    /**
     * Static, so a mute choice made in one ad carries over to every later RewardVideo in the same
     * process.
     */
    private static boolean voiceOn = true;
    /**
     * Set only in showAd and cleared in destroyAd, so the video callbacks installed in loadAd test
     * it for null before forwarding.
     */
    private RewardVideoOpenListener mVideoOpenListener;
    private FrameLayout rootView;
    private ImageView imgClose;

    private RewardVideo(){}

    public RewardVideo(Context context,String placementId){
        this.mContext = context;
        this.placementId = placementId;
    }

    /**
     * Requests exactly one ad. Success is not reported here; onAdLoaded comes only later from the
     * video listener's onVideoLoaded. Failure is reported for an empty result, a non-video render
     * type or a failed load.
     */
    public void loadAd(RewardVideoListener rewardVideoListener){
        NativeAd nativeAd = new NativeAd(mContext,placementId);
        nativeAd.loadAd(1, new NativeAd.NativeAdLoadListener() {
            @Override
            public void loadSuccess(List<NativeData> ads) {
                // Only the first ad is used; a null list, an empty list or a null first entry all
                // end in the "return empty" failure.
                if (ads!=null&&ads.size()>0&&ads.get(0)!=null){
                    mNativeData = ads.get(0);
                    if (mNativeData.getRenderType().equals("video")){
                        mNativeData.setVideoListener(new NativeAd.NativeAdVideoListener() {
                            @Override
                            public void onVideoLoaded() {
                                rewardVideoListener.onAdLoaded();
                            }

                            @Override
                            public void onVideoLoadFailed(String msg) {
                                rewardVideoListener.onAdLoadFail(msg);
                            }

                            @Override
                            public void onVideoPlayStart() {
                                if (mVideoOpenListener!=null){
                                    mVideoOpenListener.onVideoStart();
                                }
                            }

                            @Override
                            public void onVideoPlayFinish() {
                                // The last frame is read before stop(), because stop() drops the
                                // texture view that decodeFrame reads. The still image then
                                // replaces the video in the container. If no frame is returned,
                                // the video view is neither stopped nor removed.
                                Bitmap bitmap = ijkVideoView.decodeFrame();
                                if (bitmap != null) {
                                    ImageView imageView = new ImageView(mContext);
                                    imageView.setImageBitmap(bitmap);
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    ijkVideoView.stop();
                                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                    mediaContainer.addView(imageView, lp);
                                    mediaContainer.removeView(ijkVideoView);
                                }
                                // Reported whether or not a frame could be captured.
                                if (mVideoOpenListener!=null){
                                    mVideoOpenListener.onVideoFinished();
                                }
                            }

                            @Override
                            public void onVideoPlayError(String msg) {
                                if (mVideoOpenListener!=null){
                                    mVideoOpenListener.onVideoError();
                                }
                            }
                        });
                    }else{
                        rewardVideoListener.onAdLoadFail("PlacementId is not reward video type");
                    }
                }else{
                    rewardVideoListener.onAdLoadFail("RewardVideo return empty");
                }
            }

            @Override
            public void loadFailed(String msg) {
                rewardVideoListener.onAdLoadFail(msg);
            }
        });
    }

    /**
     * Precondition: loadAd has succeeded, so mNativeData is set; this method reads it without a
     * check.
     */
    public void showAd(RewardVideoOpenListener rewardVideoOpenListener){
        mVideoOpenListener = rewardVideoOpenListener;
        // Inflated without a parent; the view is attached only after it is passed to
        // VigameUtils.setAdView below.
        rootView = (FrameLayout)LayoutInflater.from(mContext).inflate(R.layout.vigame_native_reward_video_layout,null);
        mediaContainer = rootView.findViewById(R.id.media_container);
        nativeAdContainer = rootView.findViewById(R.id.native_ad_container);
        countDownView = rootView.findViewById(R.id.countDownView);
        imgIcon = rootView.findViewById(R.id.img_icon);
        imgLogo = rootView.findViewById(R.id.img_log);
        tvTittle = rootView.findViewById(R.id.tv_tittle);
        tvDesc = rootView.findViewById(R.id.tv_desc);
        tvBtn = rootView.findViewById(R.id.tv_btn);
        voiceSelector = rootView.findViewById(R.id.voice_selector);
        imgClose = rootView.findViewById(R.id.img_close);

        mediaContainer.addView(mNativeData.getMediaView(),new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        // The cast relies on the IJKVideoView being the media view's first child; the countdown
        // below reads its duration.
        ijkVideoView = (IJKVideoView)mNativeData.getMediaView().getChildAt(0);

        //广告时间控制
        countDownView.setTimeLength(ijkVideoView.getDuration());
        // The countdown length is the player's duration, which IjkMediaPlayer gives in
        // milliseconds. It starts before the activity is launched.
        countDownView.start();

        //声音控制
        if (voiceOn){
            // Applies the remembered static state, so the icon and the audio agree from the first
            // frame.
            voiceSelector.setImageResource(R.drawable.vigame_volume_on);
            mNativeData.getMediaView().setVoiceOpen(true);
        }else{
            voiceSelector.setImageResource(R.drawable.vigame_volume_off);
            mNativeData.getMediaView().setVoiceOpen(false);
        }
        voiceSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared static flag, so the choice also applies to ads shown later.
                voiceOn = !voiceOn;
                if (voiceOn){
                    voiceSelector.setImageResource(R.drawable.vigame_volume_on);
                    mNativeData.getMediaView().setVoiceOpen(true);
                }else{
                    voiceSelector.setImageResource(R.drawable.vigame_volume_off);
                    mNativeData.getMediaView().setVoiceOpen(false);
                }
            }
        });

        countDownView.setCountDownTimerListener(new VigameCountDownView.CountDownTimerListener() {
            @Override
            public void onFinishCount() {
                // Shows "0", then after 200 ms swaps the countdown for the close button; in this
                // code the close button is made visible only here.
                countDownView.setEndText("0");
                countDownView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        countDownView.setVisibility(View.GONE);
                        imgClose.setVisibility(View.VISIBLE);
                    }
                },200);
            }

            @Override
            public void onStartCount() {
            }
        });

        // Rewinds to the start before the view is registered and the activity opened.
        ijkVideoView.seekTo(0);

        // These callbacks forward to the method parameter directly, not to the mVideoOpenListener
        // field.
        mNativeData.registerView(rootView, new NativeAd.NativeAdInteractionListener() {
            @Override
            public void onShow() {
                rewardVideoOpenListener.onVideoShow();
            }

            @Override
            public void onClick() {
                rewardVideoOpenListener.onAdClicked();
            }

            @Override
            public void onError() {
                rewardVideoOpenListener.onVideoError();
            }
        });

        // The root view is handed over before the activity starts, and the Intent carries no extra
        // data.
        VigameUtils.setAdView(rootView);
        mContext.startActivity(new Intent(mContext, VigameApiActivity.class));

        //icon
        if (mNativeData.getIconUrl()!=null){
            // The icon URL is loaded asynchronously; if the load fails, or there is no URL, the ad
            // logo bitmap is shown instead.
            PictureLoader picLoadUtils = new PictureLoader(mContext);
            picLoadUtils.getPicture(mNativeData.getIconUrl(), new PictureLoader.PicLoadListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    imgIcon.setImageBitmap(bitmap);
                }

                @Override
                public void onFail() {
                    imgIcon.setImageBitmap(mNativeData.getLogo());
                }
            });
        }else{
            imgIcon.setImageBitmap(mNativeData.getLogo());

        }
        imgLogo.setImageBitmap(mNativeData.getLogo());

        //tittle
        if (mNativeData.getTittle()!=null){
            tvTittle.setText(mNativeData.getTittle());
        }else{
            // Missing title or description hides its TextView rather than leaving an empty line.
            tvTittle.setVisibility(View.GONE);
        }

        //description
        if (mNativeData.getDesc()!=null){
            tvDesc.setText(mNativeData.getDesc());
        }else{
            tvDesc.setVisibility(View.GONE);
        }

        //button description
        if (mNativeData.getButtonDesc()!=null){
            // Shows only the last two characters of the button text; a shorter text is shown whole.
            tvBtn.setText(mNativeData.getButtonDesc().substring(Math.max(0, mNativeData.getButtonDesc().length()-2)));
        }else {
            // Default label for a missing button text; the download-failed callback restores the
            // same label.
            tvBtn.setText("下载");
        }
        // Pixel units from VigameUtils.dip2px, so the size does not follow the user's font scale
        // setting.
        tvBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, VigameUtils.dip2px(mContext, 20));

        //close
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order: close the activity, notify the caller, then clear references. After
                // destroyAd, mNativeData is null, so another showAd needs a fresh loadAd.
                VigameUtils.closeAdActivity(mContext);
                rewardVideoOpenListener.onAdClose();
                destroyAd();
            }
        });

        mNativeData.setDownLoadListener(new NativeAd.NativeAdDownloadListener() {
            @Override
            public void onDownloadStart() {

            }

            @Override
            public void onDownloading(int progress) {
                // Progress is shown as an integer percent, for example 45 becomes "45%".
                tvBtn.setText(progress+"%");
            }

            @Override
            public void onDownloadFinish() {
                tvBtn.setText("安装");
            }

            @Override
            public void onDownloadFailed(String error) {
                tvBtn.setText("下载");
            }
        });
    }

    /**
     * Releases the native ad, if any, and drops the view and listener references held from showAd.
     */
    private void destroyAd(){
        if (mNativeData!=null){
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
        ijkVideoView = null;
        countDownView = null;
    }

    /**
     * Reports the load result from loadAd.
     */
    public interface RewardVideoListener{
        void onAdLoaded();
        void onAdLoadFail(String error);
    }

    /**
     * Receives events from three sources: the registered view, the video listener set in loadAd
     * and the close button.
     */
    public interface RewardVideoOpenListener{
        void onVideoShow();
        void onAdClose();
        void onVideoFinished();
        void onAdClicked();
        void onVideoStart();
        void onVideoError();
    }
}
