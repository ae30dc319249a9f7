/*
 * Scales a view to 90% over 100 ms and, when that ends, back to full size over another 100 ms.
 */
package zalravik.finddifnature.com.animation;

import android.content.Context;
import android.view.View;

/**
 * Short press animation for buttons: scales the view down and back.
 */
public class AnimationHelper {

    private static final long DURATION = 100;

    private AnimationHelper() {
    }

    public static AnimationHelper with(Context context) {
        return new AnimationHelper();
    }

    public void animate(final View view) {
        // Stopping any running animation first makes rapid taps restart the press instead of
        // stacking animations.
        view.animate().cancel();
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION);
            }
        });
    }
}
