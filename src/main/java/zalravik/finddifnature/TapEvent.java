/*
 * Event object that carries only its source; it is passed to TapListener together with the tap
 * coordinates.
 */
package zalravik.finddifnature;

import java.util.EventObject;

public class TapEvent extends EventObject {
    public TapEvent(Object source) {
        super(source);
    }
}
