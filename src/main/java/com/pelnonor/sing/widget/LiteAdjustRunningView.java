/*
 * A view that inflates its layout and spins the ring child forever. It makes one linear full turn
 * every three seconds around the ring's own centre.
 */
package com.pelnonor.sing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.pelnonor.sing.R;

public class LiteAdjustRunningView extends FrameLayout {

    public LiteAdjustRunningView(Context context) {
        this(context, null);
    }

    public LiteAdjustRunningView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The animation starts in the constructor, so it runs as soon as the view is built,
        // whether in code or from XML.
        startRotation();
    }

    private void startRotation() {
        inflate(getContext(), R.layout.widget_litesetting_adjust_running_view, this);
        View ring = findViewById(R.id.ring);
        // A pivot of 0.5 relative to self puts the rotation centre at the middle of the ring view.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(3000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        ring.startAnimation(rotateAnimation);
    }
}
