/*
 * Animates a particle's alpha between two integers over a fixed time window, shaped by an Android
 * Interpolator. The constructor precomputes the window length and the value delta. Each update
 * then maps elapsed time to a fraction, passes it through the interpolator and scales the delta by
 * the result.
 */
package zalravik.finddifnature.com.interpolation;

import android.view.animation.Interpolator;

import zalravik.finddifnature.com.particles.Particle;

public class IntInterpolation implements TimedModifier
{

    private int     startValue;
    private int     endValue;

    private long    startTime;
    private long    endTime;
    private float   duration;

    private float   valueDelta;

    private Interpolator interpolator;

    public IntInterpolation(int startAlpha, int endAlpha, long startTime, long endTime, Interpolator interpolator)
    {
        this.startValue = startAlpha;
        this.endValue = endAlpha;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = this.endTime - this.startTime;

        this.valueDelta = endAlpha - startAlpha;

        this.interpolator = interpolator;
    }

    @Override
    public void update(Particle particle, long currentMs)
    {
        // Clamp outside the time window, interpolate inside it
        if (currentMs < startTime)
        {
            particle.alpha = startValue;
        }
        else if (currentMs > endTime)
        {
            particle.alpha = endValue;
        }
        else
        {
            // With times 0 to 1000, values 255 to 0 and a linear interpolator, currentMs 250 gives
            // fraction 0.25. Alpha is 255 - 63.75, which truncates to 191.
            float progress = interpolator.getInterpolation((currentMs - startTime) * 1.0f / duration);
            particle.alpha = (int)(startValue + (valueDelta * progress));
        }
    }

}
