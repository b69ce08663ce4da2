/*
 * Tests RewardVideo and the native video ad against the local ad server. show() loads a placement,
 * asks for the ad, and builds VigameApiActivity from the Intent the host received. The tests check
 * the close button's timing against AdServerRule.VIDEO_MS, the order of callbacks, a one-letter
 * button text, a single start report when the video is started twice, and that destroying the ad
 * before playback crashes no thread.
 */
package com.fenvirix.appunion.sdk.nativemsg.video;

import static com.fenvirix.appunion.sdk.AdServerRule.log;
import static com.fenvirix.appunion.sdk.AdServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.draraLia.API.R;
import com.fenvirix.appunion.sdk.AdServerRule;
import com.fenvirix.appunion.sdk.nativemsg.NativeAd;
import com.fenvirix.appunion.sdk.nativemsg.NativeData;
import com.fenvirix.appunion.sdk.nativemsg.VigameApiActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {

    @Rule
    public AdServerRule rule = new AdServerRule();

    /**
     * Shared by the load and open listeners, so one list shows the whole sequence from load to
     * close.
     */
    private final List<String> events = new ArrayList<>();

    /** Loads and shows the placement's reward video, and starts the ad activity as Android would. */
    private VigameApiActivity show(String placementId) {
        // A new host for each show, so getNextStartedActivity returns this ad's Intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RewardVideo ad = new RewardVideo(host, placementId);
        ad.loadAd(new RewardVideo.RewardVideoListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdLoadFail(String error) {
                events.add("fail");
            }
        });
        // Waits for either load callback. Showing then proceeds even after a failure, which makes
        // the later checks fail.
        waitFor(() -> !events.isEmpty());

        ad.showAd(new RewardVideo.RewardVideoOpenListener() {
            @Override
            public void onVideoShow() {
                events.add("show");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }

            @Override
            public void onVideoFinished() {
                events.add("finished");
            }

            @Override
            public void onAdClicked() {
                events.add("click");
            }

            @Override
            public void onVideoStart() {
                events.add("start");
            }

            @Override
            public void onVideoError() {
                events.add("error");
            }
        });
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(VigameApiActivity.class, started).setup().get();
    }

    @Test
    public void countsDownOverTheVideoAndFinishes() {
        VigameApiActivity activity = show("video_1");
        View close = activity.findViewById(R.id.img_close);

        // 500 ms before the video's length, the close button is still hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdServerRule.VIDEO_MS - 500));
        assertEquals(View.GONE, close.getVisibility());
        // The start callback arrives from playback and may lag the clock, so the test waits for
        // it.
        waitFor(() -> events.contains("start"));
        // 800 ms more is 300 ms past the video's end: by then the close button is visible and
        // "finished" has been recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertTrue(events.toString(), events.contains("finished"));

        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("loaded", "show", "start", "finished", "close"), events);
    }

    @Test
    public void aOneLetterButtonTextIsShownWhole() {
        // A button text of a single character is shown whole.
        assertEquals("玩", ((TextView) show("video_2").findViewById(R.id.tv_btn)).getText().toString());
    }

    /** A native video ad whose video is prepared, shown by a host. */
    private NativeData showNativeVideo(Activity host) {
        List<NativeData> ads = new ArrayList<>();
        new NativeAd(host, "video_1").loadAd(1, new NativeAd.NativeAdLoadListener() {
            @Override
            public void loadSuccess(List<NativeData> list) {
                ads.addAll(list);
            }

            @Override
            public void loadFailed(String errorMsg) {
            }
        });
        // Waits until the native ad's log shows the video is prepared. Only then is its MediaView
        // attached to the host.
        waitFor(() -> log("VigameNativeAd").contains("Video prepared"));
        host.setContentView(ads.get(0).getMediaView());
        return ads.get(0);
    }

    @Test
    public void aVideoStartedTwiceReportsItsStartOnce() throws Exception {
        NativeData ad = showNativeVideo(Robolectric.buildActivity(Activity.class).setup().get());
        // Starts the already-shown video a second time.
        ad.getMediaView().startVideo();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> log("IJKVideoView").contains("onVideoStartPlay"));
        // Waits briefly and runs any queued main-looper work, so a late second start would be
        // logged before the count is checked.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, log("IJKVideoView").stream().filter("onVideoStartPlay"::equals).count());
    }

    @Test
    public void anAdDestroyedBeforeItsVideoStartsStopsThePlayerWithoutACrash() throws Exception {
        NativeData ad = showNativeVideo(Robolectric.buildActivity(Activity.class).setup().get());
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Collects uncaught exceptions from any thread while the ad is destroyed. The original
        // handler is restored in finally, so later tests are not affected.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ad.destroyAd();
            Thread.sleep(100);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // The log shows the video start was requested, and no thread threw while the ad was
        // destroyed.
        assertTrue(log("IJKVideoView").contains("start Video"));
        assertEquals(List.of(), crashes);
    }
}
