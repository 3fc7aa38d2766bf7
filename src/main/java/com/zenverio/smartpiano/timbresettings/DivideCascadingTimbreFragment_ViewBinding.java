/*
 * ButterKnife binder for DivideCascadingTimbreFragment. It looks up the divisible keyboard and the
 * three layer views by id, assigns them to the fragment's fields, and nulls all four in unbind.
 */
package com.zenverio.smartpiano.timbresettings;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenverio.smartpiano.timbresettings.widget.TimbreLayerView;
import com.zenverio.smartpiano.timbresettings.widget.TwoDivisibleKeyboard;
import com.pelnonor.sing.R;

public class DivideCascadingTimbreFragment_ViewBinding implements Unbinder {
  private DivideCascadingTimbreFragment target;

  @UiThread
  public DivideCascadingTimbreFragment_ViewBinding(DivideCascadingTimbreFragment target, View source) {
    this.target = target;

    // Each lookup throws immediately if its id is missing or the view is not of the expected
    // class. TwoDivisibleKeyboard must therefore be the exact widget type in this layout.
    target.divisibleKeyboard = Utils.findRequiredViewAsType(source, R.id.divisible_keyboard, "field 'divisibleKeyboard'", TwoDivisibleKeyboard.class);
    target.majorToneLayerView = Utils.findRequiredViewAsType(source, R.id.major_tone_layer_view, "field 'majorToneLayerView'", TimbreLayerView.class);
    target.cascadingToneLayerView = Utils.findRequiredViewAsType(source, R.id.cascading_tone_layer_view, "field 'cascadingToneLayerView'", TimbreLayerView.class);
    target.minorToneLayerView = Utils.findRequiredViewAsType(source, R.id.minor_tone_layer_view, "field 'minorToneLayerView'", TimbreLayerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DivideCascadingTimbreFragment target = this.target;
    // target is cleared before the fields are nulled, so calling unbind a second time raises
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.divisibleKeyboard = null;
    target.majorToneLayerView = null;
    target.cascadingToneLayerView = null;
    target.minorToneLayerView = null;
  }
}
