package zalravik.finddifnature.sLayuot;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose setTextAutoSize shrinks the text size until the text fits the view's width.
 */
public class AutoResizeTextView extends TextView {

    // smallest size the text shrinks to, in sp
    private static final float MIN_TEXT_SIZE_SP = 8f;

    private float baseTextSize;
    private boolean autoSize = false;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseTextSize = getTextSize();
    }

    public void setTextAutoSize(String text) {
        autoSize = true;
        setText(text);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (autoSize && w != oldw) fitText();
    }

    // starts from the size the view was given and steps down until the longest line fits
    private void fitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width <= 0 || getText() == null) return;
        String[] lines = getText().toString().split("\n");
        float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        TextPaint paint = new TextPaint(getPaint());
        float size = baseTextSize;
        while (size > min && !fits(paint, size, lines, width)) {
            size -= 1f;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, min));
    }

    private boolean fits(TextPaint paint, float size, String[] lines, int width) {
        paint.setTextSize(size);
        for (String line : lines) {
            if (paint.measureText(line) > width) return false;
        }
        return true;
    }
}
