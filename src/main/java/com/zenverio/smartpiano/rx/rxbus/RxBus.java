/*
 * Process-wide event bus. post pushes any object into one serialized PublishSubject, and each
 * subscriber receives only events of its requested class, delivered on the Android main thread.
 * Disposables are grouped in a map keyed by the tag's class name, so all tags of one class share a
 * single CompositeDisposable. unregister with any object of that class disposes the whole group.
 */
package com.zenverio.smartpiano.rx.rxbus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;

import timber.log.Timber;

public class RxBus {
    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully
     * constructed bus.
     */
    private volatile static RxBus instance;

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     * Serialized so post may be called from several threads at once; a PublishSubject replays
     * nothing to late subscribers.
     */
    private final Subject<Object> subject = PublishSubject.create()
            .toSerialized();

    /**
     * Stays null until the first addSubscription, which is why removeSubscription returns early on
     * null.
     */
    private HashMap<String, CompositeDisposable> subscriptions;

    public void post(Object obj) {
        subject.onNext(obj);
    }

    public void removeSubscription(Object object) {
        if (subscriptions == null) {
            return;
        }
        String key = object.getClass().getName();
        if (!subscriptions.containsKey(key)) {
            return;
        }

        if (subscriptions.get(key) != null) {
            subscriptions.get(key).dispose();
        }
        subscriptions.remove(key);
    }

    public void unregister(Object object) {
        removeSubscription(object);
    }

    public <T> Flowable<T> getObservable(Class<T> type) {
        // BUFFER queues events for slow subscribers instead of dropping them; ofType filters and
        // casts, so a posted RxEvent reaches only RxEvent or supertype subscribers.
        return subject.toFlowable(BackpressureStrategy.BUFFER)
                .ofType(type);
    }

    public <T> Disposable subscribe(Class<T> type, Consumer<T> onNext, Consumer<Throwable> onError) {
        return getObservable(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError);
    }

    public <T> void register(Object tag, Class<T> type, Consumer<T> next) {
        // Errors in the event stream are logged through Timber rather than thrown to the caller.
        addSubscription(tag, subscribe(type, next, Timber::e));
    }

    public void addSubscription(Object tag, Disposable subscription) {
        if (subscriptions == null) {
            subscriptions = new HashMap<>();
        }
        String key = tag.getClass().getName();
        if (subscriptions.get(key) != null) {
            subscriptions.get(key).add(subscription);
        } else {
            CompositeDisposable subscriptionList = new CompositeDisposable();
            subscriptionList.add(subscription);
            subscriptions.put(key, subscriptionList);
        }

    }
}
