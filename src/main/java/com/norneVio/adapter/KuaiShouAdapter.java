/*
 * Adapts the base ad adapter to one ad agent, dispatching each request by its ad type string. init
 * creates the agent and reports success at once, loadAdSource starts the SDK with the source's app
 * id, and setActivity and onResume keep the agent's activity current. loadAD, openAD and closeAD
 * switch on the type: "plaque" and "plaqueVideo" share the interstitial path, "natVideo" does
 * nothing, and for "msg" the substyle picks one of three variants. Unknown types are marked failed
 * at load and ignored at open and close.
 */
package com.norneVio.adapter;

import android.app.Activity;

import com.norneVio.ADAgents.KSAgent;
import com.norneVio.ADAgents.KSSpalsh;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseAdapter;

public class KuaiShouAdapter extends BaseAdapter {

    private static final String adapterName = "kuaishou";

    /**
     * Created in init; setActivity and every load, open and close call use it, so init must run
     * first.
     */
    private KSAgent mKSAgent;

    @Override
    public boolean init(Activity activity) {
        mKSAgent = new KSAgent();
        super.init(activity);
        // Reports finished right away; the SDK itself is started later in loadAdSource.
        onInitFinish();
        return true;
    }

    @Override
    public String getName() {
        return adapterName;
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        mKSAgent.setActivity(activity);
    }

    //监听返回键的触发
    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void loadAdSource(ADSourceParam adSourceParam) {
        // Uses mActivity from the base class, so an activity must have been supplied before this
        // call.
        KSAgent.initKsSDK(mActivity.getApplication(), adSourceParam.getAppId());
    }

    public void openSplash(String type, String id, String titile, String desc) {
        // A new splash object is built per call; desc is not passed on.
        KSSpalsh ksSpalsh = new KSSpalsh();
        ksSpalsh.openSplash(type, id, titile);
    }
    /**
     * 初始化广告的指针
     *
     * @param adParam 广告参数
     */
    @Override
    public void loadAD(ADParam adParam) {

        switch (adParam.getType()) {
            case "msg":
                mKSAgent.loadMsg(adParam);
                break;
            case "video":
                mKSAgent.loadVideo(adParam);
                break;
            case "plaque":
            case "plaqueVideo":
                mKSAgent.loadInterstitial(adParam);
                break;
            case "natVideo":
                // Accepted at load without any action and without marking a failure, unlike
                // unknown types.
                break;
            case "splash":
                mKSAgent.loadSplash(adParam);
                break;
            default:
                //需要设置一下失败状态
                adParam.setStatusLoadFail();
                break;
        }
    }

    /**
     * 显示广告
     *
     * @param adParam 广告参数
     */
    @Override
    public void openAD(ADParam adParam) {
        switch (adParam.getType()) {
            case "msg":
                // Substyle 1 selects full screen, 3 the no-button variant and any other value the
                // standard message; closeAD uses the same mapping, so change both together.
                int mode = adParam.getSubstyle();
                switch (mode) {
                    case 1:
                        mKSAgent.openFullScreenMsg(adParam);
                        break;
                    case 3:
                        mKSAgent.openNoButtonMsg(adParam);
                        break;
                    default:
                        mKSAgent.openMsg(adParam);
                        break;
                }

                break;
            case "video":
                mKSAgent.openVideo(adParam);
                break;
            case "plaque":
            case "plaqueVideo":
                mKSAgent.openInterstitial(adParam);
                break;
            case "natVideo":
                break;
            // Unknown types fall through the switch without any call.
            case "splash":
                mKSAgent.openSplash(adParam);
                break;
        }
    }

    @Override
    public void closeAD(ADParam adParam) {
        switch (adParam.getType()) {
            case "msg":
                int mode = adParam.getSubstyle();

                switch (mode) {
                    case 1:
                        mKSAgent.closeFullScreenMsg(adParam);
                        break;
                    case 3:
                        mKSAgent.closeNoButtonMsg(adParam);
                        break;
                    default:
                        mKSAgent.closeMsg(adParam);
                        break;
                }
                break;
            case "video":
                mKSAgent.closeVideo(adParam);
                break;
            case "plaque":
            case "plaqueVideo":
                mKSAgent.closeIntersitial(adParam);
                break;
            case "natVideo":
                break;
            // Splash has no close action here.
            case "splash":
                break;
        }
    }

    @Override
    public void checkAd(ADParam adParam) {

    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Points the adapter and its agent at the resumed activity.
        setActivity(activity);
    }

}
