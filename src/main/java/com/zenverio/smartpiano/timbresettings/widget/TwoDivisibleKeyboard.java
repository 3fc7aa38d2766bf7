/*
 * Two-layer divisible keyboard: it inflates a layout holding two Keyboard views and two masks,
 * sets both keyboards to the current piano type, and moves both masks with the divider. Only the
 * view stored in keyboard supplies key positions to the base class; this class never queries the
 * cascading one.
 */
package com.zenverio.smartpiano.timbresettings.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zenverio.smartpiano.timbresettings.PianoInfoMgr;
import com.pelnonor.sing.R;

public class TwoDivisibleKeyboard extends AbstractDivisibleKeyboard {

    private View blueMaskLayer;
    private View greyMaskLayer;

    public TwoDivisibleKeyboard(Context context) {
        super(context);
        initViews(context);
    }

    public TwoDivisibleKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TwoDivisibleKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_two_divisible_keyboard, this, true);
        keyboard = findViewById(R.id.keyboard_layer);
        Keyboard cascadingKeyboard = findViewById(R.id.keyboard_layer_cascading);

        int type = PianoInfoMgr.getCurrentKeyboardType();
        keyboard.setKeyboardType(type);
        cascadingKeyboard.setKeyboardType(type);
        blueMaskLayer = findViewById(R.id.mask_layer_blue);
        greyMaskLayer = findViewById(R.id.mask_layer_grey);
        keyboardDivider = findViewById(R.id.keyboard_divider);

        keyboardDivider.setOnTouchListener(this);
    }

    @Override
    protected void layoutMask(float dividerCenterX) {
        // Both masks keep their own widths and end at the divider center, so each spans the area
        // to its left.
        blueMaskLayer.layout((int) (dividerCenterX - blueMaskLayer.getWidth()), 0
                , (int) dividerCenterX, blueMaskLayer.getBottom());
        greyMaskLayer.layout((int) (dividerCenterX - greyMaskLayer.getWidth()), 0
                , (int) dividerCenterX, greyMaskLayer.getBottom());
    }
}
