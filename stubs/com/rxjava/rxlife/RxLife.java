// Stand-in for RxLife (com.github.liujingxing.rxlife:rxlife-rxjava3): binds an Observable to a LifecycleOwner.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;

public final class RxLife {

    private RxLife() {
    }

    public static <T> ObservableConverter<T, ObservableLife<T>> toMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner);
    }
}
