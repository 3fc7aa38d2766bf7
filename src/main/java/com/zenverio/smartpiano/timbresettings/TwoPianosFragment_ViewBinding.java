/*
 * Fills TwoPianosFragment's keyboard and check box fields from a given root view and clears them
 * again on unbind. Unlike the activity binding, there is no click wiring.
 */
package com.zenverio.smartpiano.timbresettings;

import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenverio.smartpiano.timbresettings.widget.DivisibleKeyboard;
import com.pelnonor.sing.R;

public class TwoPianosFragment_ViewBinding implements Unbinder {
  private TwoPianosFragment target;

  @UiThread
  public TwoPianosFragment_ViewBinding(TwoPianosFragment target, View source) {
    this.target = target;

    // Throws if either id is missing under source or the view there has the wrong type.
    target.divisibleKeyboard = Utils.findRequiredViewAsType(source, R.id.divisible_keyboard, "field 'divisibleKeyboard'", DivisibleKeyboard.class);
    target.twoPianosCheckBox = Utils.findRequiredViewAsType(source, R.id.two_pianos_check_box, "field 'twoPianosCheckBox'", CompoundButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TwoPianosFragment target = this.target;
    // unbind works only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.divisibleKeyboard = null;
    target.twoPianosCheckBox = null;
  }
}
