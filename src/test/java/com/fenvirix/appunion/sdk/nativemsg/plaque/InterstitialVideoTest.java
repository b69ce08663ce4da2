/*
 * Tests InterstitialVideo against the local ad server: loading, showing it in VigameApiActivity,
 * mute toggling, the delayed close button, pausing while hidden, show reports, and a failed load
 * when the video cannot be downloaded. Each test loads first, then calls show(), which starts the
 * activity from the Intent the host asked for. The player's position is checked on Robolectric's
 * looper clock, so results depend on idleFor durations rather than real time.
 */
package com.fenvirix.appunion.sdk.nativemsg.plaque;

import static com.fenvirix.appunion.sdk.AdServerRule.log;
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
import com.fenvirix.appunion.sdk.Md5Utils;
import com.fenvirix.appunion.sdk.nativemsg.VigameApiActivity;
import com.fenvirix.appunion.sdk.video.IJKVideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialVideoTest {

    @Rule
    public AdServerRule rule = new AdServerRule();

    private final List<String> events = new ArrayList<>();
    /**
     * Host activity that receives the startActivity request made by showInterstitial.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Waits for either callback. A load failure records "fail", and the ad is still returned.
     */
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

    /** The ad's player view, child 0 of its MediaView. */
    private static IJKVideoView video(Activity activity) {
        // The media container's child 0 is the MediaView, and that view's child 0 is the player
        // view.
        return (IJKVideoView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.media_container)).getChildAt(0)).getChildAt(0);
    }

    /** The MediaPlayer behind the ad's IJKVideoView and the player library's stand-in. */
    private static MediaPlayer player(Activity activity) {
        // Walks two private fields: the player view's mMediaPlayer, then that object's mPlayer. A
        // missing field becomes an AssertionError with the reflection error as its cause.
        try {
            Object view = video(activity);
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

    /** Shows the ad and starts the ad activity as Android would. */
    private VigameApiActivity show(InterstitialVideo ad) {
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
        // showInterstitial only asks the host to start the activity. The test takes that Intent,
        // checks its target, and builds the activity from it.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VigameApiActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(VigameApiActivity.class, started).setup().get();
    }

    @Test
    public void showsTheVideoWithCountDownMuteAndClose() {
        InterstitialVideo ad = load("plaqueVideo_1");
        assertEquals("loaded", events.get(0));

        VigameApiActivity activity = show(ad);
        assertEquals("海岛大冒险", ((TextView) activity.findViewById(R.id.tv_tittle)).getText().toString());
        assertEquals("三十秒看懂新玩法", ((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("详情", ((TextView) activity.findViewById(R.id.tv_btn)).getText().toString());

        ImageView voice = activity.findViewById(R.id.voice_selector);
        // The shadow drawable records the resource it was created from, so the icon state can be
        // checked by id.
        assertEquals(R.drawable.vigame_volume_on, shadowOf(voice.getDrawable()).getCreatedFromResId());
        voice.performClick();
        assertEquals(R.drawable.vigame_volume_off, shadowOf(voice.getDrawable()).getCreatedFromResId());
        // Muting sets the player's volume to 0, and a second click restores it to 1.
        assertEquals(0f, shadowOf(player(activity)).getLeftVolume(), 0f);
        voice.performClick();
        assertEquals(1f, shadowOf(player(activity)).getLeftVolume(), 0f);

        View close = activity.findViewById(R.id.img_close);
        // 4000 ms in, the close button is still hidden; by 5500 ms it is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // No click happened, so the events are load, show and close only.
        assertEquals(List.of("loaded", "show", "close"), events);
    }

    @Test
    public void thePlayerPausesWhileHiddenAndPlaysOnWhenShownAgain() {
        VigameApiActivity activity = show(load("plaqueVideo_1"));
        View media = activity.findViewById(R.id.media_container);
        IJKVideoView video = video(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Playback is confirmed through the player view's log, which waitFor polls.
        waitFor(() -> log("IJKVideoView").contains("onVideoStartPlay"));

        media.setVisibility(View.GONE);
        // While the media container is hidden, the position stays the same over 500 ms.
        long position = video.getCurrentProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(position, video.getCurrentProgress());

        media.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Shown again, the position moves on by exactly the 500 ms the clock advanced.
        assertEquals(position + 500, video.getCurrentProgress());
    }

    @Test
    public void aVideoAdWithoutPicturesAndAOneLetterButtonIsShownAndReported() {
        // plaqueVideo_2 has no pictures and a one-letter button. The letter must still appear
        // whole.
        VigameApiActivity activity = show(load("plaqueVideo_2"));
        assertEquals("玩", ((TextView) activity.findViewById(R.id.tv_btn)).getText().toString());
        waitFor(() -> !rule.server.reports().isEmpty());
        assertTrue(rule.server.reports().get(0).startsWith("/report/show?id=2002"));
        // The show report ends with a source value: Md5Utils.encode of the video URL.
        assertTrue(rule.server.reports().get(0).endsWith("&source=" + Md5Utils.encode(rule.server.address() + "/files/video.mp4")));
    }

    @Test
    public void aVideoThatDoesNotDownloadFailsTheLoad() {
        // The video for video_broken cannot be downloaded, so the load ends in the failure
        // callback.
        load("video_broken");
        assertEquals(List.of("fail"), events);
    }
}
