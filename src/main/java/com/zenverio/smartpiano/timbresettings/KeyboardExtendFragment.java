/*
 * Settings page with a single switch for keyboard silent mode, read from and written to
 * MidiMessenger.
 */
package com.zenverio.smartpiano.timbresettings;

import android.os.Bundle;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;

import com.pelnonor.sing.R;

public class KeyboardExtendFragment extends DeferredSettingsFragment {
    @BindView(R.id.keyboard_check_box)
    SwitchCompat keyboardSwitch;

    public static KeyboardExtendFragment newInstance() {
        Bundle args = new Bundle();

        KeyboardExtendFragment fragment = new KeyboardExtendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindListeners() {
        if (MidiMessenger.isKeyboardInfoValidate()) {
            // The saved state is applied before the listener is attached, so this setChecked does
            // not send a mode change to the device.
            keyboardSwitch.setChecked(MidiMessenger.isKeyboardMute());
        }
        keyboardSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> MidiMessenger.enableKeyboardSilentMode(isChecked));
    }

    @Override
    public void onUserVisible() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_keyboard_extend;
    }
}
