/*
 * A status badge that shows whether adjustment is done. setAdjusted switches the background
 * drawable, dot drawable, text and text colour between a "yes" set and a "no" set.
 */
package com.pelnonor.sing.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.pelnonor.sing.R;

public class LiteAdjustStateView extends FrameLayout {

    ImageView background;
    TextView stateText;
    ImageView dot;

    public LiteAdjustStateView(Context context) {
        this(context, null);
    }

    public LiteAdjustStateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.widget_litesetting_adjust_state_view, this);
        ButterKnife.bind(this);
        // These lookups fill the three fields that setAdjusted writes to. If the layout lacks any
        // of these ids, that field stays null and setAdjusted throws.
        stateText = findViewById(R.id.tv_adjust_state);
        dot = findViewById(R.id.iv_dot);
        background = findViewById(R.id.iv_bg);
    }

    public void setAdjusted(boolean adjusted) {
        // The adjusted state takes the "yes" drawables and string, with its own text colour. The
        // other branch uses the "no" resources, with a different colour.
        if (adjusted) {
            background.setBackgroundResource(R.drawable.bg_lite_adjust_state_yes);
            stateText.setTextColor(Color.parseColor("#70d276"));
            dot.setBackgroundResource(R.drawable.bg_lite_adjust_state_blue_dot);
            stateText.setText(R.string.lite_setting_adjust_state_yes);
        } else {
            background.setBackgroundResource(R.drawable.bg_lite_adjust_state_no);
            stateText.setTextColor(Color.parseColor("#9b9b9b"));
            dot.setBackgroundResource(R.drawable.bg_lite_adjust_state_dot);
            stateText.setText(R.string.lite_setting_adjust_state_no);
        }
    }

}
