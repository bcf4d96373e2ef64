/*
 * Runs the circle spinner on a paused frame clock, draws it twice at different moments onto a
 * canvas that records calls, and checks that twelve dots are drawn and that their scales change
 * between the two frames. Native graphics mode gives a working Canvas to subclass.
 */
package com.elvalio.itelmobiledialer.spinkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import com.elvalio.itelmobiledialer.spinkit.circle.CircleSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleSpinnerTest {

    /** Records the dots drawn and the scale each was drawn at. */
    static final class RecordingCanvas extends Canvas {
        /**
         * Only the x scale of each call is kept; a scale at 1 is never called, as noted below.
         */
        final List<Float> scales = new ArrayList<Float>();
        /**
         * Counts `drawCircle` calls, one per dot.
         */
        int dots;

        @Override
        public void scale(float sx, float sy) {
            scales.add(sx);
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            dots++;
        }
    }

    @Test
    public void twelveDotsWhoseScalesChangeAsItRuns() {
        // frames follow the clock, rather than each animation running to its end at once
        ShadowChoreographer.setPaused(true);
        CircleSpinner spinner = new CircleSpinner();
        spinner.setBounds(0, 0, 100, 100);
        spinner.start();
        assertTrue(spinner.isRunning());

        // Advances the clock by 250 ms, running the frame callbacks due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        RecordingCanvas first = new RecordingCanvas();
        spinner.draw(first);
        // 400 ms more, 650 ms in all, so the second frame is drawn later in each dot's animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        RecordingCanvas second = new RecordingCanvas();
        spinner.draw(second);

        assertEquals(12, first.dots);
        // one a dot: the container itself stays at scale 1, which Canvas skips
        assertEquals(12, first.scales.size());
        // At least one dot's scale must differ between the two frames.
        assertNotEquals(first.scales, second.scales);
        spinner.stop();
    }
}
