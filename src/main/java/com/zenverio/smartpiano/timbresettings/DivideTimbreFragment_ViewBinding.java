/*
 * ButterKnife binder for DivideTimbreFragment. It resolves the divisible keyboard and both layer
 * views from the inflated layout into the fragment's fields, and unbind sets them back to null.
 */
package com.zenverio.smartpiano.timbresettings;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenverio.smartpiano.timbresettings.widget.DivisibleKeyboard;
import com.zenverio.smartpiano.timbresettings.widget.TimbreLayerView;
import com.pelnonor.sing.R;

public class DivideTimbreFragment_ViewBinding implements Unbinder {
  private DivideTimbreFragment target;

  @UiThread
  public DivideTimbreFragment_ViewBinding(DivideTimbreFragment target, View source) {
    this.target = target;

    // Throws at bind time if the layout lacks this id or holds a view that is not a
    // DivisibleKeyboard.
    target.divisibleKeyboard = Utils.findRequiredViewAsType(source, R.id.divisible_keyboard, "field 'divisibleKeyboard'", DivisibleKeyboard.class);
    target.majorToneLayerView = Utils.findRequiredViewAsType(source, R.id.major_tone_layer_view, "field 'majorToneLayerView'", TimbreLayerView.class);
    target.minorToneLayerView = Utils.findRequiredViewAsType(source, R.id.minor_tone_layer_view, "field 'minorToneLayerView'", TimbreLayerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DivideTimbreFragment target = this.target;
    // A binder can be unbound once; after target is cleared, any further unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.divisibleKeyboard = null;
    target.majorToneLayerView = null;
    target.minorToneLayerView = null;
  }
}
