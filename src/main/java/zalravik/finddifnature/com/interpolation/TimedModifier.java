/*
 * Contract for changing a particle according to the current time in milliseconds.
 */
package zalravik.finddifnature.com.interpolation;

import zalravik.finddifnature.com.particles.Particle;

public interface TimedModifier
{

    void update(Particle particle, long currentMs);

}
