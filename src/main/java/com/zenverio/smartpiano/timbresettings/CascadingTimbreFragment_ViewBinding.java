/*
 * ButterKnife binder for CascadingTimbreFragment. It finds each bound view by id in the inflated
 * layout, writes it into the fragment's package-private fields, and clears those fields again in
 * unbind.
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

public class CascadingTimbreFragment_ViewBinding implements Unbinder {
  private CascadingTimbreFragment target;

  @UiThread
  public CascadingTimbreFragment_ViewBinding(CascadingTimbreFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the layout or the view has a
    // different class. A layout change therefore fails at bind time, not later with a null field.
    target.majorKeyboard = Utils.findRequiredViewAsType(source, R.id.keyboard_layer_major, "field 'majorKeyboard'", Keyboard.class);
    target.cascadingKeyboard = Utils.findRequiredViewAsType(source, R.id.keyboard_layer_cascading, "field 'cascadingKeyboard'", Keyboard.class);
    target.majorToneLayerView = Utils.findRequiredViewAsType(source, R.id.major_tone_layer_view, "field 'majorToneLayerView'", TimbreLayerView.class);
    target.cascadingToneLayerView = Utils.findRequiredViewAsType(source, R.id.cascading_tone_layer_view, "field 'cascadingToneLayerView'", TimbreLayerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CascadingTimbreFragment target = this.target;
    // unbind may be called only once per binder; target is nulled first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.majorKeyboard = null;
    target.cascadingKeyboard = null;
    target.majorToneLayerView = null;
    target.cascadingToneLayerView = null;
  }
}
