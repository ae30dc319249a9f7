/*
 * Sets a particle's rangeValue uniformly in [min, max) by scaling nextFloat, which lies in [0, 1).
 * With min 10, max 20 and a draw of 0.25, the value is 12.5.
 */
package zalravik.finddifnature.com.initializer;

import zalravik.finddifnature.com.particles.Particle;

import java.util.Random;

public class RangeInitializer implements Initializer
{
    private float min;
    private float max;

    public RangeInitializer(float min, float max)
    {
        this.min = min;
        this.max = max;
    }

    @Override
    public void apply(Particle particle, Random random)
    {
        particle.rangeValue = min + (random.nextFloat() * (max - min));
    }

}
