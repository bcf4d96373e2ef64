/*
 * Collects scale keyframes, an optional set of eased fractions and a duration, then turns them
 * into an ObjectAnimator on the sprite. The SCALE property routes the animator's values through
 * the sprite's getScale and setScale, so each frame changes the scale that Sprite.draw applies.
 * scale must be called before build, with at least as many values as fractions. The duration stays
 * 0 unless defaultDuration is called.
 */
package com.elvalio.itelmobiledialer.spinkit.animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.elvalio.itelmobiledialer.spinkit.sprite.Sprite;

/**
 * Builds an endlessly repeating animator of a sprite's scale from keyframes.
 */
public final class SpriteAnimatorBuilder {

    private static final Property<Sprite, Float> SCALE = new Property<Sprite, Float>(Float.class, "scale") {
        @Override
        public Float get(Sprite sprite) {
            return sprite.getScale();
        }

        @Override
        public void set(Sprite sprite, Float value) {
            sprite.setScale(value);
        }
    };

    private final Sprite sprite;
    private float[] scaleFractions;
    private Float[] scaleValues;
    private float[] easeFractions;
    private long duration;

    public SpriteAnimatorBuilder(Sprite sprite) {
        this.sprite = sprite;
    }

    /** Records scale keyframes: values[i] at fractions[i] of the cycle. */
    public final SpriteAnimatorBuilder scale(float[] fractions, Float... values) {
        this.scaleFractions = fractions;
        this.scaleValues = values;
        return this;
    }

    /** Sets the cycle length to 1200 ms. */
    public final SpriteAnimatorBuilder defaultDuration() {
        this.duration = 1200L;
        return this;
    }

    /** Eases in and out over each keyframe interval that ends at one of these fractions. */
    public final SpriteAnimatorBuilder easeInOut(float... fractions) {
        this.easeFractions = fractions;
        return this;
    }

    public final ObjectAnimator build() {
        TimeInterpolator easing = new AccelerateDecelerateInterpolator();
        Keyframe[] keyframes = new Keyframe[scaleFractions.length];
        for (int i = 0; i < keyframes.length; i++) {
            keyframes[i] = Keyframe.ofFloat(scaleFractions[i], scaleValues[i]);
            // A keyframe's interpolator shapes the interval leading into it, so the first keyframe
            // has no interval to shape. Example: with fractions {0, 0.5, 1} and easeInOut(0.5),
            // only the stretch from 0 to 0.5 is eased.
            if (i > 0 && isEased(scaleFractions[i])) {
                keyframes[i].setInterpolator(easing);
            }
        }
        PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(SCALE, keyframes);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(sprite, holder);
        animator.setDuration(duration);
        // With the default restart mode, each repeat starts again from fraction 0.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Easing lives on the keyframes, so the overall timing stays linear.
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    private boolean isEased(float fraction) {
        if (easeFractions == null) {
            return false;
        }
        for (float f : easeFractions) {
            // This is an exact float comparison, so a fraction passed to easeInOut must be the
            // very same float value that was passed to scale.
            if (f == fraction) {
                return true;
            }
        }
        return false;
    }
}
