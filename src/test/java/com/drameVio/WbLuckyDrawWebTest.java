/*
 * Tests the lucky-draw flow under Robolectric. The host opens the page through WbLuckyDrawWeb, the
 * recorded intent is turned into a real WbWebDrawActivity, and the page's bridge is called by
 * reflection as the page script would call it. Results are read from the shadow WebView's last
 * loaded url and last evaluated script, and from the log lines written under the "ADNative" and
 * "TJNative" tags. AdServerRule serves the page, sets the manifest urls, and resets the
 * singletons, so each test starts with a fresh WbLuckyDrawWeb.
 */
package com.drameVio;

import static com.fenvirix.appunion.sdk.AdServerRule.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvirix.appunion.sdk.AdServerRule;
import com.vigame.ad.ADNative;
import com.wb.draw.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WbLuckyDrawWebTest {

    @Rule
    public AdServerRule rule = new AdServerRule();

    /**
     * Created when JUnit constructs the test object, which happens before the rule's before() sets
     * the meta-data.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set by start to the draw activity built most recently, so tests can inspect its views.
     */
    private Activity draw;

    /** Opens the page as the host does and starts the activity as Android would. */
    private ShadowWebView open(String url) {
        WbLuckyDrawWeb.getInstance(host, url).openDrawWeb();
        // Robolectric records startActivity without running it, so the intent is fetched and
        // started by hand.
        return start(shadowOf(host).getNextStartedActivity());
    }

    private ShadowWebView start(Intent intent) {
        // Checks that the intent targets the draw activity before building it, so a wrong launch
        // fails here.
        assertEquals(WbWebDrawActivity.class.getName(), intent.getComponent().getClassName());
        draw = Robolectric.buildActivity(WbWebDrawActivity.class, intent).setup().get();
        return shadowOf((WebView) ((ViewGroup) draw.findViewById(R.id.webViewContainer)).getChildAt(0));
    }

    /** Calls the page bridge as the page's script would, then lets its posts run. */
    private static void page(ShadowWebView web, String method, Object... args) throws Exception {
        Object bridge = web.getJavascriptInterface("WbDraw");
        // Matches public methods by name only, so every overload with that name is invoked.
        // setAccessible lets the call through even when the bridge's class is not public, and idle
        // then runs the Runnables the bridge posted.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensThePageAndBridgesAdsEventsAndClose() throws Exception {
        String url = rule.server.address() + "/files/draw.html";
        ShadowWebView web = open(url);
        assertEquals(url, web.getLastLoadedUrl());

        page(web, "openAd", "draw_video");
        // openAd from the page reaches ADNative with zero size and origin. The page then receives
        // onAdResult with an empty type and result 0 for draw_video.
        assertEquals(List.of("openAd draw_video width=0 height=0 x=0 y=0"), log("ADNative"));
        assertEquals("onAdResult(\"\",0,\"draw_video\")", web.getLastEvaluatedJavascript());

        page(web, "onEvent", "draw_click", "{\"prize\":\"coin\"}");
        // An empty value string logs only the event name, with no map.
        page(web, "onEvent", "draw_show", "");
        assertEquals(List.of("event draw_click {prize=coin}", "event draw_show"), log("TJNative"));

        page(web, "closeDraw");
        // closeDraw must finish the draw activity once the posted call has run.
        assertTrue(draw.isFinishing());
    }

    @Test
    public void onlyResultsOfAdsThatThePageOpenedReachThePage() throws Exception {
        ShadowWebView web = open(null);
        // An ad opened by the game rather than the page must not call back into the page.
        ADNative.openAd("game_video");
        assertNull(web.getLastEvaluatedJavascript());

        page(web, "openMsgAd", "draw_msg", 10, 100, 200, 300);
        assertEquals("onAdResult(\"\",0,\"draw_msg\")", web.getLastEvaluatedJavascript());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-xhdpi")
    public void framedAdMovesDown40dpAndIsFittedToTheWindow() throws Exception {
        ShadowWebView web = open(null);
        page(web, "openMsgAd", "draw_msg", 10, 100, 200, 300);
        page(web, "openMsgAd", "draw_msg", 20, 800, 640, 400);
        assertEquals(List.of("openAd draw_msg width=200 height=300 x=10 y=180",
                "openAd draw_msg width=600 height=60 x=20 y=880"), log("ADNative"));
    }

    @Test
    public void hostChoosesWhetherTheNotchBarShows() throws Exception {
        // Set on the shared instance before open; the test expects the open that follows to keep
        // the setting.
        WbLuckyDrawWeb.getInstance(host, null).setMatchNotchScreen(true);
        ShadowWebView web = open(null);
        assertEquals(View.VISIBLE, draw.findViewById(R.id.fl_Notch).getVisibility());
        // Closed before reopening, so the second open builds a fresh activity.
        page(web, "closeDraw");

        WbLuckyDrawWeb.getInstance(host, null).setMatchNotchScreen(false);
        open(null);
        assertEquals(View.GONE, draw.findViewById(R.id.fl_Notch).getVisibility());
    }

    @Test
    public void pageComesFromTheIntentsOpenUrlElseTheManifest() throws Exception {
        // With no url given, the page loaded is the "com.vigame.sdk.drawurl" meta-data that the
        // rule set.
        ShadowWebView web = open(null);
        assertEquals(rule.server.address() + "/files/draw.html", web.getLastLoadedUrl());
        page(web, "closeDraw");

        String other = rule.server.address() + "/files/landing.html";
        web = start(new Intent(host, WbWebDrawActivity.class)
                .setData(Uri.parse("app://draw?openUrl=" + Uri.encode(other))));
        assertEquals(other, web.getLastLoadedUrl());
    }
}
