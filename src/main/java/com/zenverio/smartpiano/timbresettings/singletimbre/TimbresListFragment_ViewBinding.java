/*
 * Connects and releases the fragment's two RecyclerViews by resource id.
 */
package com.zenverio.smartpiano.timbresettings.singletimbre;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnonor.sing.R;

public class TimbresListFragment_ViewBinding implements Unbinder {
    private TimbresListFragment target;

    /**
     * Both lists must exist in the layout as RecyclerViews; otherwise findRequiredViewAsType
     * throws and names the field.
     */
    @UiThread
    public TimbresListFragment_ViewBinding(TimbresListFragment target, View source) {
        this.target = target;

        target.timbreCategoryView = Utils.findRequiredViewAsType(source, R.id.rv_timbre_category, "field 'timbreCategoryView'", RecyclerView.class);
        target.instrumentsView = Utils.findRequiredViewAsType(source, R.id.rv_instruments, "field 'instrumentsView'", RecyclerView.class);
    }

    /**
     * Nulls both list fields so the fragment no longer holds the views. Calling unbind twice
     * throws IllegalStateException.
     */
    @Override
    @CallSuper
    public void unbind() {
        TimbresListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.timbreCategoryView = null;
        target.instrumentsView = null;
    }
}
