/*
 * Each method forwards to the MidiDevice singleton. The three setters pass a fixed
 * Constants.SensibilityMode value, getSensibilityMode returns the device's int unchanged, and
 * reset calls resetSensibility. The presenter holds no state, so the mode read back is whatever
 * the device last stored.
 */
package com.pelnonor.sing.mvp.sensibility;

import com.soltevo.midicore.Constants;
import com.soltevo.midicore.MidiDevice;
import com.pelnonor.sing.mvp.BasePresenter;

public class SensibilityPresenter extends BasePresenter<SensibilityContract.View> implements SensibilityContract.Presenter {

    private static final String TAG = "SensibilityPresenter";

    @Override
    public void setSensibilityStandard() {
        MidiDevice.getInstance().setSensibilityMode(Constants.SensibilityMode.STANDARD);
    }

    @Override
    public void setSensibilityLow() {
        MidiDevice.getInstance().setSensibilityMode(Constants.SensibilityMode.LOW);
    }

    @Override
    public void setSensibilityHigh() {
        MidiDevice.getInstance().setSensibilityMode(Constants.SensibilityMode.HIGH);
    }

    @Override
    public int getSensibilityMode() {
        return MidiDevice.getInstance().getSensibilityMode();
    }

    @Override
    public void reset() {
        MidiDevice.getInstance().resetSensibility();
    }
}
