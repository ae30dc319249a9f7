/*
 * Checked exception that carries only a message string.
 */
package zalravik.finddifnature.com.blur;

public class BlurKitException extends Exception {

    public BlurKitException(String message) {
        super(message);
    }
}
