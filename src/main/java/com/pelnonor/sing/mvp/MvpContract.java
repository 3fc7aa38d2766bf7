/*
 * Contract linking a view, which binds itself, to a presenter that attaches, exposes and detaches
 * it.
 */
package com.pelnonor.sing.mvp;

public interface MvpContract {

    interface MvpView {
        void bindMVP();
    }


    // #Presenter
    interface MvpPresenter<V extends MvpView> {
        // attach view的合法性检测交给业务处理
        void attachView(V view);

        boolean isViewAttached();


        void detachView();

        V getView();
    }
}
