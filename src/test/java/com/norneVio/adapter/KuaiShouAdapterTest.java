/*
 * Robolectric tests of KuaiShouAdapter driven against the stub KSAgent and KSSpalsh. Each test
 * calls init, loadAdSource and load, open and close on ADParams. It then compares the statuses
 * with the expected ones, and the agent calls with the lines the stubs logged, read back by tag
 * through AdServerRule.log. They check which agent call each ad type and msg substyle reaches,
 * that a resumed activity is handed to the agent, and that a load fails before an app id is set or
 * for an unknown type.
 */
package com.norneVio.adapter;

import static com.fenvirix.appunion.sdk.AdServerRule.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norneVio.ADAgents.KSAgent;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KuaiShouAdapterTest {

    /**
     * The stub KSAgent fails every open while it has no activity, so the OPEN_SUCCESS expected in
     * SHOWN also checks that the adapter hands an activity on.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final KuaiShouAdapter adapter = new KuaiShouAdapter();

    /** Loads, opens and closes one ad; returns its status after each step. */
    private List<Integer> cycle(ADParam ad) {
        List<Integer> statuses = new ArrayList<>();
        adapter.loadAD(ad);
        statuses.add(ad.getStatus());
        adapter.openAD(ad);
        statuses.add(ad.getStatus());
        adapter.closeAD(ad);
        statuses.add(ad.getStatus());
        return statuses;
    }

    /**
     * Statuses of an ad that loads, opens and closes normally: 1, 3 and 5 in the stub ADParam.
     */
    private static final List<Integer> SHOWN =
            List.of(ADParam.STATUS_LOAD_SUCCESS, ADParam.STATUS_OPEN_SUCCESS, ADParam.STATUS_CLOSED);

    @Test
    public void routesEachTypeToItsAgentCall() throws Exception {
        assertTrue(adapter.init(activity));
        // Sets the app id; the stub agent fails every load until initKsSDK has received a
        // non-empty one.
        adapter.loadAdSource(new ADSourceParam("app_1"));
        assertEquals(SHOWN, cycle(new ADParam("video", "v", 0)));
        assertEquals(SHOWN, cycle(new ADParam("plaque", "p", 0)));
        assertEquals(SHOWN, cycle(new ADParam("plaqueVideo", "pv", 0)));
        Activity resumed = Robolectric.buildActivity(Activity.class).setup().get();
        adapter.onResume(resumed);
        // Reads the private mKSAgent and its mActivity by reflection to check that onResume passes
        // the new activity to the agent; renaming either field breaks this test.
        Field agent = KuaiShouAdapter.class.getDeclaredField("mKSAgent");
        agent.setAccessible(true);
        Field agentActivity = KSAgent.class.getDeclaredField("mActivity");
        agentActivity.setAccessible(true);
        assertSame(resumed, agentActivity.get(agent.get(adapter)));
        // Splash is checked only through open, with no close.
        ADParam splash = new ADParam("splash", "s", 0);
        adapter.loadAD(splash);
        adapter.openAD(splash);
        assertEquals(ADParam.STATUS_OPEN_SUCCESS, splash.getStatus());
        // natVideo is expected to reach no agent call: its statuses stay at NONE (0) and it adds
        // no log line.
        assertEquals(List.of(ADParam.STATUS_NONE, ADParam.STATUS_NONE, ADParam.STATUS_NONE),
                cycle(new ADParam("natVideo", "n", 0)));
        // This call goes to KSSpalsh, not KSAgent, and only type, id and title appear in its
        // expected log line; the description does not.
        adapter.openSplash("splash", "id_1", "title", "desc");

        // Every agent call is listed in order; both plaque and plaqueVideo close through the
        // agent's closeIntersitial.
        assertEquals(List.of("initKsSDK appId=app_1",
                "loadVideo v", "openVideo v", "closeVideo v",
                "loadInterstitial p", "openInterstitial p", "closeIntersitial p",
                "loadInterstitial pv", "openInterstitial pv", "closeIntersitial pv",
                "loadSplash s", "openSplash s"), log("KSAgent"));
        assertEquals(List.of("openSplash type=splash id=id_1 title=title"), log("KSSpalsh"));
    }

    @Test
    public void msgIsRoutedBySubstyle() {
        adapter.init(activity);
        adapter.loadAdSource(new ADSourceParam("app_1"));
        // The substyle, not the position name, picks the calls: 1 goes to the full-screen ones, 3
        // to the no-button ones and 2 to the plain msg ones, while every load is loadMsg.
        assertEquals(SHOWN, cycle(new ADParam("msg", "full", 1)));
        assertEquals(SHOWN, cycle(new ADParam("msg", "nobutton", 3)));
        assertEquals(SHOWN, cycle(new ADParam("msg", "plain", 2)));
        assertEquals(List.of("initKsSDK appId=app_1",
                "loadMsg full", "openFullScreenMsg full", "closeFullScreenMsg full",
                "loadMsg nobutton", "openNoButtonMsg nobutton", "closeNoButtonMsg nobutton",
                "loadMsg plain", "openMsg plain", "closeMsg plain"), log("KSAgent"));
    }

    @Test
    public void loadFailsForAnUnknownTypeAndBeforeTheAdSourceIsSet() {
        // Resetting the app id to null keeps an id set by an earlier test in the same process from
        // making the early load succeed.
        KSAgent.initKsSDK(activity.getApplication(), null); // the app id is process-wide
        adapter.init(activity);
        ADParam early = new ADParam("video", "v", 0);
        // Before loadAdSource the load still reaches loadVideo, which fails because the app id is
        // null.
        adapter.loadAD(early);
        assertEquals(ADParam.STATUS_LOAD_FAIL, early.getStatus());

        adapter.loadAdSource(new ADSourceParam("app_1"));
        ADParam unknown = new ADParam("banner", "b", 0);
        // banner reaches no agent call: its load fails and it adds no log line.
        adapter.loadAD(unknown);
        assertEquals(ADParam.STATUS_LOAD_FAIL, unknown.getStatus());
        assertEquals(List.of("initKsSDK appId=null", "loadVideo v", "initKsSDK appId=app_1"), log("KSAgent"));
    }
}
