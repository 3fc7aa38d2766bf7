/*
 * Binds and releases an InstrumentViewHolder's two text views by resource id.
 */
package com.zenverio.smartpiano.timbresettings.singletimbre;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnonor.sing.R;

public class InstrumentViewHolder_ViewBinding implements Unbinder {
    private InstrumentViewHolder target;

    /**
     * Looks up both text views in the row view. findRequiredViewAsType throws if an id is missing
     * or the view is not a TextView, and names the field in its message.
     */
    @UiThread
    public InstrumentViewHolder_ViewBinding(InstrumentViewHolder target, View source) {
        this.target = target;

        target.localNameView = Utils.findRequiredViewAsType(source, R.id.instrument_local_name, "field 'localNameView'", TextView.class);
        target.foreignNameView = Utils.findRequiredViewAsType(source, R.id.instrument_foreign_name, "field 'foreignNameView'", TextView.class);
    }

    /**
     * Clears the holder's view fields. A second call finds target null and throws
     * IllegalStateException.
     */
    @Override
    @CallSuper
    public void unbind() {
        InstrumentViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.localNameView = null;
        target.foreignNameView = null;
    }
}
