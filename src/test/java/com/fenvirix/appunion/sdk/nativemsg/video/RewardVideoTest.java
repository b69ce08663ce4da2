package com.fenvirix.appunion.sdk.nativemsg.video;

import static com.fenvirix.appunion.sdk.AdServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.draraLia.API.R;
import com.fenvirix.appunion.sdk.AdServerRule;
import com.fenvirix.appunion.sdk.nativemsg.VigameApiActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {

    @Rule
    public AdServerRule rule = new AdServerRule();

    private final List<String> events = new ArrayList<>();

    @Test
    public void countsDownOverTheVideoAndFinishes() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RewardVideo ad = new RewardVideo(host, "video_1");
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
        VigameApiActivity activity = Robolectric.buildActivity(VigameApiActivity.class, started).setup().get();
        View close = activity.findViewById(R.id.img_close);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdServerRule.VIDEO_MS - 500));
        assertEquals(View.GONE, close.getVisibility());
        waitFor(() -> events.contains("start"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertTrue(events.toString(), events.contains("finished"));

        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("loaded", "show", "start", "finished", "close"), events);
    }
}
