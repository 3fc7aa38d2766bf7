/*
 * Binds and releases a TimbreCategoryViewHolder's two text views by resource id.
 */
package com.zenverio.smartpiano.timbresettings.singletimbre;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnonor.sing.R;

public class TimbreCategoryViewHolder_ViewBinding implements Unbinder {
    private TimbreCategoryViewHolder target;

    /**
     * Looks up both text views in the row view. findRequiredViewAsType throws if an id is missing
     * or the view is not a TextView, and names the field in its message.
     */
    @UiThread
    public TimbreCategoryViewHolder_ViewBinding(TimbreCategoryViewHolder target, View source) {
        this.target = target;

        target.localNameView = Utils.findRequiredViewAsType(source, R.id.timbre_category_local_name, "field 'localNameView'", TextView.class);
        target.foreignNameView = Utils.findRequiredViewAsType(source, R.id.timbre_category_foreign_name, "field 'foreignNameView'", TextView.class);
    }

    /**
     * Clears the holder's view fields. A second call finds target null and throws
     * IllegalStateException.
     */
    @Override
    @CallSuper
    public void unbind() {
        TimbreCategoryViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.localNameView = null;
        target.foreignNameView = null;
    }
}
