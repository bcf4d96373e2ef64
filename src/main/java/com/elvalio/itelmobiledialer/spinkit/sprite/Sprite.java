package com.elvalio.itelmobiledialer.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A drawable that scales itself about its centre and drives that scale with its own animator,
 * started after an optional delay.
 */
public abstract class Sprite extends Drawable implements Animatable, ValueAnimator.AnimatorUpdateListener {

    /**
     * At 1 the sprite draws at natural size; draw scales it about the bounds' centre.
     */
    private float scale = 1.0F;
    private int alpha = 255;
    private int animationDelay;
    private ColorFilter colorFilter;
    private ValueAnimator animator;

    /** Returns the animator for this sprite, or null if it has none. Called once, on first start. */
    public abstract ValueAnimator createAnimation();

    /** Draws the sprite unscaled within its bounds; the canvas is already scaled. */
    protected abstract void drawSelf(Canvas canvas);

    public final float getScale() {
        return scale;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    /** Sets the start delay in ms; a negative delay starts the animation that far into its run. */
    public final void setAnimationDelay(int animationDelay) {
        this.animationDelay = animationDelay;
    }

    @Override
    public void start() {
        // Created once and kept; a sprite whose createAnimation returns null never animates, and
        // start does nothing.
        if (animator == null) {
            animator = createAnimation();
            if (animator == null) {
                return;
            }
            animator.addUpdateListener(this);
        }
        // Starting again would restart a running animator; this returns instead.
        if (animator.isStarted()) {
            return;
        }
        // A negative delay is clamped to 0 here and applied as a seek below.
        animator.setStartDelay(Math.max(0, animationDelay));
        animator.start();
        // E.g. a delay of -300 starts with 300 ms already played.
        if (animationDelay < 0) {
            // Seek forward instead of waiting.
            animator.setCurrentPlayTime(-animationDelay);
        }
    }

    @Override
    public void stop() {
        if (animator != null && animator.isStarted()) {
            // end jumps to the final value, and the invalidate redraws at it.
            animator.end();
            invalidateSelf();
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isStarted();
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        invalidateSelf();
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Save and restore keep the scale from reaching whatever draws after this sprite.
        int count = canvas.save();
        canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY());
        drawSelf(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public final int getAlpha() {
        return alpha;
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public final ColorFilter getColorFilter() {
        return colorFilter;
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
