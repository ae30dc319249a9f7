/*
 * Blurs bitmaps with the RenderScript blur intrinsic through a singleton. init must run before
 * getInstance, which throws otherwise. init builds one RenderScript context from the application
 * context, and every blur call shares it. blur writes into a second allocation of the input's
 * type, then copies the result back over the source bitmap.
 */
package zalravik.finddifnature.com.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurKit {

    private static BlurKit instance;

    private static android.renderscript.RenderScript renderScript;

    /**
     * Get BlurKit instance
     * @throws RuntimeException if init() has never been called before
     * @return BlurKit instance
     */
    public static BlurKit getInstance() {
        if(instance != null) {
            return instance;
        }
        else {
            // have to init BlurKit first
            throw new RuntimeException("BlurKit not initialized!");
        }
    }

    /**
     * Initialize static BlurKit instance
     */
    public static void init(Context context) {
        // Later calls are ignored, so the first RenderScript context stays in use.
        if(instance == null) {
            instance = new BlurKit();
            renderScript = RenderScript.create(context.getApplicationContext());
        }
    }

    /**
     * Blur a bitmap in place
     */
    public Bitmap blur(Bitmap src, int radius) {

        Allocation input = Allocation.createFromBitmap(renderScript, src);
        Allocation output = Allocation.createTyped(renderScript, input.getType());

        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

        // The intrinsic accepts radii above 0 up to 25; other values make setRadius throw.
        scriptIntrinsicBlur.setRadius(radius);
        scriptIntrinsicBlur.setInput(input);
        scriptIntrinsicBlur.forEach(output);

        // This overwrites src, so the returned bitmap is the same object that was passed in.
        output.copyTo(src);
        input.destroy();
        output.destroy();
        scriptIntrinsicBlur.destroy();

        return src;

    }
}
