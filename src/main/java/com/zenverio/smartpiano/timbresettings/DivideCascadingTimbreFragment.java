/*
 * Settings page for split-plus-cascading mode, with three tone layers (major, cascading and minor)
 * and a divisible keyboard showing the split point. bindListeners connects each TimbreLayerView to
 * matching MidiMessenger setters for volume and DSP type. Tapping a layer's tone opens the host
 * activity's drawer for that layer, and the drawer's choice returns through applyTone.
 * onUserVisible enables this mode on the device on every visit, then, if keyboard info is valid,
 * loads the divide point, each layer's instrument name and volume, and on TOP3 models their DSP
 * types.
 */
package com.zenverio.smartpiano.timbresettings;

import android.os.Bundle;

import butterknife.BindView;

import com.zenverio.smartpiano.timbresettings.model.Instrument;
import com.zenverio.smartpiano.timbresettings.singletimbre.TimbresListFragment;
import com.zenverio.smartpiano.timbresettings.widget.TimbreLayerView;
import com.zenverio.smartpiano.timbresettings.widget.TwoDivisibleKeyboard;
import com.pelnonor.sing.R;

public class DivideCascadingTimbreFragment extends DeferredSettingsFragment {
  @BindView(R.id.divisible_keyboard)
  TwoDivisibleKeyboard divisibleKeyboard;

  @BindView(R.id.major_tone_layer_view)
  TimbreLayerView majorToneLayerView;
  @BindView(R.id.cascading_tone_layer_view)
  TimbreLayerView cascadingToneLayerView;
  @BindView(R.id.minor_tone_layer_view)
  TimbreLayerView minorToneLayerView;

  public static DivideCascadingTimbreFragment newInstance() {
    Bundle args = new Bundle();

    DivideCascadingTimbreFragment fragment = new DivideCascadingTimbreFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_divide_cascading_timbre;
  }

  /**
   * Maps the drawer's layer index to one view label and one MidiMessenger tone setter. For
   * example, LAYER_MINOR updates minorToneLayerView and calls setMinorLayerTone. An index matching
   * none of the three cases leaves everything unchanged.
   */
  public void applyTone(Instrument instrument, int layerIndex) {
    switch (layerIndex) {
      case TimbresListFragment.LAYER_MAJOR:
        majorToneLayerView.setToneType(instrument.getLocalizedName());
        MidiMessenger.setMajorLayerTone(instrument);
        break;
      case TimbresListFragment.LAYER_CASCADING:
        cascadingToneLayerView.setToneType(instrument.getLocalizedName());
        MidiMessenger.setMajorCascadingLayerTone(instrument);
        break;
      case TimbresListFragment.LAYER_MINOR:
        minorToneLayerView.setToneType(instrument.getLocalizedName());
        MidiMessenger.setMinorLayerTone(instrument);
    }
  }

  @Override
  protected void bindListeners() {
    majorToneLayerView.setOnLayerTypeClickListener(
      () -> ((TimbreSettingsActivity) getActivity())
        .openDrawer(TimbresListFragment.LAYER_MAJOR, TimbreSettingsActivity.DIVIDE_CASCADING_TIMBRE_TAB));
    majorToneLayerView.setVolumeSetCallback(MidiMessenger::setMajorLayerVolume);
    majorToneLayerView.setSpinnerSelectCallback(MidiMessenger::setMajorLayerDSPType);


    cascadingToneLayerView.setOnLayerTypeClickListener(
      () -> ((TimbreSettingsActivity) getActivity())
        .openDrawer(TimbresListFragment.LAYER_CASCADING, TimbreSettingsActivity.DIVIDE_CASCADING_TIMBRE_TAB));
    cascadingToneLayerView.setVolumeSetCallback(MidiMessenger::setMajorCascadingLayerVolume);
    cascadingToneLayerView.setSpinnerSelectCallback(MidiMessenger::setMajorCascadingLayerDSPType);

    minorToneLayerView.setOnLayerTypeClickListener(
      () -> ((TimbreSettingsActivity) getActivity())
        .openDrawer(TimbresListFragment.LAYER_MINOR, TimbreSettingsActivity.DIVIDE_CASCADING_TIMBRE_TAB));
    // The minor layer uses its own volume and DSP setters, separate from the two right-hand
    // layers.
    minorToneLayerView.setVolumeSetCallback(MidiMessenger::setMinorLayerVolume);
    minorToneLayerView.setSpinnerSelectCallback(MidiMessenger::setMinorLayerDSPType);
  }

  @Override
  public void onUserVisible() {
    // Mode switch comes first, and it happens each time the page is shown, even when no keyboard
    // info has arrived yet.
    MidiMessenger.enableDivideCascadingToneSetting();
    if (MidiMessenger.isKeyboardInfoValidate()) {
      // The keyboard widget's split marker is taken from the device's current divide point before
      // the layer labels are filled.
      divisibleKeyboard.setDividePoint(MidiMessenger.getDividePoint());
      majorToneLayerView.setToneType(MidiMessenger.getMajorInstrumentLocaleName());
      majorToneLayerView.setVolume(MidiMessenger.getMajorLayerVolume());
      cascadingToneLayerView.setToneType(MidiMessenger.getMajorCascadingInstrumentLocaleName());
      cascadingToneLayerView.setVolume(MidiMessenger.getMajorCascadingLayerVolume());
      minorToneLayerView.setToneType(MidiMessenger.getMinorInstrumentLocaleName());
      minorToneLayerView.setVolume(MidiMessenger.getMinorLayerVolume());
      // Only TOP3 models have their DSP effect selectors set here.
      if (PianoInfoMgr.isTOP3()) {
        majorToneLayerView.setToneDSPEffect(MidiMessenger.getMajorLayerDSPType());
        cascadingToneLayerView.setToneDSPEffect(MidiMessenger.getMajorCascadingLayerDSPType());
        minorToneLayerView.setToneDSPEffect(MidiMessenger.getMinorLayerDSPType());
      }
    }
  }
}
