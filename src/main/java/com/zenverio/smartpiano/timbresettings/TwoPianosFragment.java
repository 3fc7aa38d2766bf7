/*
 * Settings page for the two-pianos option. Each time the page becomes visible, the check box is
 * loaded from MidiMessenger.getTwoPianoStatus, enableTwoPianosSetting is called, and the
 * keyboard's divide point is fixed at 64 and made unmovable. Toggling the box writes the new state
 * back through setTwoPianoStatus.
 */
package com.zenverio.smartpiano.timbresettings;

import android.os.Bundle;
import android.widget.CompoundButton;

import butterknife.BindView;

import com.zenverio.smartpiano.timbresettings.widget.DivisibleKeyboard;
import com.pelnonor.sing.R;

public class TwoPianosFragment extends DeferredSettingsFragment {

    @BindView(R.id.two_pianos_check_box) CompoundButton twoPianosCheckBox;
    @BindView(R.id.divisible_keyboard) DivisibleKeyboard divisibleKeyboard;

    public static TwoPianosFragment newInstance() {
        Bundle args = new Bundle();
        TwoPianosFragment fragment = new TwoPianosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onUserVisible() {
        // bindListeners has already run by now, so if this changes the box's state, the listener
        // writes the just-read status straight back.
        twoPianosCheckBox.setChecked(MidiMessenger.getTwoPianoStatus());
        MidiMessenger.enableTwoPianosSetting();
        divisibleKeyboard.setDividePoint(64);
        divisibleKeyboard.touchEnabled = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_two_pianos;
    }

    @Override
    protected void bindListeners() {
        twoPianosCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MidiMessenger.setTwoPianoStatus(isChecked);
        });
    }
}
