/*
 * Keeps one shared instance that builds the web draw view on demand and caches it, with the page
 * URL and a notch override held in static fields. getInstance creates the instance on its first
 * call and registers an ad result callback; later calls only replace the URL when a non-empty one
 * is given. The activity gets the view through getWebDraw and adds ad positions to positionSet;
 * the callback forwards open results to the view only for those positions. onClose drops the
 * cached view, so the next getWebDraw builds a new one.
 */
package com.drameVio;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.libVigame.draw.WbWebDraw;
import com.vigame.ad.ADNative;

import java.util.HashSet;

public class WbLuckyDrawWeb {

    private Context mContext;
    private static WbLuckyDrawWeb instance;
    private WbWebDraw mWebDraw;
    /**
     * Filled by the activity whenever the page opens an ad; nothing here removes entries.
     */
    public HashSet<String> positionSet;
    /**
     * Static so the activity can read and overwrite it directly; null makes getWebDraw use the
     * constructor without a URL.
     */
    static String mUrl;
    /**
     * -1 means the host gave no override, 1 forces matching and 0 forces no matching.
     */
    private static int mMatchNotchScreen=-1;

    private WbLuckyDrawWeb() {
    }

    private WbLuckyDrawWeb(Context context) {
        mContext = context;
        positionSet = new HashSet<>();


        // Registered only once, when the instance is first created; results reach the page only
        // while a view is cached.
        ADNative.setAdResultCallback(new ADManager.AdParamCallback() {
            @Override
            public void onStatusChanged(ADParam adParam, int position) {

            }

            @Override
            public void onOpenResult(ADParam adParam, int position) {
                if (positionSet.contains(adParam.getPositionName())){
                    if (mWebDraw!=null){
                        mWebDraw.returnAdResult(adParam.getType(),position,adParam.getPositionName());
                    }
                }

            }

            @Override
            public void onClicked(ADParam adParam) {

            }

            @Override
            public void onRequestAddGameCoin(ADParam adParam, int type, int amount, String position) {

            }
        });
    }

    //返回WebDraw对象 用于显示WebDraw对象
    WbWebDraw getWebDraw(){
        if (mWebDraw==null){
            // The URL is read only when the view is built, so changing mUrl later does not affect
            // a cached view.
            if (mUrl!=null){
                mWebDraw= new WbWebDraw(mContext,mUrl);
            }else {
                mWebDraw= new WbWebDraw(mContext);
            }
        }
        return mWebDraw;
    }

    //关闭WebDraw
    void onClose(){
        mWebDraw=null;
    }

    //获取单例 入参是拉起H5页面的url  如果url不为空 会覆盖之前的url
    public static WbLuckyDrawWeb getInstance(Context context,String url){
        if (instance==null){
            // The context from the first call is kept for the life of the instance; contexts
            // passed later are ignored.
            instance=new WbLuckyDrawWeb(context);
        }
        // An empty or null url keeps the previous value, so callers can pass mUrl itself without
        // losing it.
        if (!TextUtils.isEmpty(url)){
            mUrl=url;
        }
        return instance;
    }

    //拉起WebDraw界面
    public void openDrawWeb(){
        Intent intent =new Intent(mContext,WbWebDrawActivity.class);
        mContext.startActivity(intent);
    }

    //由宿主强制指定是否匹配刘海屏  未调用时由SDK逻辑做判断
    public void setMatchNotchScreen(boolean isMatch){
        if (isMatch){
            mMatchNotchScreen=1;
        }else {
            mMatchNotchScreen=0;
        }
    }

    int getMatchNotchScreen(){
        return mMatchNotchScreen;
    }

    //设置刘海屏View颜色
    public void setNotchColor(int color){
        mWebDraw.setNotchViewColor(color);
    }

}
