/*
 * Checks that VigameApiActivity shows the view handed over through VigameUtils exactly once, and
 * closes when VigameUtils.closeAdActivity is called.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.fenvirix.appunion.sdk.VigameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VigameApiActivityTest {

    @Test
    public void showsTheHandedViewOnceAndFinishesOnTheFinishBroadcast() {
        View adView = new View(RuntimeEnvironment.getApplication());
        // The view is handed over before the activity is built. The activity attaches it, which is
        // why the view then has a parent.
        VigameUtils.setAdView(adView);
        VigameApiActivity activity = Robolectric.buildActivity(VigameApiActivity.class).setup().get();
        assertNotNull(adView.getParent());
        assertFalse(activity.isFinishing());
        // Only this app may close it: the finish receiver is not exported.
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream().anyMatch(r ->
                r.intentFilter.hasAction("RECEIVER_ACTION_FINISH") && (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));

        // Sends the close request. Idling the main looper delivers it to the activity's receiver.
        VigameUtils.closeAdActivity(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // The view was handed over once: a second start has nothing to show and closes at once.
        assertTrue(Robolectric.buildActivity(VigameApiActivity.class).setup().get().isFinishing());
    }
}
