// Stand-in for RxLife (com.github.liujingxing.rxlife:rxlife-rxjava3): delivers events on the Android main thread
// and disposes the subscription when the owner's lifecycle reaches ON_DESTROY.
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicReference;

public class ObservableLife<T> {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final Scheduler MAIN_THREAD = Schedulers.from(MAIN_HANDLER::post);

    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    /**
     * Takes only an Observer and returns nothing, unlike RxLife, whose subscribe overloads also
     * take Consumers and return a Disposable.
     */
    public void subscribe(Observer<? super T> observer) {
        upstream.observeOn(MAIN_THREAD).subscribe(new LifeObserver<T>(observer, owner.getLifecycle()));
    }

    private static void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN_HANDLER.post(action);
        }
    }

    private static final class LifeObserver<T> implements Observer<T>, Disposable, LifecycleEventObserver {

        private final Observer<? super T> downstream;
        private final Lifecycle lifecycle;
        private final AtomicReference<Disposable> upstream = new AtomicReference<>();
        private volatile boolean disposed;

        LifeObserver(Observer<? super T> downstream, Lifecycle lifecycle) {
            this.downstream = downstream;
            this.lifecycle = lifecycle;
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {
            upstream.set(d);
            runOnMain(() -> {
                if (disposed) {
                    return;
                }
                if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                    dispose();
                } else {
                    lifecycle.addObserver(this);
                }
            });
            downstream.onSubscribe(this);
        }

        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                dispose();
            }
        }

        @Override
        public void onNext(@NonNull T t) {
            if (!disposed) {
                downstream.onNext(t);
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            if (!disposed) {
                removeObserver();
                downstream.onError(e);
            }
        }

        @Override
        public void onComplete() {
            if (!disposed) {
                removeObserver();
                downstream.onComplete();
            }
        }

        @Override
        public void dispose() {
            if (!disposed) {
                disposed = true;
                Disposable d = upstream.get();
                if (d != null) {
                    d.dispose();
                }
                removeObserver();
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        private void removeObserver() {
            runOnMain(() -> lifecycle.removeObserver(this));
        }
    }
}
