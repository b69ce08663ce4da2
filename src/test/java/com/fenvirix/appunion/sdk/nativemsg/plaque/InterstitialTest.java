/*
 * Tests the plaque Interstitial end to end against the local ad server: loading, showing a dialog
 * with the ad's title, description and image, show and click reports, closing, and the failure
 * message for each load error. Load outcomes are recorded as strings in events, so the tests
 * compare exact messages.
 */
package com.fenvirix.appunion.sdk.nativemsg.plaque;

import static com.fenvirix.appunion.sdk.AdServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draraLia.API.R;
import com.fenvirix.appunion.sdk.AdServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @Rule
    public AdServerRule rule = new AdServerRule();

    private final List<String> events = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A failure is recorded as "fail:" plus the message, so the tests can match the error text.
     */
    private Interstitial.InterstitialLoadListener loadListener() {
        return new Interstitial.InterstitialLoadListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdLoadFail(String error) {
                events.add("fail:" + error);
            }
        };
    }

    @Test
    public void loadsShowsReportsAndCloses() {
        // plaque_web must load through this class too.
        Interstitial interstitial = new Interstitial(activity, "plaque_web");
        interstitial.loadAd(loadListener());
        waitFor(() -> !events.isEmpty());
        assertEquals("loaded", events.get(0));

        interstitial.showAd(activity, new Interstitial.InterstitialOpenListener() {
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
        // showAd opens a dialog; Robolectric keeps the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("周末露营清单", ((TextView) dialog.findViewById(R.id.tv_tittle)).getText().toString());
        assertEquals("出发前看一眼", ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString());
        // The big image is decoded from the server's picture, which is 600 px wide.
        assertEquals(600, ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.img_big)).getDrawable()).getBitmap().getWidth());
        // Reports are sent asynchronously, so the test waits for them. The show report carries ad
        // id 1002, placement id 10001, and a t value that is not compared.
        waitFor(() -> rule.server.reports().size() == 1);
        assertTrue(rule.server.reports().get(0), rule.server.reports().get(0).startsWith("/report/show?id=1002&pid=10001&t="));

        ((View) dialog.findViewById(R.id.rl_plaque_container).getParent()).performClick();
        waitFor(() -> rule.server.reports().size() == 2);
        assertTrue(rule.server.reports().get(1).startsWith("/report/click?id=1002"));

        // The close button hides the dialog. The event list shows no error callback and exactly
        // one click.
        dialog.findViewById(R.id.img_close).performClick();
        assertTrue(!dialog.isShowing());
        assertEquals(List.of("loaded", "show", "click", "close"), events);
    }

    @Test
    public void loadFailsForEmptyWrongTypeBadAnswerAndServerDown() {
        // Each load waits for its own callback before the next starts, so the two messages come in
        // a fixed order.
        new Interstitial(activity, "no_such_placement").loadAd(loadListener());
        waitFor(() -> events.size() == 1);
        // A placement that exists but is not of plaque type is refused.
        new Interstitial(activity, "plaqueVideo_1").loadAd(loadListener());
        waitFor(() -> events.size() == 2);
        assertEquals(List.of("fail:Interstitial return empty", "fail:PlacementId is not plaque type"), events);
        events.clear();
        // Points the SDK's ad server metadata at an HTML page, so the answer cannot be parsed as
        // ad data.
        AdServerRule.metaData().putString("com.vigame.sdk.adserver", rule.server.address() + "/files/landing.html");
        new Interstitial(activity, "plaque_1").loadAd(loadListener());
        waitFor(() -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).startsWith("fail:Bad ad data"));
        events.clear();
        // With the server stopped, the request itself fails.
        rule.server.stop();
        new Interstitial(activity, "plaque_1").loadAd(loadListener());
        waitFor(() -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).startsWith("fail:request failed"));
    }
}
