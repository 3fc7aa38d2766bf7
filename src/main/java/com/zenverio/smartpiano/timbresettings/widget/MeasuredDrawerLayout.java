/*
 * A DrawerLayout that rewrites both incoming measure specs to EXACTLY with the same size, so it
 * measures as exactly the size its parent offers, even under wrap_content.
 */
package com.zenverio.smartpiano.timbresettings.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * DrawerLayout thats measured based on size spec.
 *
 */

public class MeasuredDrawerLayout extends DrawerLayout {
    public MeasuredDrawerLayout(Context context) {
        super(context);
    }

    public MeasuredDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasuredDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the mode changes, e.g. AT_MOST 800 becomes EXACTLY 800.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
    }
}
