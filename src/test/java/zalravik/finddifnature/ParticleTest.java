/*
 * Fixed times and a Random pinned to 0.25 let each value written into the particle be worked out
 * by hand.
 */
package zalravik.finddifnature;

import static org.junit.Assert.assertEquals;

import android.view.animation.LinearInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

import zalravik.finddifnature.com.initializer.OffsetRangeInitializer;
import zalravik.finddifnature.com.initializer.RangeInitializer;
import zalravik.finddifnature.com.interpolation.IntInterpolation;
import zalravik.finddifnature.com.particles.Particle;

/** What the star bursts' fade-out and random ranges write into a particle. */
@RunWith(RobolectricTestRunner.class)
public class ParticleTest {
    @Test
    public void fadeOutAndRangesWriteTheParticle() {
        Particle p = new Particle();
        // Linear from 255 at 1000 ms to 0 at 2000 ms; before the start it holds 255, at 1500 ms
        // 127.5 truncates to 127, and past the end it stays 0.
        IntInterpolation fade = new IntInterpolation(255, 0, 1000, 2000, new LinearInterpolator());
        fade.update(p, 500);
        assertEquals(255, p.alpha);
        fade.update(p, 1500);
        assertEquals(127, p.alpha);
        fade.update(p, 2000);
        assertEquals(0, p.alpha);
        fade.update(p, 2500);
        assertEquals(0, p.alpha);

        Random quarter = new Random() {
            @Override
            public float nextFloat() {
                return 0.25f;
            }
        };
        // 2 + 0.25 × (6 − 2) = 3.
        new RangeInitializer(2f, 6f).apply(p, quarter);
        assertEquals(3f, p.rangeValue, 0f);
        // 90 + 0.25 × (360 − 90) = 157.5.
        new OffsetRangeInitializer(90f, 360f).apply(p, quarter);
        assertEquals(157.5f, p.offset, 0f);
    }
}
