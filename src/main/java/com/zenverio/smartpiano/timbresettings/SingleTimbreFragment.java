/*
 * Shows the single-layer timbre page: one keyboard and one layer view whose label, volume and DSP
 * spinner are wired to MidiMessenger. bindListeners sizes the keyboard from PianoInfoMgr's current
 * keyboard type and sends label clicks to the host activity's drawer. Each time the page is shown,
 * onUserVisible switches the device to single mode and, only when the keyboard info is valid,
 * refills the layer view from MidiMessenger's current values.
 */
package com.zenverio.smartpiano.timbresettings;

import android.os.Bundle;

import butterknife.BindView;

import com.zenverio.smartpiano.timbresettings.model.Instrument;
import com.zenverio.smartpiano.timbresettings.singletimbre.TimbresListFragment;
import com.zenverio.smartpiano.timbresettings.widget.Keyboard;
import com.zenverio.smartpiano.timbresettings.widget.TimbreLayerView;
import com.pelnonor.sing.R;

/**
 * Settings page with one layer, the major one, over the whole keyboard.
 */
public class SingleTimbreFragment extends DeferredSettingsFragment {
  @BindView(R.id.keyboard_layer_major)
  Keyboard majorKeyboard;

  @BindView(R.id.major_tone_layer_view)
  TimbreLayerView majorToneLayerView;

  /**
   * Creates the fragment with an empty Bundle as its arguments.
   */
  public static SingleTimbreFragment newInstance() {
    Bundle args = new Bundle();
    SingleTimbreFragment fragment = new SingleTimbreFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_single_timbre;
  }

  /** Updates the label, then sends the tone to the device. */
  public void setMajorTone(Instrument instrument) {
    majorToneLayerView.setToneType(instrument.getLocalizedName());
    MidiMessenger.setMajorLayerTone(instrument);
  }

  @Override
  protected void bindListeners() {
    majorKeyboard.setKeyboardType(PianoInfoMgr.getCurrentKeyboardType());
    // The cast throws ClassCastException unless the host is TimbreSettingsActivity; the drawer
    // opens on the major layer's list within the single-timbre tab.
    majorToneLayerView.setOnLayerTypeClickListener(() -> ((TimbreSettingsActivity) getActivity())
      .openDrawer(TimbresListFragment.LAYER_MAJOR, TimbreSettingsActivity.SINGLE_TIMBRE_TAB));
    majorToneLayerView.setVolumeSetCallback(MidiMessenger::setMajorLayerVolume);
    majorToneLayerView.setSpinnerSelectCallback(MidiMessenger::setMajorLayerDSPType);
  }

  @Override
  public void onUserVisible() {
    // Switches the device into single mode on every show.
    MidiMessenger.enableSingleToneSetting();
    // With invalid keyboard info the view keeps what it last showed, though the mode switch above
    // has still been sent.
    if (MidiMessenger.isKeyboardInfoValidate()) {
      majorToneLayerView.setToneType(MidiMessenger.getMajorInstrumentLocaleName());
      majorToneLayerView.setVolume(MidiMessenger.getMajorLayerVolume());
      // The DSP effect is only read back on TOP3 pianos.
      if (PianoInfoMgr.isTOP3()) {
        majorToneLayerView.setToneDSPEffect(MidiMessenger.getMajorLayerDSPType());
      }
    }
  }
}
