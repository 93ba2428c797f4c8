/*
 * Checks WebLoadingIndicator's animation stages by stepping the Robolectric main looper. trickle
 * runs to 13, complete fills to 100 and then fades out to 0, reset stops everything, and
 * slowTrickle chains one animator after another. The tests read the indicator's animator field
 * directly, so they rely on that field being replaced when a stage ends.
 */
package ch.datatrans.payment.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WebLoadingIndicatorTest {

    // Styled as a horizontal bar, as its layout styles it.
    private final WebLoadingIndicator indicator = new WebLoadingIndicator(RuntimeEnvironment.getApplication(),
            Robolectric.buildAttributeSet().setStyleAttribute("?android:attr/progressBarStyleHorizontal").build());

    /** Runs the main looper one frame at a time until the condition holds. */
    private static void runUntil(BooleanSupplier condition) {
        // Running one task at a time stops the test as soon as the condition first holds. The
        // 2000-frame cap fails a stuck animation instead of looping forever.
        for (int frames = 0; !condition.getAsBoolean(); frames++) {
            assertTrue("condition not reached", frames < 2000);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void trickleAnimatesToThirteenAndStartsAgainFromAFullBar() {
        indicator.trickle();
        runUntil(() -> !indicator.animator.isRunning());
        assertEquals(13, indicator.getProgress());
        assertEquals(1f, indicator.getAlpha(), 0f);

        // A full bar restarts from 0 before trickling, so trickle on 100 ends at 13 again instead
        // of staying full.
        indicator.setProgress(100);
        indicator.trickle();
        assertEquals(0, indicator.getProgress());
        runUntil(() -> !indicator.animator.isRunning());
        assertEquals(13, indicator.getProgress());
    }

    @Test
    public void completeFillsThenFadesOutAndResets() {
        indicator.trickle();
        indicator.complete();
        runUntil(() -> indicator.getProgress() == 100);
        runUntil(() -> !indicator.animator.isRunning() && indicator.getProgress() == 0);

        assertEquals(0f, indicator.getAlpha(), 0f);
    }

    @Test
    public void resetStopsTheRunningAnimation() {
        indicator.trickle();
        runUntil(() -> indicator.getProgress() > 0);
        indicator.reset();
        // Idling runs any callbacks already queued, to show that none of them restarts the
        // animation.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(indicator.animator.isRunning());
        assertEquals(0, indicator.getProgress());
        assertEquals(0f, indicator.getAlpha(), 0f);
    }

    @Test
    public void slowTrickleGoesOnFromWhereItEnded() {
        // Each slowTrickle stage ends by replacing the animator with a new running one. The first
        // stage stops at 20, and the next goes on from there to 36.
        indicator.slowTrickle();
        Object first = indicator.animator;
        runUntil(() -> indicator.animator != first);
        assertEquals(20, indicator.getProgress());
        assertTrue(indicator.animator.isRunning());

        Object second = indicator.animator;
        runUntil(() -> indicator.animator != second);
        assertEquals(36, indicator.getProgress());
    }
}
