package zalravik.finddifnature.com.particles;

/**
 * One star of a StarEffect burst. The initializers write offset and rangeValue, the fade-out
 * writes alpha; StarEffect copies the drawn values into the motion fields.
 */
public class Particle {
    public float offset;
    public float rangeValue;
    public int alpha = 255;

    /**
     * Speed in px per ms, acceleration in px per ms gained each second, angle in degrees,
     * rotation speed in degrees per second.
     */
    public float speed, acceleration, angle, scale = 1f, rotationSpeed;

    /**
     * Place and rotation after the last update.
     */
    public float x, y, rotation;

    /**
     * Moves the particle to where it is ms after leaving (startX, startY).
     */
    public void update(float startX, float startY, long ms) {
        float distance = speed * ms + acceleration * ms * ms / 2000f;
        double rad = Math.toRadians(angle);
        x = startX + (float) Math.cos(rad) * distance;
        y = startY + (float) Math.sin(rad) * distance;
        rotation = rotationSpeed * ms / 1000f;
    }
}
