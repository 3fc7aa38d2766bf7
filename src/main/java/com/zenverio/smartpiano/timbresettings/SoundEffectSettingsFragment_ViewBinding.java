/*
 * Connects a SoundEffectSettingsFragment to its inflated view tree for Butter Knife: the
 * constructor looks up each id in source and stores the view in the matching fragment field, and
 * unbind nulls those same fields. The three plain working spinner fields (dynamicsCurveSpinner,
 * chorusTypeSpinner, reverberationTypeSpinner) are not touched here; the fragment picks them later
 * from the bound pairs. The constructor must run before the fragment uses any bound field, and
 * unbind can succeed only once per binding.
 */
package com.zenverio.smartpiano.timbresettings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenverio.smartpiano.timbresettings.widget.TimbreSettingSeekBar;
import com.pelnonor.sing.R;

public class SoundEffectSettingsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; it becomes null in unbind, which is how a repeated
   * unbind is detected.
   */
  private SoundEffectSettingsFragment target;

  /**
   * Runs on the UI thread. Each lookup throws if the id is absent from source or the view is not
   * of the stated class; the quoted string names the field in that error message.
   */
  @UiThread
  public SoundEffectSettingsFragment_ViewBinding(SoundEffectSettingsFragment target, View source) {
    this.target = target;

    // Checkboxes are bound as CompoundButton, so the layout may use any checkable button type for
    // these ids.
    target.sustainCheckBox = Utils.findRequiredViewAsType(source, R.id.sustain_check_box, "field 'sustainCheckBox'", CompoundButton.class);
    target.dynamicsCheckBox = Utils.findRequiredViewAsType(source, R.id.dynamics_check_box, "field 'dynamicsCheckBox'", CompoundButton.class);
    target.dynamicsCurveSpinnerNormal = Utils.findRequiredViewAsType(source, R.id.dynamics_curve_spinner, "field 'dynamicsCurveSpinnerNormal'", Spinner.class);
    target.dynamicsCurveSpinnerTop3 = Utils.findRequiredViewAsType(source, R.id.dynamics_curve_spinner_top3, "field 'dynamicsCurveSpinnerTop3'", Spinner.class);
    target.dynamicsCurveView = Utils.findRequiredViewAsType(source, R.id.dynamics_curve_view, "field 'dynamicsCurveView'", RelativeLayout.class);
    target.dynamicsConstantValueView = Utils.findRequiredViewAsType(source, R.id.dynamics_constant_value_view, "field 'dynamicsConstantValueView'", LinearLayout.class);
    target.dynamicsConstantValueSeekBar = Utils.findRequiredViewAsType(source, R.id.dynamics_seek_bar, "field 'dynamicsConstantValueSeekBar'", TimbreSettingSeekBar.class);
    target.soundEffectCheckBox = Utils.findRequiredViewAsType(source, R.id.sound_effect_check_box, "field 'soundEffectCheckBox'", CompoundButton.class);
    target.soundEffectView = Utils.findRequiredViewAsType(source, R.id.sound_effect_view, "field 'soundEffectView'", LinearLayout.class);
    target.chorusTypesSpinnerNormal = Utils.findRequiredViewAsType(source, R.id.chorus_type_spinner, "field 'chorusTypesSpinnerNormal'", Spinner.class);
    target.chorusTypesSpinnerTop3 = Utils.findRequiredViewAsType(source, R.id.chorus_type_spinner_top3, "field 'chorusTypesSpinnerTop3'", Spinner.class);
    target.reverberationTypesSpinnerNormal = Utils.findRequiredViewAsType(source, R.id.reverberation_type_spinner, "field 'reverberationTypesSpinnerNormal'", Spinner.class);
    target.reverberationTypesSpinnerTop3 = Utils.findRequiredViewAsType(source, R.id.reverberation_type_spinner_top3, "field 'reverberationTypesSpinnerTop3'", Spinner.class);
    target.chorusSeekBar = Utils.findRequiredViewAsType(source, R.id.chorus_seek_bar, "field 'chorusSeekBar'", TimbreSettingSeekBar.class);
    target.reverberationSeekBar = Utils.findRequiredViewAsType(source, R.id.reverberation_seek_bar, "field 'reverberationSeekBar'", TimbreSettingSeekBar.class);
    target.transpositionSeekBar = Utils.findRequiredViewAsType(source, R.id.transposition_seek_bar, "field 'transpositionSeekBar'", TimbreSettingSeekBar.class);
    target.top3SoundEffectView = Utils.findRequiredViewAsType(source, R.id.top3_sound_effect_view, "field 'top3SoundEffectView'", LinearLayout.class);
    target.classicalTypesSpinner = Utils.findRequiredViewAsType(source, R.id.classical_types_spinner, "field 'classicalTypesSpinner'", Spinner.class);
    target.toneBrightnessSeekBar = Utils.findRequiredViewAsType(source, R.id.tone_brightness_seek_bar, "field 'toneBrightnessSeekBar'", TimbreSettingSeekBar.class);
    target.soundEqualizerSeekBar = Utils.findRequiredViewAsType(source, R.id.sound_equalizer_seek_bar, "field 'soundEqualizerSeekBar'", TimbreSettingSeekBar.class);
    target.micEffectSpinner = Utils.findRequiredViewAsType(source, R.id.mic_effect_spinner, "field 'micEffectSpinner'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SoundEffectSettingsFragment target = this.target;
    // A second call finds target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first means this binding no longer holds the fragment once unbind
    // returns.
    this.target = null;

    // Nulling each view field lets the old view tree be released while the fragment object lives
    // on.
    target.sustainCheckBox = null;
    target.dynamicsCheckBox = null;
    target.dynamicsCurveSpinnerNormal = null;
    target.dynamicsCurveSpinnerTop3 = null;
    target.dynamicsCurveView = null;
    target.dynamicsConstantValueView = null;
    target.dynamicsConstantValueSeekBar = null;
    target.soundEffectCheckBox = null;
    target.soundEffectView = null;
    target.chorusTypesSpinnerNormal = null;
    target.chorusTypesSpinnerTop3 = null;
    target.reverberationTypesSpinnerNormal = null;
    target.reverberationTypesSpinnerTop3 = null;
    target.chorusSeekBar = null;
    target.reverberationSeekBar = null;
    target.transpositionSeekBar = null;
    target.top3SoundEffectView = null;
    target.classicalTypesSpinner = null;
    target.toneBrightnessSeekBar = null;
    target.soundEqualizerSeekBar = null;
    target.micEffectSpinner = null;
  }
}
