/*
 * Draws the image clipped to a rounded rectangle, then strokes a border along the same rectangle.
 * onDraw rebuilds the rectangle and path from the current size on every pass, and both setters
 * only store the value and invalidate.
 */
package zalravik.finddifnature.com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that clips its picture to a rounded rectangle and draws a border around it.
 */
public class CircleImageView extends ImageView {

    /**
     * At 0 the corners stay square.
     */
    private float radius = 0f;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels: 2 px at density 1, 6 px at density 3.
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    // corner radius in px
    public void setDrawableRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setBorderColorResource(int colorRes) {
        borderPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = borderPaint.getStrokeWidth() / 2;
        // Inset by half the stroke so the border, which is centred on the rectangle's edge, stays
        // inside the view.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Restoring before drawing the border stops the clip from cutting off the border's outer
        // half.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        canvas.drawRoundRect(rect, radius, radius, borderPaint);
    }
}
