/*
 * Binds and unbinds the two views of SingleTimbreFragment. The constructor looks each one up by id
 * in the inflated view and stores it in the fragment's field; unbind clears both fields and drops
 * the target, so a second unbind throws.
 */
package com.zenverio.smartpiano.timbresettings;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenverio.smartpiano.timbresettings.widget.Keyboard;
import com.zenverio.smartpiano.timbresettings.widget.TimbreLayerView;
import com.pelnonor.sing.R;

/**
 * Butter Knife binding for SingleTimbreFragment; the keyboard and the major layer view are required.
 */
public class SingleTimbreFragment_ViewBinding implements Unbinder {
  private SingleTimbreFragment target;

  @UiThread
  public SingleTimbreFragment_ViewBinding(SingleTimbreFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, and the
    // quoted text names the field in that error.
    target.majorKeyboard = Utils.findRequiredViewAsType(source, R.id.keyboard_layer_major, "field 'majorKeyboard'", Keyboard.class);
    target.majorToneLayerView = Utils.findRequiredViewAsType(source, R.id.major_tone_layer_view, "field 'majorToneLayerView'", TimbreLayerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleTimbreFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.majorKeyboard = null;
    target.majorToneLayerView = null;
  }
}
