/*
 * Helper whose transformer subscribes the upstream Single on the IO scheduler and delivers its
 * result on the Android main thread, for use with compose.
 */
package org.cocos2dx.javascript.morning.apiservice;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {

    /**
     * 线程切换类
     */
    public static <T> SingleTransformer<T, T> switchThread() {

        return new SingleTransformer<T, T>() {

            @Override
            public SingleSource<T> apply(Single<T> upstream) {
                return upstream
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
