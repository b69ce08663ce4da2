package com.fenvirix.appunion.sdk.nativemsg.plaque;

import static com.fenvirix.appunion.sdk.AdServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draraLia.API.R;
import com.fenvirix.appunion.sdk.AdServerRule;
import com.fenvirix.appunion.sdk.nativemsg.VigameApiActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialVideoTest {

    @Rule
    public AdServerRule rule = new AdServerRule();

    private final List<String> events = new ArrayList<>();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private InterstitialVideo load(String placementId) {
        InterstitialVideo ad = new InterstitialVideo(host, placementId);
        ad.loadAd(new InterstitialVideo.InterstitialVideoLoadListener() {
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
        return ad;
    }

    /** The MediaPlayer behind the ad's IJKVideoView and the player library's stand-in. */
    private static MediaPlayer player(Activity activity) {
        try {
            Object view = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.media_container)).getChildAt(0)).getChildAt(0);
            Field ijk = view.getClass().getDeclaredField("mMediaPlayer");
            ijk.setAccessible(true);
            Object ijkPlayer = ijk.get(view);
            Field player = ijkPlayer.getClass().getDeclaredField("mPlayer");
            player.setAccessible(true);
            return (MediaPlayer) player.get(ijkPlayer);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void showsTheVideoWithCountDownMuteAndClose() {
        InterstitialVideo ad = load("plaqueVideo_1");
        assertEquals("loaded", events.get(0));

        ad.showInterstitial(new InterstitialVideo.InterstitialVideoOpenListener() {
            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdClicked() {
                events.add("click");
            }

            @Override
            public void onAdError() {
                events.add("error");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }
        });
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VigameApiActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<VigameApiActivity> controller = Robolectric.buildActivity(VigameApiActivity.class, started).setup();
        VigameApiActivity activity = controller.get();
        assertEquals("海岛大冒险", ((TextView) activity.findViewById(R.id.tv_tittle)).getText().toString());
        assertEquals("三十秒看懂新玩法", ((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("详情", ((TextView) activity.findViewById(R.id.tv_btn)).getText().toString());

        ImageView voice = activity.findViewById(R.id.voice_selector);
        assertEquals(R.drawable.vigame_volume_on, shadowOf(voice.getDrawable()).getCreatedFromResId());
        voice.performClick();
        assertEquals(R.drawable.vigame_volume_off, shadowOf(voice.getDrawable()).getCreatedFromResId());
        assertEquals(0f, shadowOf(player(activity)).getLeftVolume(), 0f);
        voice.performClick();
        assertEquals(1f, shadowOf(player(activity)).getLeftVolume(), 0f);

        View close = activity.findViewById(R.id.img_close);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("loaded", "show", "close"), events);
    }

    @Test
    public void aVideoThatDoesNotDownloadFailsTheLoad() {
        load("video_broken");
        assertEquals(List.of("fail"), events);
    }
}
