/*
 * Shows the game picture with pinch zoom and drag pan, and turns taps into picture pixels for the
 * tap listeners. The state is a zoom from 1 to 3 and the picture point kept at the view centre;
 * fit turns them into the image matrix, clamping so the picture covers the view or stays centred
 * in it, and writes the clamped centre back. Gestures, zoomTo and setZoom only change zoom and
 * centre and then call fit. Marks and the hint are kept in picture pixels and mapped through the
 * matrix when drawn.
 */
package zalravik.finddifnature.sLayuot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import zalravik.finddifnature.TapEvent;
import zalravik.finddifnature.TapListener;
import zalravik.finddifnature.act.MenuActivity;

import java.util.ArrayList;

/**
 * The game picture: shown fit-center at zoom 1, zoomed by pinch or zoomTo, panned by dragging.
 * Taps, marks and the hint are in the picture's own pixels (the drawable's intrinsic size).
 */
public class TouchImageView extends ImageView {

    /**
     * onTouchDown and onTouchMove get view coordinates; onMove fires after any touch event that
     * changed zoom or centre.
     */
    public interface OnTouchImageViewListener {
        void onTouchDown(float touchX, float touchY);

        void onMove();

        void onTouchMove(float touchX, float touchY);
    }

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;
    private static final float HINT_RADIUS = 40f;

    public String imagePath;
    /**
     * The hinted spot in view coordinates, set by UseLifeline.
     */
    public Point lifelinePoint;

    private Matrix matrix;
    /**
     * Scale at which the whole picture fits the view; the drawn scale is fitScale times zoom.
     */
    private float fitScale = 1f;
    private float zoom = MIN_ZOOM;
    /**
     * The picture point at the view centre, as a fraction of the picture size.
     */
    private float centerX = 0.5f, centerY = 0.5f;

    private ScaleGestureDetector scaleDetector;
    private int touchSlop;
    /**
     * True while the gesture can still count as a tap: one pointer, no scaling, movement within
     * the touch slop.
     */
    private boolean tap;
    private float downX, downY, lastX, lastY;

    private final ArrayList<TapListener> tapListeners = new ArrayList<>();
    private OnTouchImageViewListener touchListener;
    private MenuActivity.OnDoneListener doneListener;
    private boolean done;

    private final ArrayList<float[]> marks = new ArrayList<>();
    private float[] hint;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                tap = false;
                scaleAbout(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // Turned off so a double tap and drag does not zoom; zooming needs two fingers.
        scaleDetector.setQuickScaleEnabled(false);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(4f);
        markPaint.setColor(Color.RED);
        hintPaint.setStyle(Paint.Style.FILL);
        hintPaint.setColor(Color.argb(110, 255, 235, 59));
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        touchListener = listener;
    }

    public void addTapListener(TapListener listener) {
        tapListeners.add(listener);
    }

    public void setOnDoneListener(MenuActivity.OnDoneListener listener) {
        doneListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes fitScale, so the matrix is rebuilt from the kept zoom and centre.
        fit();
    }

    public float getCurrentZoom() {
        return zoom;
    }

    public float getMinZoom() {
        return MIN_ZOOM;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    /**
     * Zooms about the view centre.
     */
    public void zoomTo(float zoom) {
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        fit();
    }

    /**
     * Shows the same part of the picture as the other view.
     */
    public void setZoom(TouchImageView other) {
        // The centre is copied as fractions, so it carries over to a view of another size; fit
        // re-clamps it for this view.
        zoom = other.zoom;
        centerX = other.centerX;
        centerY = other.centerY;
        fit();
    }

    public void addMark(float x, float y, float radius) {
        marks.add(new float[]{x, y, radius});
    }

    public void refreshMarks() {
        invalidate();
    }

    /**
     * lifelinePoint comes from the current matrix; fit recomputes it after each zoom or pan.
     */
    public void UseLifeline(float x, float y) {
        hint = new float[]{x, y};
        PointF p = pictureToView(x, y);
        lifelinePoint = new Point((int) p.x, (int) p.y);
        invalidate();
    }

    /**
     * Maps a picture pixel to view coordinates.
     */
    public PointF pictureToView(float x, float y) {
        float[] p = {x, y};
        matrix.mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    private float[] viewToPicture(float x, float y) {
        float[] p = {x, y};
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(p);
        return p;
    }

    // ImageView's constructor may get here before matrix is set
    private void reset() {
        if (matrix == null) return;
        zoom = MIN_ZOOM;
        centerX = centerY = 0.5f;
        fit();
    }

    /**
     * Builds the image matrix from the zoom and centre, keeping the picture inside the view.
     */
    private void fit() {
        Drawable d = getDrawable();
        // Does nothing until there is a drawable with a real size and the view has been laid out;
        // onSizeChanged and the image setters call it again later.
        if (matrix == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) return;
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        float vw = getWidth(), vh = getHeight();
        fitScale = Math.min(vw / dw, vh / dh);
        float s = fitScale * zoom;
        // Example: an 800x600 picture in a 400x400 view gives fitScale 0.5; at zoom 1 the drawn
        // picture is 400x300, so tx is 0, ty is 50 and the centre stays (0.5, 0.5). At zoom 2 it
        // is 800x600 and centre (0.5, 0.5) gives tx -200, inside the allowed -400 to 0.
        float tx = limit(vw / 2f - centerX * dw * s, vw, dw * s);
        float ty = limit(vh / 2f - centerY * dh * s, vh, dh * s);
        // Writing the clamped translation back into the centre keeps later pans from building up
        // past the edge.
        centerX = (vw / 2f - tx) / (dw * s);
        centerY = (vh / 2f - ty) / (dh * s);
        matrix.setScale(s, s);
        matrix.postTranslate(tx, ty);
        setImageMatrix(matrix);
        if (hint != null) {
            PointF p = pictureToView(hint[0], hint[1]);
            lifelinePoint = new Point((int) p.x, (int) p.y);
        }
        // The done listener is called only on the first fit that gets this far.
        if (!done && doneListener != null) {
            done = true;
            doneListener.onDone();
        }
    }

    // a picture smaller than the view is centred, a larger one covers it
    private static float limit(float t, float view, float content) {
        // Example: a 2000 px wide picture in a 1000 px view allows tx from -1000 to 0, so 200
        // becomes 0 and -1500 becomes -1000; a 500 px picture always gets 250.
        if (content <= view) return (view - content) / 2f;
        return Math.max(view - content, Math.min(0f, t));
    }

    private void scaleAbout(float factor, float fx, float fy) {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0) return;
        // Read before the zoom changes, so p is the picture point under the fingers at the old
        // scale.
        float[] p = viewToPicture(fx, fy);
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * factor));
        float s = fitScale * zoom;
        // keeps the picture point p under the focus
        centerX = p[0] / d.getIntrinsicWidth() + (getWidth() / 2f - fx) / (d.getIntrinsicWidth() * s);
        centerY = p[1] / d.getIntrinsicHeight() + (getHeight() / 2f - fy) / (d.getIntrinsicHeight() * s);
        fit();
    }

    private void pan(float dx, float dy) {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0) return;
        float s = fitScale * zoom;
        // Dragging right by dx moves the picture right, so the centre moves dx / (width * s) of
        // the picture toward its left edge.
        centerX -= dx / (d.getIntrinsicWidth() * s);
        centerY -= dy / (d.getIntrinsicHeight() * s);
        fit();
    }

    // sets lastX, lastY to the mean of the pointers, leaving out the one at index skip
    private void focus(MotionEvent event, int skip) {
        float sx = 0f, sy = 0f;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) continue;
            sx += event.getX(i);
            sy += event.getY(i);
            n++;
        }
        if (n == 0) return;
        lastX = sx / n;
        lastY = sy / n;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float z = zoom, cx = centerX, cy = centerY;
        // Fed first, so onScale can clear tap before this event is judged.
        scaleDetector.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tap = true;
                downX = x;
                downY = y;
                focus(event, -1);
                if (touchListener != null) touchListener.onTouchDown(x, y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                tap = false;
                // Re-centring on the new set of pointers keeps the next move from reading the
                // added finger as a pan.
                focus(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifting pointer is left out because it is still counted in this event.
                focus(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans by how far the mean of the pointers moved, so a two-finger pinch also pans.
                float px = lastX, py = lastY;
                focus(event, -1);
                // Leaving the slop circle around the down point, or scaling, ends the tap for this
                // gesture.
                if (Math.hypot(x - downX, y - downY) > touchSlop || scaleDetector.isInProgress()) tap = false;
                if (!tap) pan(lastX - px, lastY - py);
                if (touchListener != null) touchListener.onTouchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (tap) tap(x, y);
                tap = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                tap = false;
                break;
        }
        if (touchListener != null && (z != zoom || cx != centerX || cy != centerY)) touchListener.onMove();
        return true;
    }

    private void tap(float x, float y) {
        // the next tap ends the hint
        if (hint != null) {
            hint = null;
            invalidate();
        }
        float[] p = viewToPicture(x, y);
        // Iterates a copy so listeners can add or remove listeners during the call.
        for (TapListener listener : new ArrayList<>(tapListeners)) {
            listener.TapEventEvent(new TapEvent(this), p[0], p[1], x, y, this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (float[] mark : marks) {
            PointF p = pictureToView(mark[0], mark[1]);
            // Circle radius is the stored radius times zoom, in view pixels.
            canvas.drawCircle(p.x, p.y, mark[2] * zoom, markPaint);
        }
        if (hint != null) {
            PointF p = pictureToView(hint[0], hint[1]);
            canvas.drawCircle(p.x, p.y, HINT_RADIUS * zoom, hintPaint);
        }
    }
}
