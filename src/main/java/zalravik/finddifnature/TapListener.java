package zalravik.finddifnature;

import java.util.EventObject;

/**
 * Receives the tap position in the picture's own pixels, the same tap in view coordinates, and
 * the originating object.
 */
public interface TapListener {
    public void TapEventEvent(EventObject e, float touchX, float touchY, float realX, float realY, Object source);
}
