/*
 * Presenter base that holds its view weakly and collects Rx subscriptions. These subscriptions are
 * disposed together when the view detaches. subscribe wraps a Single with
 * RxSchedulers.switchThread and registers the result, but only while a view is attached.
 */
package com.pelnonor.sing.mvp;

import android.util.Log;

import com.pelnonor.sing.base.RxSchedulers;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends MvpContract.MvpView> implements MvpContract.MvpPresenter<V> {
    private static final String TAG = "BasePresenter";
    /**
     * Weak, so the presenter does not keep a destroyed view alive.
     */
    private Reference<V> viewRef;
    private CompositeDisposable disposables;

    public BasePresenter() {
        disposables = new CompositeDisposable();
    }

    @Override
    public void attachView(V view) {
        this.viewRef = new WeakReference<V>(view);
    }

    @Override
    public boolean isViewAttached() {
        // True while a reference exists even if its target was collected, so getView can still
        // return null.
        return viewRef != null;
    }

    @Override
    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }

        // clear disposes everything held but keeps the container usable for a view attached later.
        if (disposables != null)
            disposables.clear();
    }

    @Override
    public final V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    /**
     * Without a view the disposable is only logged and not tracked, so detachView will not dispose
     * it.
     */
    public void addDisposable(Disposable disposable) {
        if (viewRef == null) {
            Log.d(TAG, "addDisposable in presenter need a view!");
            return;
        }
        disposables.add(disposable);
    }

    public <T>  void subscribe(Single<T> single, Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
        Disposable subscribe = single.compose(RxSchedulers.<T>switchThread())
                .subscribe(onSuccess::accept, onError::accept);

        addDisposable(subscribe);
    }

    /**
     * Errors are only logged; the caller gets no error callback.
     */
    public <T>  void subscribe(Single<T> single, Consumer<? super T> onSuccess) {
        Disposable subscribe = single.compose(RxSchedulers.<T>switchThread())
                .subscribe(onSuccess::accept, e -> Log.d(TAG, "addDisposable->" + e.getMessage()));

        addDisposable(subscribe);
    }
}
