/*
 * Draws an inline image vertically centered on the text line's ascent-to-descent band rather than
 * resting on the baseline.
 */
package com.pelnonor.sing.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan( Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Takes the midpoint of the ascent and descent lines minus half the drawable height, using
        // bounds.bottom as the height, which assumes a top of 0. Example: y=100, ascent=-40,
        // descent=10 gives (110+60)/2 = 85, so a 30 px drawable starts at 70.
        int transY = (y + fontMetricsInt.descent + y + fontMetricsInt.ascent) / 2 - drawable.getBounds().bottom / 2;
        // 绘制图片位置
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        // Restoring undoes the translation so later drawing on this canvas is not shifted.
        canvas.restore();
    }
}
