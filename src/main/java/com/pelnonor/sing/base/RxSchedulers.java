/*
 * Gives a Single transformer that runs the upstream work on the io scheduler and delivers its
 * result on the Android main thread.
 */
package com.pelnonor.sing.base;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.SingleTransformer;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {

    // 在 io 线程订阅，在主线程接收结果
    public static <T> SingleTransformer<T, T> switchThread() {
        return single -> single
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
