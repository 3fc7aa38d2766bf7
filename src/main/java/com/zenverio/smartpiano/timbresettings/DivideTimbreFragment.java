/*
 * Settings page for split mode, with two tone layers: major and minor. Each layer view's volume
 * and DSP callbacks call the matching MidiMessenger setter. Tapping a tone opens the host
 * activity's drawer for that layer, and the drawer's pick returns through applyTone. onUserVisible
 * enables split mode on each visit, then, when keyboard info is valid, loads the divide point, the
 * names and volumes, and on TOP3 models the DSP types.
 */
package com.zenverio.smartpiano.timbresettings;

import android.os.Bundle;

import butterknife.BindView;

import com.zenverio.smartpiano.timbresettings.model.Instrument;
import com.zenverio.smartpiano.timbresettings.singletimbre.TimbresListFragment;
import com.zenverio.smartpiano.timbresettings.widget.DivisibleKeyboard;
import com.zenverio.smartpiano.timbresettings.widget.TimbreLayerView;
import com.pelnonor.sing.R;

public class DivideTimbreFragment extends DeferredSettingsFragment {
  @BindView(R.id.divisible_keyboard)
  DivisibleKeyboard divisibleKeyboard;

  @BindView(R.id.major_tone_layer_view)
  TimbreLayerView majorToneLayerView;
  @BindView(R.id.minor_tone_layer_view)
  TimbreLayerView minorToneLayerView;

  public static DivideTimbreFragment newInstance() {
    Bundle args = new Bundle();
    DivideTimbreFragment fragment = new DivideTimbreFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_divide_timbre;
  }

  /**
   * Only LAYER_MAJOR and LAYER_MINOR are handled. For example, LAYER_MAJOR sets
   * majorToneLayerView's label and calls setMajorLayerTone, while LAYER_CASCADING is ignored.
   */
  public void applyTone(Instrument instrument, int layerIndex) {
    switch (layerIndex) {
      case TimbresListFragment.LAYER_MAJOR:
        majorToneLayerView.setToneType(instrument.getLocalizedName());
        MidiMessenger.setMajorLayerTone(instrument);
        break;
      case TimbresListFragment.LAYER_MINOR:
        minorToneLayerView.setToneType(instrument.getLocalizedName());
        MidiMessenger.setMinorLayerTone(instrument);
        break;
    }
  }

  @Override
  protected void bindListeners() {
    majorToneLayerView.setOnLayerTypeClickListener(
      () -> ((TimbreSettingsActivity) getActivity())
        .openDrawer(TimbresListFragment.LAYER_MAJOR, TimbreSettingsActivity.DIVIDE_TIMBRE_TAB));
    majorToneLayerView.setVolumeSetCallback(MidiMessenger::setMajorLayerVolume);
    majorToneLayerView.setSpinnerSelectCallback(MidiMessenger::setMajorLayerDSPType);

    minorToneLayerView.setOnLayerTypeClickListener(
      () -> ((TimbreSettingsActivity) getActivity())
        .openDrawer(TimbresListFragment.LAYER_MINOR, TimbreSettingsActivity.DIVIDE_TIMBRE_TAB));
    minorToneLayerView.setVolumeSetCallback(MidiMessenger::setMinorLayerVolume);
    minorToneLayerView.setSpinnerSelectCallback(MidiMessenger::setMinorLayerDSPType);
  }

  @Override
  public void onUserVisible() {
    MidiMessenger.enableDivideToneSetting();
    if (MidiMessenger.isKeyboardInfoValidate()) {
      // The split marker is refreshed from the device's divide point on each visit, not only on
      // first display.
      divisibleKeyboard.setDividePoint(MidiMessenger.getDividePoint());
      majorToneLayerView.setToneType(MidiMessenger.getMajorInstrumentLocaleName());
      majorToneLayerView.setVolume(MidiMessenger.getMajorLayerVolume());
      minorToneLayerView.setToneType(MidiMessenger.getMinorInstrumentLocaleName());
      minorToneLayerView.setVolume(MidiMessenger.getMinorLayerVolume());
      if (PianoInfoMgr.isTOP3()) {
        majorToneLayerView.setToneDSPEffect(MidiMessenger.getMajorLayerDSPType());
        minorToneLayerView.setToneDSPEffect(MidiMessenger.getMinorLayerDSPType());
      }
    }
  }
}
