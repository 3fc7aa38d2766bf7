/*
 * ViewTarget that shows progress by setting it on the wrapped ProgressBar and invalidating it so
 * it redraws.
 */
package com.pelnonor.sing.netfile.upload.h;

import android.view.View;
import android.widget.ProgressBar;

/**
 * {@link ViewTarget} for wrapping {@link ProgressBar}
 */
public class ProgressBarTarget extends ViewTarget {

    public ProgressBarTarget(ProgressBar view) {
        super(view);
    }

    @Override
    public void onUpdate(int progress, View view) {
        // The cast holds because the constructor accepts only a ProgressBar.
        ProgressBar pb = (ProgressBar) view;
        pb.setProgress(progress);
        pb.invalidate();
    }
}
