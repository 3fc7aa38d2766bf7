/*
 * Declares the sensibility MVP pair: a View with no callbacks, and a Presenter that picks one of
 * three modes, reads the current mode as an int and resets it.
 */
package com.pelnonor.sing.mvp.sensibility;

import com.pelnonor.sing.mvp.MvpContract.MvpPresenter;
import com.pelnonor.sing.mvp.MvpContract.MvpView;

public interface SensibilityContract {

    interface View extends MvpView {

    }

    interface Presenter extends MvpPresenter<View> {

        void setSensibilityStandard();

        void setSensibilityLow();

        void setSensibilityHigh();

        int getSensibilityMode();

        void reset();
    }
}
