/*
 * Forwards every adjustment call to the MidiDevice singleton and keeps no state of its own, so
 * isAdjusting reports whatever the device holds. stopAdjust cancels the lite adjustment that
 * startAdjust begins.
 */
package com.pelnonor.sing.mvp.sensibility;

import com.soltevo.midicore.MidiDevice;
import com.pelnonor.sing.mvp.BasePresenter;

public class AdjustPresenter extends BasePresenter<AdjustContract.View> implements AdjustContract.Presenter {

    private static final String TAG = "AdjustPresenter";

    @Override
    public boolean isAdjusting() {
        return MidiDevice.getInstance().getAdjustState();
    }

    @Override
    public void startAdjust() {
        MidiDevice.getInstance().startAdjustLite();
    }

    @Override
    public void stopAdjust() {
        MidiDevice.getInstance().cancelAdjustLite();
    }

    @Override
    public void resetAdjust() {
        MidiDevice.getInstance().resetAdjustState();
    }
}
