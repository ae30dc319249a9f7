/*
 * Renders the activity's whole window into a bitmap, blurs it with radius 12 through BlurKit and
 * shows it as this layout's background; stopBlur removes the background again.
 */
package zalravik.finddifnature.com.blur;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Sits behind a dialog body and shows a blurred snapshot of the activity under the dialog.
 */
public class BlurLayout extends FrameLayout {

    private static final int BLUR_RADIUS = 12;

    private boolean active = false;

    public BlurLayout(Context context) {
        super(context);
    }

    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startBlur(Activity activity) {
        // Set before the size check, so isActive reports true even when no snapshot could be
        // taken.
        active = true;
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        // nothing laid out yet: nothing to snapshot
        if (width <= 0 || height <= 0) return;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Renders the window's view tree into the bitmap; at ARGB_8888 a 1080x1920 window takes
        // about 8.3 MB.
        decor.draw(new Canvas(bitmap));
        BlurKit.getInstance().blur(bitmap, BLUR_RADIUS);
        setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    public void stopBlur() {
        active = false;
        setBackground(null);
    }

    public boolean isActive() {
        return active;
    }
}
