/*
 * ButterKnife binder that assigns KeyboardExtendFragment's switch from the layout and clears it in
 * unbind.
 */
package com.zenverio.smartpiano.timbresettings;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnonor.sing.R;

public class KeyboardExtendFragment_ViewBinding implements Unbinder {
    private KeyboardExtendFragment target;

    @UiThread
    public KeyboardExtendFragment_ViewBinding(KeyboardExtendFragment target, View source) {
        this.target = target;

        // Throws if the layout has no keyboard_check_box or it is not a SwitchCompat.
        target.keyboardSwitch = Utils.findRequiredViewAsType(source, R.id.keyboard_check_box, "field 'keyboardSwitch'", SwitchCompat.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        KeyboardExtendFragment target = this.target;
        // A second unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.keyboardSwitch = null;
    }
}
