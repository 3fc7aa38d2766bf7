/*
 * Single-mask divisible keyboard: it inflates its layout, binds the keyboard, one mask layer and
 * the divider into the base class fields, and sets the keyboard's type from the current piano
 * type.
 */
package com.zenverio.smartpiano.timbresettings.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zenverio.smartpiano.timbresettings.PianoInfoMgr;
import com.pelnonor.sing.R;

public class DivisibleKeyboard extends AbstractDivisibleKeyboard {

    private View maskLayer;

    public DivisibleKeyboard(Context context) {
        super(context);
        initViews(context);
    }

    public DivisibleKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DivisibleKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_divisible_keyboard, this, true);
        keyboard = findViewById(R.id.keyboard_layer);
        keyboard.setKeyboardType(PianoInfoMgr.getCurrentKeyboardType());
        maskLayer = findViewById(R.id.mask_layer);
        keyboardDivider = findViewById(R.id.keyboard_divider);

        // Registering this object as the divider's touch listener is what routes drags into the
        // base class onTouch.
        keyboardDivider.setOnTouchListener(this);
    }

    @Override
    protected void layoutMask(float dividerCenterX) {
        // Keeps the mask's width and slides it so its right edge sits on the divider center,
        // spanning the area to the left of the split.
        maskLayer.layout((int) (dividerCenterX - maskLayer.getWidth()), 0
                , (int) dividerCenterX, maskLayer.getBottom());
    }
}
