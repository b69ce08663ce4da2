/*
 * Loads one native ad for a placement, accepts it only if its render type is "plaque", and fills
 * an inflated card with its icon, big picture, title, description, logo and media view. Success is
 * reported only once the big picture's bitmap has arrived. showAd then sizes the card from the
 * screen's shorter side and that bitmap, puts it in a freshly built dialog, wires the close
 * button, and registers the view with the ad data for show, click and error events. loadAd must
 * succeed before showAd, because showAd reads the nativeData, rootView, close and imgBigBitmap
 * fields that loadAd fills.
 */
package com.fenvirix.appunion.sdk.nativemsg.plaque;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draraLia.API.R;
import com.fenvirix.appunion.sdk.PictureLoader;
import com.fenvirix.appunion.sdk.VigameUtils;
import com.fenvirix.appunion.sdk.nativemsg.NativeAd;
import com.fenvirix.appunion.sdk.nativemsg.NativeData;

import java.util.List;

public class Interstitial {

    private final String TAG = "VigameNativeAd";
    private String mPlacementId;
    private Context mContext;

    private Dialog mDialog;
    private NativeData nativeData;

    private RelativeLayout rootView;
    private RelativeLayout rlPlaqueContainer;
    private LinearLayout plaqueLinearHead;
    private ImageView imgIcon;
    private TextView tvTittle;
    private TextView tvDesc;
    private FrameLayout mediaContainer;
    private ImageView imgBig;
    private ImageView imgLogo;
    private ImageView close;

    /**
     * Set only when the big picture loads; showAd divides by its width, so it must be non-null
     * with a non-zero width by then.
     */
    private Bitmap imgBigBitmap;
    /**
     * Holds the shorter screen side from the latest showAd; the card is 9/10 of it wide.
     */
    private int width;

    /**
     * Hidden so that every instance is built with a context and placement id.
     */
    private Interstitial() {
    }

    public Interstitial(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    /**
     * 获取原生广告
     */
    public void loadAd(final InterstitialLoadListener listener) {
        // A new NativeAd is made on each call and asked for a single ad; only the first list entry
        // is used.
        NativeAd nativeAd = new NativeAd(mContext, mPlacementId);
        nativeAd.loadAd(1, new NativeAd.NativeAdLoadListener() {
            @Override
            public void loadSuccess(List<NativeData> list) {
                if (list == null || list.size() <= 0 || list.get(0) == null) {
                    listener.onAdLoadFail("Interstitial return empty");
                    return;
                }

                nativeData = list.get(0);

                // Any other render type is reported as a load failure and no views are inflated.
                if (nativeData.getRenderType().equals("plaque")) {
                    // Inflated with no parent; showAd supplies the layout params when it sets this
                    // view as the dialog's content.
                    rootView = (RelativeLayout) LayoutInflater.from(mContext).
                            inflate(R.layout.vigame_native_plaque_layout, null);
                    rlPlaqueContainer = rootView.findViewById(R.id.rl_plaque_container);
                    plaqueLinearHead = rootView.findViewById(R.id.plaque_linear_head);
                    imgIcon = rootView.findViewById(R.id.img_icon);
                    tvTittle = rootView.findViewById(R.id.tv_tittle);
                    tvDesc = rootView.findViewById(R.id.tv_desc);
                    mediaContainer = rootView.findViewById(R.id.media_container);
                    imgBig = rootView.findViewById(R.id.img_big);
                    imgLogo = rootView.findViewById(R.id.img_logo);
                    close = rootView.findViewById(R.id.img_close);

                    // The icon loads asynchronously and never decides the load result; a failed or
                    // missing icon only hides its view.
                    if (nativeData.getIconUrl() != null) {
                        PictureLoader loader = new PictureLoader(mContext);
                        loader.getPicture(nativeData.getIconUrl(), new PictureLoader.PicLoadListener() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                if (imgIcon != null) {
                                    imgIcon.setImageBitmap(bitmap);
                                }
                            }

                            @Override
                            public void onFail() {
                                imgIcon.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        imgIcon.setVisibility(View.GONE);
                    }

                    // The big picture, the first entry of the image list, is what gates the load
                    // result: success, picture failure and missing URL each end in exactly one
                    // listener call.
                    if (nativeData.getImgList() != null && nativeData.getImgList().size() > 0 && nativeData.getImgList().get(0) != null) {
                        PictureLoader loader = new PictureLoader(mContext);
                        loader.getPicture(nativeData.getImgList().get(0), new PictureLoader.PicLoadListener() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                imgBig.setImageBitmap(bitmap);
                                imgBigBitmap = bitmap;
                                // The bitmap is stored before onAdLoaded fires, so a showAd made
                                // from this callback can already size the card.
                                listener.onAdLoaded();
                            }

                            @Override
                            public void onFail() {
                                listener.onAdLoadFail("Get picture failed");
                            }
                        });
                    } else {
                        listener.onAdLoadFail("Picture url is null");
                    }

                    // TextUtils.isEmpty hides the title and description both when they are null
                    // and when they are empty.
                    if (!TextUtils.isEmpty(nativeData.getTittle())) {
                        tvTittle.setText(nativeData.getTittle());
                    } else {
                        tvTittle.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(nativeData.getDesc())) {
                        tvDesc.setText(nativeData.getDesc());
                    } else {
                        tvDesc.setVisibility(View.GONE);
                    }
                    imgLogo.setImageBitmap(nativeData.getLogo());
                    // A media view, when the ad has one, is added on top of the existing media
                    // container content.
                    if (nativeData.getMediaView() != null) {
                        mediaContainer.addView(nativeData.getMediaView());
                    }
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
     * 展示原生广告
     */
    public void showAd(final Activity context, final InterstitialOpenListener listener) {

        // The dialog is built from this Activity, while the inflated views still come from the
        // constructor's context.
        int shortSide;
        int screenWidth;

        WindowManager wm = context.getWindowManager();

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // shortSide takes the smaller of width and height, so the card is sized the same way in
        // portrait and in landscape.
        screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;
        if (screenWidth > screenHeight) {
            shortSide = screenHeight;
        } else {
            shortSide = screenWidth;
        }
        // Scales the picture to 90% of the shorter screen side and keeps its aspect ratio. For
        // example, shortSide=1080 with a 600x300 picture gives 1080*9/10*300/600 = 486. This needs
        // imgBigBitmap, so it fails if showAd runs before onAdLoaded.
        int realHeight = shortSide * 9 / 10 * imgBigBitmap.getHeight() / imgBigBitmap.getWidth();
        width = shortSide;

        // The card's extra height is a 54dp header converted to pixels; at a density of 3 that is
        // 162 px, so a 486 px picture gives a 648 px card.
        int iconHeight = VigameUtils.dip2px(mContext,54);
        // With shortSide=1080, the card is 1080*9/10 = 972 px wide, matching the 90% width used
        // for the picture height.
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(width * 9 / 10, realHeight + iconHeight);
        // A new dialog is made on every show, and the content view is set only after the dialog
        // exists; the view leaves the dialog of an earlier show first.
        newDialog(context);
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        mDialog.getWindow().setContentView(rootView, layout);

        // A click cancels the dialog and then reports onAdClose; the listener is replaced on each
        // show.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                listener.onAdClose();
            }
        });

        // The ad data takes over the root view, and its show, click and error callbacks are
        // forwarded one-to-one to the open listener.
        nativeData.registerView(rootView, new NativeAd.NativeAdInteractionListener() {
            @Override
            public void onShow() {
                listener.onAdShow();
            }

            @Override
            public void onClick() {
                listener.onAdClicked();
            }

            @Override
            public void onError() {
                listener.onAdError();
            }
        });
        // The dialog is shown last, after its content and every listener are in place.
        mDialog.show();


    }

    /**
     * 创建弹窗
     *
     * @param context 上下文
     */
    private void newDialog(Context context) {
        // Neither the back key nor a touch outside the card closes this dialog, so in the code
        // here the close button is the way out.
        mDialog = new Dialog(context, R.style.APINativeDialog);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        Window window = mDialog.getWindow();
        if (window != null) {
            // The window background is removed, so only the card's own layout is drawn.
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                // The window wraps the card and centers it; the flags hide the navigation bar in
                // sticky immersive mode while the dialog is up.
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            window.setAttributes(lp);
        }
    }


    /**
     * In the plaque path, exactly one of these two methods is called per load for the big picture
     * outcome.
     */
    public interface InterstitialLoadListener {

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

    /**
     * The first three events come from the ad data's view registration; onAdClose comes from the
     * close button.
     */
    public interface InterstitialOpenListener {

        void onAdShow();

        void onAdClicked();

        void onAdError();

        void onAdClose();
    }
}
