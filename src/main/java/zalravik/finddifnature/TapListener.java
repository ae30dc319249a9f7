package zalravik.finddifnature;

import java.util.EventObject;

/**
 * Receives the tap position, the left and top offsets, and the originating object.
 */
public interface TapListener {
    public void TapEventEvent(EventObject e, float touchX, float touchY, float left, float top, Object source);
}
