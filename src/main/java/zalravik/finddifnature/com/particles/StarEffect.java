/*
 * Fires one burst of copies of a bitmap from an origin. oneShot draws a random speed,
 * acceleration, scale, rotation speed and angle for each particle from the range initializers,
 * adds a full-size Overlay view to the parent and runs a ValueAnimator for timeToLive ms. Each
 * frame moves every particle by elapsed time, applies the optional fade and redraws the overlay,
 * which reads the same particle list. When the animator ends the overlay is removed, the list
 * cleared and the end listener called.
 */
package zalravik.finddifnature.com.particles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import zalravik.finddifnature.com.initializer.OffsetRangeInitializer;
import zalravik.finddifnature.com.initializer.RangeInitializer;
import zalravik.finddifnature.com.interpolation.IntInterpolation;

import java.util.ArrayList;
import java.util.Random;

/**
 * A one-shot burst of a bitmap, drawn on a view laid over the parent and removed after
 * timeToLive ms.
 */
public class StarEffect {

    /**
     * Called once per burst, after the overlay has been removed.
     */
    public interface EndListener {
        void onEndAnim();
    }

    private final ViewGroup parent;
    private final int maxParticles;
    private final Bitmap bitmap;
    private final long timeToLive;
    private EndListener endListener;

    /**
     * NaN means no origin was set, so oneShot derives one.
     */
    private float originX = Float.NaN, originY = Float.NaN;
    private RangeInitializer speed = new RangeInitializer(0f, 0f);
    private RangeInitializer acceleration = new RangeInitializer(0f, 0f);
    /**
     * Default angle range is 0 to 360 degrees.
     */
    private OffsetRangeInitializer angle = new OffsetRangeInitializer(0f, 360f);
    private RangeInitializer scale = new RangeInitializer(1f, 1f);
    private RangeInitializer rotationSpeed = new RangeInitializer(0f, 0f);
    private IntInterpolation fadeOut;

    private final ArrayList<Particle> particles = new ArrayList<>();

    public StarEffect(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive) {
        this((ViewGroup) activity.findViewById(android.R.id.content), maxParticles, bitmap, timeToLive);
        // The activity hears of the end of the burst when it asks to.
        if (activity instanceof EndListener) endListener = (EndListener) activity;
    }

    public StarEffect(ViewGroup parent, int maxParticles, Bitmap bitmap, long timeToLive) {
        this.parent = parent;
        this.maxParticles = maxParticles;
        this.bitmap = bitmap;
        this.timeToLive = timeToLive;
    }

    /**
     * Where the particles start, in the parent's coordinates.
     */
    public void setOrigin(float x, float y) {
        originX = x;
        originY = y;
    }

    public void setSpeedRange(float min, float max) {
        speed = new RangeInitializer(min, max);
    }

    public void setAccelerationRange(float min, float max) {
        acceleration = new RangeInitializer(min, max);
    }

    public void setAngleRange(float min, float max) {
        angle = new OffsetRangeInitializer(min, max);
    }

    public void setScaleRange(float min, float max) {
        scale = new RangeInitializer(min, max);
    }

    public void setRotationSpeedRange(float min, float max) {
        rotationSpeed = new RangeInitializer(min, max);
    }

    /**
     * Fades the particles out during the last millis ms of their life.
     */
    public void setFadeOut(long millis, Interpolator interpolator) {
        // With timeToLive 1000 and millis 300 the interpolation is given alpha 255 to 0 over times
        // 700 to 1000 ms.
        fadeOut = new IntInterpolation(255, 0, timeToLive - millis, timeToLive, interpolator);
    }

    /**
     * Starts the burst. Without an origin the particles start at the emitter's centre.
     */
    public void oneShot(View emitter, int numParticles) {
        // The star bitmaps may not be loaded yet: then nothing is shown.
        if (bitmap == null) return;
        // Converts both window positions into the parent's frame: an emitter at window (300, 500)
        // sized 100x40 inside a parent at (0, 80) gives origin (350, 440). The result stays in
        // originX and originY, so later calls on this object start there too.
        if (Float.isNaN(originX)) {
            int[] e = new int[2], p = new int[2];
            emitter.getLocationInWindow(e);
            parent.getLocationInWindow(p);
            originX = e[0] - p[0] + emitter.getWidth() / 2f;
            originY = e[1] - p[1] + emitter.getHeight() / 2f;
        }
        Random random = new Random();
        // At most maxParticles are made: asking for 50 with a maximum of 30 gives 30.
        for (int i = 0; i < Math.min(numParticles, maxParticles); i++) {
            Particle particle = new Particle();
            // Each apply writes into the particle's rangeValue field (the angle into offset), so
            // every value is copied into its motion field before the next apply overwrites it.
            speed.apply(particle, random);
            particle.speed = particle.rangeValue;
            acceleration.apply(particle, random);
            particle.acceleration = particle.rangeValue;
            scale.apply(particle, random);
            particle.scale = particle.rangeValue;
            rotationSpeed.apply(particle, random);
            particle.rotationSpeed = particle.rangeValue;
            angle.apply(particle, random);
            particle.angle = particle.offset;
            // Placing the particle at the origin now keeps a frame drawn before the first update
            // from showing it at (0, 0).
            particle.update(originX, originY, 0);
            particles.add(particle);
        }

        final Overlay overlay = new Overlay(parent.getContext());
        parent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Elapsed play time, not the animated fraction, drives the motion, because
                // Particle.update takes milliseconds.
                long ms = animation.getCurrentPlayTime();
                for (Particle particle : particles) {
                    particle.update(originX, originY, ms);
                    if (fadeOut != null) fadeOut.update(particle, ms);
                }
                overlay.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the overlay and clearing the list first means the listener runs after
                // the burst is gone from the screen.
                parent.removeView(overlay);
                particles.clear();
                if (endListener != null) endListener.onEndAnim();
            }
        });
        animator.start();
    }

    /**
     * Draws every particle centred on its place, scaled, turned and faded.
     */
    private class Overlay extends View {
        private final Matrix matrix = new Matrix();
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        Overlay(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Particle particle : particles) {
                // Matrix order: move the bitmap's centre to (0, 0), scale and rotate about that
                // centre, then move it to the particle's place; a 40x40 bitmap at scale 0.5 ends
                // up 20x20 centred on (x, y).
                matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
                matrix.postScale(particle.scale, particle.scale);
                matrix.postRotate(particle.rotation);
                matrix.postTranslate(particle.x, particle.y);
                paint.setAlpha(particle.alpha);
                canvas.drawBitmap(bitmap, matrix, paint);
            }
        }
    }
}
