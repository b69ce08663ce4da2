/*
 * Robolectric tests of what a click on a native ad does, run against the local ad server that
 * AdServerRule provides. An ad either comes from a real load of a placement through NativeAd, or
 * is built directly by ad() from a type, an open URL and a param. It is then clicked through the
 * root view given to registerView, or through customClickAd. Listener callbacks go into the shared
 * events list, and download progress goes into the progress list. Started activities are read back
 * with next(), which takes one Intent off the application's queue per call, so each check has to
 * follow the click it belongs to.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import static com.fenvirix.appunion.sdk.AdServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.drameVio.WbWebDrawActivity;
import com.fenvirix.appunion.sdk.AdServerRule;
import com.fenvirix.appunion.sdk.VigameUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClickActionsTest {

    /**
     * Fallback page URL. It is only compared as a string against the URL a WebView was told to
     * load.
     */
    private static final String PAGE = "http://127.0.0.1/page.html";

    /**
     * Supplies the local ad server: its address, the report requests it has received, and stop().
     */
    @Rule
    public AdServerRule rule = new AdServerRule();

    /**
     * Callbacks in arrival order. The interaction listener and the download listener share this
     * list, so one assertion can show how show, click and download steps interleave.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Progress values are kept apart so that events holds only the named steps, however many
     * progress callbacks arrive.
     */
    private final List<Integer> progress = new ArrayList<>();
    /**
     * Host activity, created and resumed. JUnit builds a new test instance for each test, so this
     * activity and both lists start fresh every time.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Loads one ad for the placement and blocks in waitFor until the success callback fills the
     * list. A failure throws instead of adding anything. Only the first ad is returned, since
     * loadAd asked for 1.
     */
    private NativeData load(String placementId) {
        List<NativeData> ads = new ArrayList<>();
        new NativeAd(activity, placementId).loadAd(1, new NativeAd.NativeAdLoadListener() {
            @Override
            public void loadSuccess(List<NativeData> list) {
                ads.addAll(list);
            }

            @Override
            public void loadFailed(String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        waitFor(() -> !ads.isEmpty());
        return ads.get(0);
    }

    /**
     * Registers a fresh root as the ad's click target, sets it as the content view, and idles the
     * main looper so that posted work has run before the root is returned. This is why events
     * begins with "show" in the tests.
     */
    private FrameLayout register(NativeData ad) {
        FrameLayout root = new FrameLayout(activity);
        ad.registerView(root, new NativeAd.NativeAdInteractionListener() {
            @Override
            public void onShow() {
                events.add("show");
            }

            @Override
            public void onClick() {
                events.add("click");
            }

            @Override
            public void onError() {
                events.add("error");
            }
        });
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    /**
     * Builds an ad locally, without the server. The render type is fixed to plaque. How openUrl
     * and param are used depends on the type: a type-4 ad reads them as a game package and a store
     * package, and a type-8 ad reads them as a page and a JSON jump.
     */
    private NativeData ad(int type, String openUrl, String param) {
        NativeData ad = new NativeData(activity);
        ad.setType(type);
        ad.setRenderType(NativeData.TypePlaque);
        ad.setOpenUrl(openUrl);
        ad.setParam(param);
        return ad;
    }

    /** Records the ad's download events, and its progress values apart. */
    private void listenToDownloads(NativeData ad) {
        ad.setDownLoadListener(new NativeAd.NativeAdDownloadListener() {
            @Override
            public void onDownloadStart() {
                events.add("start");
            }

            @Override
            public void onDownloading(int value) {
                progress.add(value);
            }

            @Override
            public void onDownloadFinish() {
                events.add("finish");
            }

            @Override
            public void onDownloadFailed(String errorMsg) {
                events.add("failed");
            }
        });
    }

    /**
     * Takes the next started-activity Intent from the application's queue, or returns null if none
     * was started.
     */
    private Intent next() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    /** The page handed to VigameApiActivity, which was started. */
    private String page() {
        // Takes the started Intent off the queue first. The URL is then read from the WebView at
        // child 0 of the ad view held by VigameUtils.
        assertEquals(VigameApiActivity.class.getName(), next().getComponent().getClassName());
        return shadowOf((WebView) ((ViewGroup) VigameUtils.getAdView()).getChildAt(0)).getLastLoadedUrl();
    }

    /**
     * Registers a fake activity named pkg + ".Main" that answers the filter. CATEGORY_DEFAULT is
     * added because implicit intents only resolve to filters that carry that category.
     */
    private void handler(String pkg, IntentFilter filter) {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static IntentFilter view(String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        return filter;
    }

    @Test
    public void clickOnAnApkAdDownloadsWithNotificationAndInstallPrompt() throws Exception {
        // FileProvider keeps the files folder of the first test that used it in a static cache.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        // Reflection access to the private static cache, so that it can be emptied before this
        // test's downloaded file is shared.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // A launcher icon of Android 8 and later: an adaptive icon, not a bitmap.
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(),
                new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE)));
        // plaque_1 is an APK ad. The click downloads it, and the expected end state is an install
        // prompt plus a notification.
        NativeData ad = load("plaque_1");
        listenToDownloads(ad);
        FrameLayout root = register(ad);
        root.performClick();
        // The second click lands while the download is still running. It shows only the toast and
        // records a second "click"; the expected list has a single "start", so no second download
        // begins.
        root.performClick();
        assertEquals("下载中", ShadowToast.getTextOfLatestToast());
        waitFor(() -> events.contains("finish"));

        // The last progress value must be 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // Finishing the download starts the install VIEW intent itself, typed as an Android
        // package archive.
        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        assertEquals("星空农场下载完成，点击安装", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Tapping the notification leads to the same file URI as the install intent.
        assertEquals(install.getData(), shadowOf(notification.contentIntent).getSavedIntent().getData());

        // Detaching and re-attaching the root checks that "show" is not reported again. The sleep
        // gives any late callback or report time to arrive before the counts are checked.
        activity.setContentView(new FrameLayout(activity));
        activity.setContentView(root);
        Thread.sleep(300);
        assertEquals(List.of("show", "click", "start", "click", "finish"), events);
        // Two clicks and a re-attach still leave exactly two server reports, the second of them a
        // click report for ad 1001.
        assertEquals(2, rule.server.reports().size());
        assertTrue(rule.server.reports().get(1).startsWith("/report/click?id=1001"));
    }

    @Test
    public void aFailedApkDownloadStartsAgainOnTheNextClick() {
        // Type-1 ad pointed at a file the server does not have, so every download attempt fails.
        NativeData ad = ad(1, null, null);
        ad.setApkUrl(rule.server.address() + "/files/missing.apk");
        listenToDownloads(ad);
        ad.customClickAd();
        waitFor(() -> events.contains("failed"));
        ad.customClickAd();
        // Waits for the second failure. Only the first four entries are compared.
        waitFor(() -> events.size() > 3);
        assertEquals(List.of("start", "failed", "start", "failed"), events.subList(0, 4));
    }

    @Test
    public void installedAppOrNamedAppIsOpened() {
        String pkg = "com.example.starfarm";
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        handler(pkg, launcher);
        register(load("plaque_1")).performClick();
        assertEquals(pkg, next().getComponent().getPackageName());

        ad(5, pkg, null).customClickAd();
        assertEquals(pkg, next().getComponent().getPackageName());
    }

    @Test
    public void webPageOpensInTheActivityOrInlineForVideoAds() {
        // plaque_web opens VigameApiActivity. Building that activity from the started Intent
        // mimics Android launching it.
        register(load("plaque_web")).performClick();
        VigameApiActivity api = Robolectric.buildActivity(VigameApiActivity.class, next()).setup().get();
        ViewGroup frame = (ViewGroup) ((ViewGroup) api.findViewById(android.R.id.content)).getChildAt(0);
        // The activity's frame holds the landing page's WebView at child 0 and a close control at
        // child 1.
        assertEquals(rule.server.address() + "/files/landing.html", shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl());
        frame.getChildAt(1).performClick();
        // Runs the main-looper work queued by the close click before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(api.isFinishing());

        // For plaqueVideo_1 the landing page opens inline: no activity is started, the frame is
        // added as the root's last child, and its close control removes it.
        FrameLayout root = register(load("plaqueVideo_1"));
        root.performClick();
        assertNull(next());
        frame = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        assertEquals(rule.server.address() + "/files/landing.html", shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl());
        frame.getChildAt(1).performClick();
        assertNull(frame.getParent());
    }

    @Test
    public void miniProgramIsAskedForOnlyWithBothIds() {
        // Either id alone sends no request.
        ad(3, "user1", null).customClickAd();
        ad(3, null, "app1").customClickAd();
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("sendReq")));
        // No WeChat app is installed here, so the open SDK refuses the request it was given.
        ad(3, "user1", "app1").customClickAd();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("sendReq")));
    }

    @Test
    public void marketPageAndAppStoreJumpWithPageFallback() {
        // A type-4 ad opens the market details page for the game package, aimed at the store
        // package.
        ad(4, "com.example.game", "com.example.store").customClickAd();
        Intent market = next();
        assertEquals("market://details?id=com.example.game", market.getDataString());
        assertEquals("com.example.store", market.getPackage());

        String jump = "{\"pkgName\":\"com.example.game\"}";
        // With no handler for market links, a type-8 ad falls back to its page.
        ad(8, PAGE, jump).customClickAd();
        assertEquals(PAGE, page());
        handler("com.example.store", view("market"));
        // Once a market handler exists, the JSON pkgName is used for a market details link.
        ad(8, PAGE, jump).customClickAd();
        assertEquals("market://details?id=com.example.game", next().getDataString());
        // A param that is not JSON still falls back to the page, even though the market handler
        // now exists.
        ad(8, PAGE, "pkgName=com.example.game").customClickAd();
        assertEquals(PAGE, page());
    }

    @Test
    public void deepLinkOrParamPageWhenNothingHandlesIt() {
        // Makes startActivity fail when no activity resolves the Intent. This is what sends the
        // unhandled deep link to the param page.
        shadowOf(activity.getApplication()).checkActivities(true);
        handler("com.example.game", view("game"));
        ad(6, "game://open", PAGE).customClickAd();
        assertEquals("game://open", next().getDataString());
        ad(6, "other://open", PAGE).customClickAd();
        assertEquals(PAGE, page());
    }

    @Test
    public void luckyDrawAdOpensTheDrawPage() throws Exception {
        // A click on video_1 starts the draw activity. The page URL is read from a private static
        // field by reflection.
        register(load("video_1")).performClick();
        assertEquals(WbWebDrawActivity.class.getName(), next().getComponent().getClassName());
        java.lang.reflect.Field url = Class.forName("com.drameVio.WbLuckyDrawWeb").getDeclaredField("mUrl");
        url.setAccessible(true);
        assertEquals(rule.server.address() + "/files/draw.html", url.get(null));
    }
}
