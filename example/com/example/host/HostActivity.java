/*
 * A sample game screen that chains the SDK's reward video into its lucky-draw page. In onCreate it
 * starts loading the video for the "video_1" placement, and it calls showAd only after the load
 * succeeds. Each playback callback prints one line. Closing the video opens the draw page through
 * the WbLuckyDrawWeb singleton, so the sequence is load, show, close, draw.
 */
package com.example.host;

import android.app.Activity;
import android.os.Bundle;

import com.drameVio.WbLuckyDrawWeb;
import com.fenvirix.appunion.sdk.nativemsg.video.RewardVideo;

/**
 * A host game's activity: loads a reward video, shows it when it is ready, and opens the
 * lucky-draw page once the video is closed.
 */
public class HostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declared final so the nested listeners can call showAd on it.
        final RewardVideo rewardVideo = new RewardVideo(this, "video_1");
        rewardVideo.loadAd(new RewardVideo.RewardVideoListener() {
            @Override
            public void onAdLoaded() {
                print("reward video loaded");
                rewardVideo.showAd(new RewardVideo.RewardVideoOpenListener() {
                    @Override
                    public void onVideoShow() {
                        print("reward video shown");
                    }

                    @Override
                    public void onVideoStart() {
                        print("reward video started");
                    }

                    @Override
                    public void onVideoFinished() {
                        print("reward video finished: reward the player");
                    }

                    @Override
                    public void onAdClicked() {
                        print("reward video clicked");
                    }

                    @Override
                    public void onVideoError() {
                        print("reward video error");
                    }

                    @Override
                    public void onAdClose() {
                        print("reward video closed");
                        // A null url leaves the page address to the draw code; in the tests a null
                        // url loads the manifest's "com.vigame.sdk.drawurl" page.
                        WbLuckyDrawWeb.getInstance(HostActivity.this, null).openDrawWeb();
                        print("lucky-draw page opened");
                    }
                });
            }

            @Override
            public void onAdLoadFail(String error) {
                // A failed load ends the chain: no video is shown and the draw page is not opened.
                print("reward video failed to load: " + error);
            }
        });
    }

    static void print(String line) {
        System.out.println("[host] " + line);
    }
}
