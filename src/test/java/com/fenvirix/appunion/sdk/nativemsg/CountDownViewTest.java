/*
 * Tests the two countdown views on Robolectric's paused main looper, so time moves only when
 * idle() advances the clock. The displayed text is read by reflection from each view's private
 * text field.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownViewTest {

    private final List<String> events = new ArrayList<>();

    /**
     * getDeclaredField looks only at the view's own class, not its superclasses, so both views
     * must declare a field named text.
     */
    private static String text(Object view) throws Exception {
        java.lang.reflect.Field field = view.getClass().getDeclaredField("text");
        field.setAccessible(true);
        return (String) field.get(view);
    }

    /**
     * Advances the main-looper clock by ms, running every task due in that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void countsDownTheTimeLengthInSecondsThenReportsTheEnd() throws Exception {
        VigameCountDownView view = new VigameCountDownView(RuntimeEnvironment.getApplication());
        // The length is given in milliseconds and shown in seconds: 3000 shows "3".
        view.setTimeLength(3000);
        assertEquals("3", text(view));
        view.setCountDownTimerListener(new VigameCountDownView.CountDownTimerListener() {
            @Override
            public void onStartCount() {
                events.add("start");
            }

            @Override
            public void onFinishCount() {
                events.add("finish");
            }
        });
        view.start();
        // 1600 ms into a 3000 ms count, the text has reached "1" and only the start callback has
        // fired.
        idle(1600);
        assertEquals("1", text(view));
        assertEquals(List.of("start"), events);
        // By 3100 ms the count has ended and the finish callback has fired.
        idle(1500);
        assertEquals(List.of("start", "finish"), events);
        // After the end, setEndText replaces the shown text.
        view.setEndText("0");
        assertEquals("0", text(view));
    }

    @Test
    public void plaqueCountDownEndsOnTheSkipText() throws Exception {
        VigamePlaqueCountDownView view = new VigamePlaqueCountDownView(RuntimeEnvironment.getApplication());
        view.setTimeLength(2000);
        // Sets the starting text to "2" directly; 500 ms in, it already shows "1".
        view.setProgressAndText(90, "2");
        assertEquals("2", text(view));
        view.start();
        idle(500);
        assertEquals("1", text(view));
        // 2500 ms in, past the 2000 ms length, the text is the skip text.
        idle(2000);
        assertEquals("跳过", text(view));
    }
}
