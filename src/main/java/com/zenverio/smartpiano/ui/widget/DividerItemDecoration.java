/*
 * Draws a divider drawable between RecyclerView items: under each item in a vertical list, or to
 * the right of each item in a horizontal one. getItemOffsets reserves room after every item equal
 * to the drawable's intrinsic height or width. onDraw paints the drawable into that gap, spanning
 * the list's inner width or height minus padding. The orientation is checked whenever it is set
 * and must be HORIZONTAL or VERTICAL.
 */
package com.zenverio.smartpiano.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private Drawable divider;

    private int orientation;

    /**
     * @param context
     * @param orientation DividerItemDecoration.HORIZONTAL
     *                    or DividerItemDecoration.VERTICAL
     * @param resId       drawable resource id of divider
     */
    public DividerItemDecoration(Context context, int orientation, @DrawableRes int resId) {
        // The drawable comes from the given resource, and its intrinsic size sets both the
        // reserved gap and the painted size.
        divider = ContextCompat.getDrawable(context, resId);
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            // Any other value is rejected, so onDraw and getItemOffsets only ever see the two
            // known values.
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // onDraw paints beneath the item views, so the divider fills the gap that getItemOffsets
        // reserved.
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            // The offset is added after every item, including the last, so the list ends with one
            // divider-sized gap.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // Spans the list's width inside its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just below the child's bottom margin. For example, bottom 200, margin 8 and a
            // 2 px drawable give top 208 and bottom 210.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors drawVertical on the x axis. For example, right edge 300, right margin 4 and
            // a 6 px drawable give bounds from 304 to 310.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
