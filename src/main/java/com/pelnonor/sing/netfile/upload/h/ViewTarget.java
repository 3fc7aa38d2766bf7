/*
 * Base ViewHandle that holds its view only weakly, so the handle does not keep the view alive.
 * Each operation reads the reference first and does nothing, or falls back, once it is cleared.
 * Subclasses draw progress in onUpdate, which runs only on the main thread.
 */
package com.pelnonor.sing.netfile.upload.h;

import android.os.Looper;
import android.view.View;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * {@link ViewHandle} for wrapping {@link View}
 */
public abstract class ViewTarget implements ViewHandle {

    protected Reference<View> view;

    public ViewTarget(View view) {
        this.view = new WeakReference<View>(view);
    }

    public abstract void onUpdate(int progress, View view);

    /**
     * Have to call this on main thread; otherwise nothing is updated and false is returned.
     */
    @Override
    public boolean updateOnMainThread(int progress) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            View v = view.get();
            if (v != null) {
                onUpdate(progress, v);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isCleared() {
        View v = view.get();
        if (v == null)
            return true;
        return false;
    }

    @Override
    public int getId() {
        View v = view.get();
        // After the view is collected, the id switches to this handle's own hash, so it can differ
        // from ids returned earlier.
        if (v == null)
            return super.hashCode();
        return v.hashCode();
    }

    @Override
    public void setVisibility(int visibility) {
        View v = view.get();
        if (v != null)
            v.setVisibility(visibility);
    }

    @Override
    public View getView() {
        return view.get();
    }
}
