/*
 * Keeps one value and a list of observers, and both setData and clearData store the value and then
 * push it to each observer in the order they were added, on the calling thread.
 */
package com.sydato.android.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one value and tells every observer each time it is set or cleared.
 */
public class SmartObservable<T> {

    /**
     * Copy-on-write lets an observer add or remove observers, itself included, during update
     * without breaking the loop in progress, which goes on over the list as it was.
     */
    private final List<SmartObserver<T>> observers = new CopyOnWriteArrayList<>();
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        notifyObservers();
    }

    public void clearData() {
        setData(null);
    }

    public void addObserver(SmartObserver<T> observer) {
        // An observer already present, by equals, is not added again, so it gets one update per
        // change.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void deleteObserver(SmartObserver<T> observer) {
        observers.remove(observer);
    }

    private void notifyObservers() {
        for (SmartObserver<T> observer : observers) {
            observer.update(data);
        }
    }
}
