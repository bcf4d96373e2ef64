/*
 * Fills a circle whose diameter is the shorter side of the bounds, in white scaled by the sprite's
 * alpha and filtered by its colour filter.
 */
package com.elvalio.itelmobiledialer.spinkit.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A sprite that draws a solid white dot filling the largest circle centred in its bounds.
 */
public abstract class ShapeSprite extends Sprite {

    private static final int COLOR = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShapeSprite() {
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected final void drawSelf(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setColor(COLOR);
        // COLOR's alpha byte is 255, so a sprite alpha of 128 gives 255 * 128 / 255 = 128.
        paint.setAlpha((COLOR >>> 24) * getAlpha() / 255);
        paint.setColorFilter(getColorFilter());
        float radius = Math.min(bounds.width(), bounds.height()) / 2.0F;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }
}
