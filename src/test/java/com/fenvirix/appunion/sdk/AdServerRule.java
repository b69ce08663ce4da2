/*
 * A JUnit rule that gives each test a fresh ad server on a port the system picks, with the app's
 * meta-data pointed at its /ads and /files/draw.html addresses. before() also sets a 3000 ms
 * length for every media source and nulls named static fields by reflection, so singletons from an
 * earlier test do not carry over; after() stops the server. log and waitFor help tests read
 * Robolectric's captured log and wait for answers that worker threads post to the main looper.
 */
package com.fenvirix.appunion.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * Starts the ad server stand-in on a free port, points the manifest's meta-data at it, gives every
 * video a duration, and clears the SDK's process-wide singletons between tests.
 */
public class AdServerRule extends ExternalResource {

    public static final int VIDEO_MS = 3000;
    public AdServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system pick a free port, so tests must use address() rather than a fixed
        // number.
        server = AdServer.start(0);
        metaData().putString("com.vigame.sdk.adserver", server.address() + "/ads");
        metaData().putString("com.vigame.sdk.drawurl", server.address() + "/files/draw.html");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0));
        // Each entry is "class.field", and the text after the last dot is the field name, so
        // "a.b.C.f" gives class a.b.C and field f. Each field must be static, because set is
        // called with a null target.
        for (String singleton : new String[]{"com.fenvirix.appunion.sdk.video.fullscreenplaque.DownLoader.mDownLoader",
                "com.drameVio.WbLuckyDrawWeb.instance", "com.drameVio.WbLuckyDrawWeb.mUrl"}) {
            int dot = singleton.lastIndexOf('.');
            java.lang.reflect.Field field = Class.forName(singleton.substring(0, dot)).getDeclaredField(singleton.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Override
    protected void after() {
        server.stop();
    }

    public static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the installed package's metaData in place, and getMetaData reads that through the
        // package manager.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    /** The messages logged under a tag, in order. */
    public static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        // Returns an empty list when nothing was logged under the tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Runs the main looper until the condition holds; network answers arrive from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Fails the test after 10 s. Each round runs pending main-looper work, then sleeps 5 ms so
        // worker threads can post.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
