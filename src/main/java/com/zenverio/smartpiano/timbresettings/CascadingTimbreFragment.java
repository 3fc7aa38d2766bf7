/*
 * Settings page for cascading mode, which has two tone layers, major and cascading. bindListeners
 * connects each TimbreLayerView to MidiMessenger setters for volume and DSP type. Tapping a
 * layer's tone opens the host activity's drawer for that layer, and the chosen instrument comes
 * back through applyTone. Each time the page becomes visible, onUserVisible switches the device to
 * cascading mode and then, if keyboard info is valid, refreshes the views from MidiMessenger.
 */
package com.zenverio.smartpiano.timbresettings;

import android.os.Bundle;

import butterknife.BindView;

import com.zenverio.smartpiano.timbresettings.model.Instrument;
import com.zenverio.smartpiano.timbresettings.singletimbre.TimbresListFragment;
import com.zenverio.smartpiano.timbresettings.widget.Keyboard;
import com.zenverio.smartpiano.timbresettings.widget.TimbreLayerView;
import com.pelnonor.sing.R;

public class CascadingTimbreFragment extends DeferredSettingsFragment {
  @BindView(R.id.keyboard_layer_major)
  Keyboard majorKeyboard;
  @BindView(R.id.keyboard_layer_cascading)
  Keyboard cascadingKeyboard;

  @BindView(R.id.major_tone_layer_view)
  TimbreLayerView majorToneLayerView;
  @BindView(R.id.cascading_tone_layer_view)
  TimbreLayerView cascadingToneLayerView;

  public static CascadingTimbreFragment newInstance() {
    Bundle args = new Bundle();

    CascadingTimbreFragment fragment = new CascadingTimbreFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_cascading_timbre;
  }

  /**
   * layerIndex picks which view label and MidiMessenger setter to update. For example,
   * LAYER_CASCADING updates cascadingToneLayerView and calls setMajorCascadingLayerTone. Any other
   * index, such as LAYER_MINOR, matches no case and changes nothing.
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
    }
  }

  @Override
  protected void bindListeners() {
    // Both keyboard widgets are drawn with the same keyboard type read from PianoInfoMgr.
    int type = PianoInfoMgr.getCurrentKeyboardType();
    majorKeyboard.setKeyboardType(type);
    cascadingKeyboard.setKeyboardType(type);
    // The cast requires the host activity to be TimbreSettingsActivity. This page's tab constant
    // is passed along with the layer index.
    majorToneLayerView.setOnLayerTypeClickListener(
      () -> ((TimbreSettingsActivity) getActivity())
        .openDrawer(TimbresListFragment.LAYER_MAJOR, TimbreSettingsActivity.CASCADING_TIMBRE_TAB));
    majorToneLayerView.setVolumeSetCallback(MidiMessenger::setMajorLayerVolume);
    majorToneLayerView.setSpinnerSelectCallback(MidiMessenger::setMajorLayerDSPType);


    cascadingToneLayerView.setOnLayerTypeClickListener(
      () -> ((TimbreSettingsActivity) getActivity())
        .openDrawer(TimbresListFragment.LAYER_CASCADING, TimbreSettingsActivity.CASCADING_TIMBRE_TAB));
    cascadingToneLayerView.setVolumeSetCallback(MidiMessenger::setMajorCascadingLayerVolume);
    cascadingToneLayerView.setSpinnerSelectCallback(MidiMessenger::setMajorCascadingLayerDSPType);

  }

  @Override
  public void onUserVisible() {
    // Runs on every visit to the page, so the device is put back into cascading mode even after
    // another tab changed it.
    MidiMessenger.enableCascadingToneSetting();
    // Without valid keyboard info the views keep whatever they showed before.
    if (MidiMessenger.isKeyboardInfoValidate()) {
      majorToneLayerView.setToneType(MidiMessenger.getMajorInstrumentLocaleName());
      majorToneLayerView.setVolume(MidiMessenger.getMajorLayerVolume());
      cascadingToneLayerView.setToneType(MidiMessenger.getMajorCascadingInstrumentLocaleName());
      cascadingToneLayerView.setVolume(MidiMessenger.getMajorCascadingLayerVolume());
      // DSP effect selectors are filled only on TOP3 models.
      if (PianoInfoMgr.isTOP3()) {
        majorToneLayerView.setToneDSPEffect(MidiMessenger.getMajorLayerDSPType());
        cascadingToneLayerView.setToneDSPEffect(MidiMessenger.getMajorCascadingLayerDSPType());
      }
    }

  }
}
