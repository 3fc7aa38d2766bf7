/*
 * Abstraction over a view that may be gone: progress updates, cleared check, id and visibility.
 */
package com.pelnonor.sing.netfile.upload.h;

import android.view.View;

/**
 * Handle wrapping a {@link View}
 */
public interface ViewHandle {

    boolean updateOnMainThread(int progress);

    boolean isCleared();

    int getId();

    void setVisibility(int visibility);

    View getView();

}
