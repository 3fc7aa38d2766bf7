/*
 * A clickable text span drawn in the paint's link color, with the underline that ClickableSpan
 * normally draws turned off.
 */
package com.pelnonor.sing.text;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class NoUnderlineClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(@NonNull TextPaint paint) {
        paint.setColor(paint.linkColor);
        paint.setUnderlineText(false);
    }

    @Override
    public void onClick(@NonNull View widget) {

    }
}
