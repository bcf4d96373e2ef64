/*
 * Builds a spinner of twelve identical dots, each pulsing its scale from zero to full and back
 * with ease-in-out, started one after another by staggered animation delays.
 */
package com.elvalio.itelmobiledialer.spinkit.circle;

import android.animation.ValueAnimator;
import android.os.Build;

import com.elvalio.itelmobiledialer.spinkit.animation.SpriteAnimatorBuilder;
import com.elvalio.itelmobiledialer.spinkit.sprite.ShapeSprite;
import com.elvalio.itelmobiledialer.spinkit.sprite.Sprite;
import com.elvalio.itelmobiledialer.spinkit.sprite.SpriteContainer;

public final class CircleSpinner extends SpriteContainer {

    @Override
    public final Sprite[] createChildren() {
        // Dot i waits i*100 before animating, so the delays run from 0 to 1100; dot 5, for
        // example, waits 500.
        Sprite[] dotArray = new CircleDot[12];
        for (int i = 0; i < 12; i++) {
            CircleDot dot = new CircleDot();
            dotArray[i] = dot;
            // Stagger the dots; before API 23 the delays are shifted back by 1200.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dot.setAnimationDelay((i * 100));
            } else {
                // Dot 5 here gets 500 - 1200 = -700, so every delay is negative, from -1200 to
                // -100.
                dot.setAnimationDelay(((i * 100) + -1200));
            }
        }

        return dotArray;
    }

    private final class CircleDot extends ShapeSprite {

        @Override
        public final ValueAnimator createAnimation() {

            // One fractions array drives both the scale keyframes and the easing: scale 0 at 0.0,
            // 1 at 0.5 and 0 at 1.0.
            final float[] fractions = new float[]{0.0F, 0.5F, 1.0F};
            return (new SpriteAnimatorBuilder(this)).scale(fractions,
                    new Float[]{0.0F, 1.0F, 0.0F}).defaultDuration().easeInOut(fractions).build();
        }

        CircleDot() {
            super();
            // Scale 0 matches the first keyframe, so the dot stays invisible until its animation
            // raises it.
            setScale(0.0F);
        }
    }
}
