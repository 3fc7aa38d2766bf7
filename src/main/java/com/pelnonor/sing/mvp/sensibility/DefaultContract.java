/*
 * Declares a view and presenter pair that adds no methods to MvpView and MvpPresenter.
 */
package com.pelnonor.sing.mvp.sensibility;

import com.pelnonor.sing.mvp.MvpContract.MvpPresenter;
import com.pelnonor.sing.mvp.MvpContract.MvpView;

public interface DefaultContract {

    interface View extends MvpView {

    }

    interface Presenter extends MvpPresenter<View> {

    }
}
