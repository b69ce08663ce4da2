/*
 * Drives the host game end to end under Robolectric. It builds HostActivity, and each time the SDK
 * asks for an activity it takes that intent from the application's queue and builds the activity
 * from it, because Robolectric records starts instead of performing them. The main looper only
 * runs when idle or idleFor is called, so the video's fixed length and the network answers take
 * effect only at those points. The order is fixed: the ad activity must exist before its views are
 * clicked, and the lucky-draw intent is taken only after the close click has been idled through.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.draraLia.API.R;
import com.drameVio.WbWebDrawActivity;
import com.fenvirix.appunion.sdk.nativemsg.VigameApiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Runs the host activity under Robolectric against the ad server stand-in on 127.0.0.1:8787
 * (start it first: java stubs/adserver/AdServer.java &). Starts the SDK's activities as Android
 * would, taps the ad and its close, and prints what the host gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    private static final int VIDEO_MS = 2000;

    @Test
    public void run() throws InterruptedException {
        // Every media source reports a 2000 ms length with no preparation delay, so playback can
        // reach its end once the clock is advanced.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0));
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

        // The first intent started is the ad activity the SDK opens after the reward video loads;
        // it takes a while because the load goes over the network.
        VigameApiActivity ad = Robolectric.buildActivity(VigameApiActivity.class, nextStarted(host)).setup().get();
        // Moves the main looper clock 500 ms past the video's length, so playback has finished
        // before the taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VIDEO_MS + 500));
        ad.findViewById(R.id.native_ad_container).performClick();
        print("tapped the ad: it opens " + nextStarted(host).getComponent().getShortClassName());
        ad.findViewById(R.id.img_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        print("ad activity finished: " + ad.isFinishing());

        WbWebDrawActivity draw = Robolectric.buildActivity(WbWebDrawActivity.class, nextStarted(host)).setup().get();
        print("lucky-draw page shows " + shadowOf(findWebView(draw)).getLastLoadedUrl());
    }

    /** Waits for the activity that the SDK starts next, running the main looper meanwhile. */
    private static Intent nextStarted(Activity host) throws InterruptedException {
        // At most 2000 rounds of idle plus a 5 ms sleep, roughly ten seconds, so answers posted
        // from worker threads have time to arrive.
        for (int i = 0; i < 2000; i++) {
            Intent intent = shadowOf(host.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        throw new IllegalStateException("nothing was started: is the ad server running on 127.0.0.1:8787?");
    }

    private static android.webkit.WebView findWebView(Activity activity) {
        // The page's WebView is the first child of the container.
        return (android.webkit.WebView) ((android.view.ViewGroup) activity.findViewById(R.id.webViewContainer)).getChildAt(0);
    }

    private static void print(String line) {
        System.out.println("[launcher] " + line);
    }
}
