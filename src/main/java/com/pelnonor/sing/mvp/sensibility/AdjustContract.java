/*
 * Declares the MVP pair for adjustment: a View with no callbacks of its own, and a Presenter that
 * queries, starts, stops and resets adjustment.
 */
package com.pelnonor.sing.mvp.sensibility;

import com.pelnonor.sing.mvp.MvpContract.MvpPresenter;
import com.pelnonor.sing.mvp.MvpContract.MvpView;

public interface AdjustContract {

    interface View extends MvpView {

    }

    interface Presenter extends MvpPresenter<View> {

        boolean isAdjusting();

        void startAdjust();

        void stopAdjust();

        void resetAdjust();
    }
}
