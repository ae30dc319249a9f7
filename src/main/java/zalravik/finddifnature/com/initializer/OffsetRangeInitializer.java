/*
 * Sets a particle's offset uniformly in [min, max) by scaling nextFloat, which lies in [0, 1).
 * With min 2, max 6 and a draw of 0.5, the offset is 4.
 */
package zalravik.finddifnature.com.initializer;

import zalravik.finddifnature.com.particles.Particle;

import java.util.Random;

public class OffsetRangeInitializer implements Initializer
{
    private float min;
    private float max;

    public OffsetRangeInitializer(float min, float max)
    {
        this.min = min;
        this.max = max;
    }

    @Override
    public void apply(Particle particle, Random random)
    {
        particle.offset = min + (random.nextFloat() * (max - min));
    }

}
