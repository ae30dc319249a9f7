/*
 * Contract for setting a particle property from a supplied random generator.
 */
package zalravik.finddifnature.com.initializer;

import zalravik.finddifnature.com.particles.Particle;

import java.util.Random;

public interface Initializer
{

    public void apply(Particle particle, Random random);

}
