package com.elvalio.itelmobiledialer.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A sprite that places its children in a ring, child i rotated by i/n of a full turn, and
 * starts and stops them together. It has no animation of its own.
 */
public abstract class SpriteContainer extends Sprite implements Drawable.Callback {

    private final Sprite[] children;

    public SpriteContainer() {
        // createChildren runs from this constructor, before subclass fields are initialised, so it
        // must not rely on them.
        children = createChildren();
        for (Sprite child : children) {
            // Children invalidate through this container, so their animation redraws the
            // container.
            child.setCallback(this);
        }
    }

    /** Returns the children to place around the ring. Called once, from the constructor. */
    public abstract Sprite[] createChildren();

    @Override
    public final ValueAnimator createAnimation() {
        return null;
    }

    @Override
    public final void start() {
        // super.start does nothing here, since createAnimation returns null.
        super.start();
        for (Sprite child : children) {
            child.start();
        }
    }

    @Override
    public final void stop() {
        super.stop();
        for (Sprite child : children) {
            child.stop();
        }
    }

    @Override
    public final boolean isRunning() {
        for (Sprite child : children) {
            if (child.isRunning()) {
                return true;
            }
        }
        return super.isRunning();
    }

    @Override
    public final void setAlpha(int alpha) {
        super.setAlpha(alpha);
        for (Sprite child : children) {
            child.setAlpha(alpha);
        }
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Each child is a square at the top centre; drawSelf rotates it into place.
        int side = Math.min(bounds.width(), bounds.height()) / 5;
        int left = bounds.centerX() - side / 2;
        for (Sprite child : children) {
            child.setBounds(left, bounds.top, left + side, bounds.top + side);
        }
    }

    @Override
    protected final void drawSelf(Canvas canvas) {
        Rect bounds = getBounds();
        int n = children.length;
        for (int i = 0; i < n; i++) {
            int count = canvas.save();
            // With 12 children each step is 30 degrees.
            canvas.rotate(360.0F * i / n, bounds.exactCenterX(), bounds.exactCenterY());
            children[i].draw(canvas);
            canvas.restoreToCount(count);
        }
    }

    @Override
    public final void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public final void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public final void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
