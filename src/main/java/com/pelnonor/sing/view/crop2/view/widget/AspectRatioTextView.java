/*
 * A selectable TextView that shows an aspect ratio as its label and draws a filled dot near its
 * bottom centre while it is selected. The ratio comes either from XML attributes in readAttributes
 * or from setAspectRatio. Both fill ratioText, ratioWidth and ratioHeight and derive aspectRatio,
 * then call updateText to choose the label. swapOrientation swaps width and height in place, and
 * applyColor sets the dot colour and the selected text colour together.
 */
package com.pelnonor.sing.view.crop2.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelnonor.sing.R;
import com.pelnonor.sing.view.crop2.model.AspectRatio;

import java.util.Locale;

/**
 * 展示宽高信息的view 自定义TextView控件
 */

public class AspectRatioTextView extends TextView {

    /**
     * 宽高的文本描述
     */
    private String ratioText;
    /**
     * 宽高的宽度数值
     */
    private float ratioWidth;
    /**
     * 宽高的高度数值
     */
    private float ratioHeight;
    /**
     * 宽高的宽高比例
     */
    private float aspectRatio;
    /**
     * 画笔
     */
    private Paint dotPaint;
    /**
     * 圆点宽度
     */
    private int dotSize;
    /**
     * 绘制时的裁剪区域
     */
    private final Rect clipBounds = new Rect();

    /**
     * 只修改宽高的数值 并不改变文本成员变量
     */
    private void swapDimensions() {
        // A zero aspectRatio marks a ratio with a zero side, so the swap is skipped and no
        // division by zero can happen; for example, 3 and 4 become 4 and 3, giving aspectRatio
        // 1.333.
        if (aspectRatio != 0f) {
            float oldWidth = ratioWidth;
            ratioWidth = ratioHeight;
            ratioHeight = oldWidth;
            aspectRatio = ratioWidth / ratioHeight;
        }
    }

    /**
     * 修改方向 即修改宽高的值并修改文本显示
     */
    public float swapOrientation(boolean isVertical) {
        // With isVertical false nothing changes and the current ratio is still returned; each true
        // call swaps again, so two calls restore the original order, for example 16:9 to 9:16
        // (0.5625) and back.
        if (isVertical) {
            swapDimensions();
            // When ratioText is non-empty, updateText keeps showing that title, so only numeric
            // labels such as "16:9" visibly change after a swap.
            updateText();
        }
        return aspectRatio;
    }


    public AspectRatioTextView(Context context) {
        this(context, null);
    }

    public AspectRatioTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads the styleable from attrs alone; readAttributes recycles the TypedArray when it is
        // done.
        readAttributes(context.obtainStyledAttributes(attrs, R.styleable.ucrop_AspectRatioTextView));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AspectRatioTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context.obtainStyledAttributes(attrs, R.styleable.ucrop_AspectRatioTextView));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isSelected()) {
            canvas.getClipBounds(clipBounds);
            // Half of the clip width, so a 100 px wide clip gives centerX 50; centerY sits one dot
            // size above the clip bottom.
            float centerX = (clipBounds.right - clipBounds.left) / 2f;
            float centerY = clipBounds.bottom - dotSize;
            // The radius uses integer division, so a dotSize of 5 px gives a radius of 2 px.
            canvas.drawCircle(centerX, centerY, dotSize / 2, dotPaint);
        }
    }

    public void setActiveColor(@ColorInt int color) {
        // invalidate is needed so the dot is redrawn in the new colour; setTextColor alone only
        // refreshes the text.
        applyColor(color);
        invalidate();
    }

    /**
     * 修改宽高的呈现数据
     */
    public void setAspectRatio(@NonNull AspectRatio aspectRatio) {
        ratioText = aspectRatio.getAspectRatioTitle();
        ratioWidth = aspectRatio.getAspectRatioX();
        ratioHeight = aspectRatio.getAspectRatioY();
        // Both sides must be non-zero for a ratio; otherwise aspectRatio stays 0, which
        // swapDimensions treats as "do not swap".
        if (ratioWidth != 0 && ratioHeight != 0) {
            this.aspectRatio = ratioWidth / ratioHeight;
        } else {
            this.aspectRatio = 0f;
        }
        updateText();
    }

    private void readAttributes(@NonNull TypedArray attributes) {
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Indices 0, 1 and 2 are positions within the ucrop_AspectRatioTextView styleable: title,
        // width and height.
        ratioText = attributes.getString(0);
        ratioWidth = attributes.getFloat(1, 0);
        ratioHeight = attributes.getFloat(2, 0);
        if (ratioWidth != 0 && ratioHeight != 0) {
            aspectRatio = ratioWidth / ratioHeight;
        } else {
            aspectRatio = 0f;
        }
        // dotPaint is created here, before applyColor runs, because applyColor only colours the
        // dot when the paint exists.
        dotSize = getContext().getResources().getDimensionPixelSize(R.dimen.ucrop_size_dot_scale_text_view);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        updateText();
        applyColor(getResources().getColor(R.color.ucrop_color_widget_active));
        // The TypedArray must not be used after recycle, so this stays the last step.
        attributes.recycle();
    }

    private void applyColor(@ColorInt int color) {
        if (dotPaint != null) {
            dotPaint.setColor(color);
        }
        // The first matching state wins: the selected state gets the given colour, and the empty
        // set {0} matches every other state, which then uses ucrop_color_widget.
        ColorStateList textColors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {0}}, new int[]{color, ContextCompat.getColor(getContext(), R.color.ucrop_color_widget)});
        setTextColor(textColors);
    }

    /**
     * 根据{@link #ratioText}的值来决定使用{@link #ratioText}或者{@link #ratioWidth}/{@link #ratioHeight}
     * 设置TextView的显示文本
     */
    private void updateText() {
        if (!TextUtils.isEmpty(ratioText)) {
            setText(ratioText);
        } else {
            // The casts truncate, so 1.5 and 2 show as "1:2", and a ratio with no sides shows
            // "0:0"; Locale.US keeps the digits ASCII.
            setText(String.format(Locale.US, "%d:%d", (int) ratioWidth, (int) ratioHeight));
        }
    }

}
