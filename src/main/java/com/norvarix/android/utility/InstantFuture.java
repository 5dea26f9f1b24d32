/*
 * Presents a value that already exists through the Future interface. It reports done at once,
 * refuses cancellation, and both get methods return the stored value without blocking or throwing,
 * ignoring any timeout.
 */
package com.norvarix.android.utility;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Wraps an object inside a Future for instant retrieval
 */
public class InstantFuture<T> implements Future<T> {

    private final T object;


    public InstantFuture(T object) {
        this.object = object;
    }


    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Cancellation is always refused, so isCancelled stays false.
        return false;
    }


    @Override
    public T get() {
        return object;
    }


    @Override
    public T get(long timeout, TimeUnit unit) {
        return object;
    }


    @Override
    public boolean isCancelled() {
        return false;
    }


    @Override
    public boolean isDone() {
        return true;
    }

}
