package com.sydato.android.ui.recyclerview;

/**
 * A view that shows one object.
 */
public interface Bindable<T> {
    /**
     * Called on every bind, so it must replace everything the previous object showed.
     */
    void bindObject(T data);
}
