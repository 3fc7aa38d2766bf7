/*
 * Reusable Single transformer: upstream work is subscribed on the RxJava io scheduler and results
 * are observed on the Android main thread, applied through compose.
 */
package com.zenverio.smartpiano.rx;

import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * RxJava Scheduler Helper
 */
public class SchedulerHelper {

  public static <T> SingleTransformer<T, T> ioMain() {
    return single -> single
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
  }
}
