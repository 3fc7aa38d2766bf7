/*
 * Shows and edits a piano's sound settings (sustain, key dynamics, chorus, reverberation,
 * transposition and, on TOP3 devices, extra tone controls) by reading from and writing to
 * MidiMessenger. bindListeners reads PianoInfoMgr.isTOP3() into top3Mode, hides one spinner of
 * each layout pair and points dynamicsCurveSpinner, chorusTypeSpinner and reverberationTypeSpinner
 * at the visible one, then wires each control to a MidiMessenger setter. onUserVisible pulls the
 * current device values back into the controls, so it needs bindListeners to have run first, since
 * only bindListeners assigns those spinner fields. Spinner changes are sent only when they differ
 * from the stored value or, for chorus and reverberation type, follow a touch, so selections made
 * in code are not echoed back to the device.
 */
package com.zenverio.smartpiano.timbresettings;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.BindView;

import com.zenverio.smartpiano.timbresettings.widget.TimbreSettingSeekBar;
import com.soltevo.midicore.DeviceInfo;
import com.pelnonor.sing.R;

public class SoundEffectSettingsFragment extends DeferredSettingsFragment {

    @BindView(R.id.sustain_check_box)
    CompoundButton sustainCheckBox;

    @BindView(R.id.dynamics_check_box)
    CompoundButton dynamicsCheckBox;

    @BindView(R.id.dynamics_curve_spinner)
    Spinner dynamicsCurveSpinnerNormal;

    @BindView(R.id.dynamics_curve_spinner_top3)
    Spinner dynamicsCurveSpinnerTop3;

    /**
     * Not bound from the layout; bindListeners sets it to whichever of the two curve spinners
     * matches top3Mode.
     */
    Spinner dynamicsCurveSpinner;

    @BindView(R.id.dynamics_curve_view)
    RelativeLayout dynamicsCurveView;

    @BindView(R.id.dynamics_constant_value_view)
    LinearLayout dynamicsConstantValueView;

    @BindView(R.id.dynamics_seek_bar)
    TimbreSettingSeekBar dynamicsConstantValueSeekBar;

    @BindView(R.id.sound_effect_check_box)
    CompoundButton soundEffectCheckBox;

    @BindView(R.id.sound_effect_view)
    LinearLayout soundEffectView;

    @BindView(R.id.chorus_type_spinner)
    Spinner chorusTypesSpinnerNormal;

    @BindView(R.id.chorus_type_spinner_top3)
    Spinner chorusTypesSpinnerTop3;

    /**
     * Set in bindListeners to the chorus spinner for the current mode; SpinnerChangeListener
     * compares against it to know which spinner fired.
     */
    Spinner chorusTypeSpinner;

    @BindView(R.id.reverberation_type_spinner)
    Spinner reverberationTypesSpinnerNormal;

    @BindView(R.id.reverberation_type_spinner_top3)
    Spinner reverberationTypesSpinnerTop3;

    /**
     * Set in bindListeners to the reverberation spinner for the current mode, and compared against
     * in SpinnerChangeListener.
     */
    Spinner reverberationTypeSpinner;

    @BindView(R.id.chorus_seek_bar)
    TimbreSettingSeekBar chorusSeekBar;

    @BindView(R.id.reverberation_seek_bar)
    TimbreSettingSeekBar reverberationSeekBar;

    @BindView(R.id.transposition_seek_bar)
    TimbreSettingSeekBar transpositionSeekBar;

    @BindView(R.id.top3_sound_effect_view)
    LinearLayout top3SoundEffectView;

    @BindView(R.id.classical_types_spinner)
    Spinner classicalTypesSpinner;

    @BindView(R.id.tone_brightness_seek_bar)
    TimbreSettingSeekBar toneBrightnessSeekBar;

    @BindView(R.id.sound_equalizer_seek_bar)
    TimbreSettingSeekBar soundEqualizerSeekBar;

    @BindView(R.id.mic_effect_spinner)
    Spinner micEffectSpinner;

    /**
     * The argument bundle is empty; nothing is passed in, and the controls are filled from
     * MidiMessenger instead.
     */
    public static SoundEffectSettingsFragment newInstance() {
        Bundle args = new Bundle();
        SoundEffectSettingsFragment fragment = new SoundEffectSettingsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onUserVisible() {
        MidiMessenger.turnAllLightOff();

        // Dynamics and transposition are loaded only when MidiMessenger reports the keyboard info
        // as valid; otherwise those controls keep what they showed before.
        if (MidiMessenger.isKeyboardInfoValidate()) {
            // setChecked fires the dynamics listener when the state changes, so the flag is sent
            // again and the curve and constant-value views switch to match the loaded state.
            dynamicsCheckBox.setChecked(MidiMessenger.isDynamicsResponseEnable());
            dynamicsConstantValueSeekBar.setCurrentProgress(MidiMessenger.getDynamicsConstantValue());
            transpositionSeekBar.setCurrentProgress(MidiMessenger.getTransposition());
        }

        sustainCheckBox.setChecked(MidiMessenger.isPanelSustainOn());

        // Chorus and reverberation type and depth all come from this one snapshot of the device's
        // effect info.
        DeviceInfo.EffectInfo info = MidiMessenger.getDevEffectInfo();

        // Picks the TOP3 or normal type array so the index clamp below uses the length of the list
        // for the current mode.
        int chorusTypeArrayRes = top3Mode ? R.array.chorus_types_top3 : R.array.chorus_types;
        int chorusTypeNum = getResources().getTextArray(chorusTypeArrayRes).length;

        // A negative type selects index 0, and a type past the end is clamped: for example,
        // chorusType 9 with an 8-entry array selects index 7.
        if (info.chorusType < 0) {
            // The selection animates nothing (false), and because SpinnerChangeListener drops
            // selections not preceded by a touch, these calls do not send a type back to the
            // device.
            chorusTypeSpinner.setSelection(0, false);
        } else {
            chorusTypeSpinner.setSelection(Math.min(info.chorusType, chorusTypeNum - 1), false);
        }

        chorusSeekBar.setCurrentProgress(info.chorusDepth);

        int reverberationTypeArrayRes = top3Mode ? R.array.reverberation_types_top3 : R.array.reverberation_types;
        int reverberationTypeNum = getResources().getTextArray(reverberationTypeArrayRes).length;

        // Same rule as chorus: negative selects 0, too large is clamped to the last entry of the
        // active array.
        if (info.reverberationType < 0) {
            reverberationTypeSpinner.setSelection(0, false);
        } else {
            reverberationTypeSpinner.setSelection(Math.min(info.reverberationType, reverberationTypeNum - 1), false);
        }

        reverberationSeekBar.setCurrentProgress(info.reverberationDepth);

        // The TOP3-only section is shown only in TOP3 mode; its controls are loaded once in
        // setupTop3Controls rather than here.
        top3SoundEffectView.setVisibility(top3Mode ? View.VISIBLE : View.GONE);
    }

    /**
     * Set once in bindListeners from PianoInfoMgr.isTOP3() and read by onUserVisible to pick the
     * type arrays and the TOP3 section's visibility.
     */
    public boolean top3Mode = false;

    @Override
    protected void bindListeners() {
        // The mode must be known before the spinner fields below are chosen and used.
        top3Mode = PianoInfoMgr.isTOP3();

        // For each pair, the spinner for the other mode is hidden and the working field is pointed
        // at the shown one; every later use goes through the working field.
        if (top3Mode) {
            dynamicsCurveSpinnerNormal.setVisibility(View.GONE);
            dynamicsCurveSpinner = dynamicsCurveSpinnerTop3;

            chorusTypesSpinnerNormal.setVisibility(View.GONE);
            chorusTypeSpinner = chorusTypesSpinnerTop3;

            reverberationTypesSpinnerNormal.setVisibility(View.GONE);
            reverberationTypeSpinner = reverberationTypesSpinnerTop3;
        } else {
            dynamicsCurveSpinnerTop3.setVisibility(View.GONE);
            dynamicsCurveSpinner = dynamicsCurveSpinnerNormal;

            chorusTypesSpinnerTop3.setVisibility(View.GONE);
            chorusTypeSpinner = chorusTypesSpinnerNormal;

            reverberationTypesSpinnerTop3.setVisibility(View.GONE);
            reverberationTypeSpinner = reverberationTypesSpinnerNormal;
        }

        // Toggling sends the flag and swaps between the curve picker (enabled) and the fixed-value
        // slider (disabled).
        dynamicsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MidiMessenger.enableDynamicsResponse(isChecked);
            if (isChecked) {
                dynamicsCurveView.setVisibility(View.VISIBLE);
                dynamicsConstantValueView.setVisibility(View.GONE);
            } else {
                dynamicsCurveView.setVisibility(View.GONE);
                dynamicsConstantValueView.setVisibility(View.VISIBLE);
            }
        });

        sustainCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MidiMessenger.setPanelSustainOn(isChecked);
        });

        // The spinner also reports this initial selection once laid out; the equality check in
        // onItemSelected keeps that event, and any other one equal to the device's curve type,
        // from being sent again.
        dynamicsCurveSpinner.setSelection(MidiMessenger.getDynamicsCurveType());
        dynamicsCurveSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (pos != MidiMessenger.getDynamicsCurveType()) {
                    MidiMessenger.setDynamicsCurve(pos);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        dynamicsConstantValueSeekBar.setOnToneSettingListener(MidiMessenger::setDynamicsConstantValue);

        // Checking shows the effect section and unchecking hides it, after sending the new state
        // to the device.
        soundEffectCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MidiMessenger.enableSoundEffect(isChecked);
            if (isChecked) {
                soundEffectView.setVisibility(View.VISIBLE);
            } else {
                soundEffectView.setVisibility(View.GONE);
            }
        });

        // One instance, and so one touch flag, serves both type spinners.
        SpinnerChangeListener listener = new SpinnerChangeListener();

        chorusTypeSpinner.setOnTouchListener(listener);
        chorusTypeSpinner.setOnItemSelectedListener(listener);
        chorusSeekBar.setOnToneSettingListener(MidiMessenger::setChorusDepth);

        reverberationTypeSpinner.setOnTouchListener(listener);
        reverberationTypeSpinner.setOnItemSelectedListener(listener);
        reverberationSeekBar.setOnToneSettingListener(MidiMessenger::setReverberationDepth);

        transpositionSeekBar.setOnToneSettingListener(MidiMessenger::setTransposition);

        // TOP3 controls are loaded and wired only in TOP3 mode; in normal mode their section stays
        // hidden by onUserVisible.
        if (top3Mode) {
            setupTop3Controls();
        }
    }

    /**
     * Loads the classical type, brightness, equalizer and mic effect from MidiMessenger and wires
     * each control to its setter; as with the curve spinner, spinner events equal to the stored
     * value are not resent.
     */
    void setupTop3Controls() {
        classicalTypesSpinner.setSelection(MidiMessenger.getClassicalType());
        classicalTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Skips the layout-time event for the selection just set, and any reselection of
                // the current type.
                if (pos != MidiMessenger.getClassicalType()) {
                    MidiMessenger.setClassicalType(pos);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        toneBrightnessSeekBar.setCurrentProgress(MidiMessenger.getToneBrightness());
        toneBrightnessSeekBar.setOnToneSettingListener(MidiMessenger::setToneBrightness);

        soundEqualizerSeekBar.setCurrentProgress(MidiMessenger.getSoundEqualizer());
        soundEqualizerSeekBar.setOnToneSettingListener(MidiMessenger::setSoundEqualizer);

        micEffectSpinner.setSelection(MidiMessenger.getMicEffectType());
        micEffectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same guard as the classical type: only a value different from the device's
                // current mic effect is sent.
                if (pos != MidiMessenger.getMicEffectType()) {
                    MidiMessenger.setMicEffectType(pos);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Supplies every bound view; each id looked up in SoundEffectSettingsFragment_ViewBinding
        // must exist in this layout or binding fails.
        return R.layout.fragment_sound_effect_settings;
    }

    /** Forwards spinner selections to the device only when they follow a user touch. */
    private class SpinnerChangeListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

        /**
         * Set by a touch on either type spinner and cleared by the next selection it lets through,
         * so each touch lets at most one selection reach the device.
         */
        boolean userTouched = false;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Selections made by setSelection in onUserVisible arrive with no touch before them
            // and are dropped here.
            if (userTouched) {
                // Identity comparison with the working fields tells which spinner fired; a parent
                // matching neither sends nothing but still clears the flag.
                if (parent == chorusTypeSpinner) {
                    MidiMessenger.setChorusType(pos);
                } else if (parent == reverberationTypeSpinner) {
                    MidiMessenger.setReverberationType(pos);
                }

                userTouched = false;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            userTouched = true;
            // Returning false leaves the touch unconsumed, so the spinner still handles it and
            // opens its list.
            return false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // no-op
        }
    }
}
