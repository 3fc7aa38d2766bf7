/*
 * Binds BasePresenter to DefaultContract's view type, adding no behavior of its own.
 */
package com.pelnonor.sing.mvp.sensibility;

import com.pelnonor.sing.mvp.BasePresenter;

public class DefaultPresenter extends BasePresenter<DefaultContract.View> implements DefaultContract.Presenter {
}
