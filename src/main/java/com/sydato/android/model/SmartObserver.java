/*
 * Callback that SmartObservable calls with each new value, and with null after a clear.
 */
package com.sydato.android.model;

public interface SmartObserver<T> {
    void update(T object);
}
