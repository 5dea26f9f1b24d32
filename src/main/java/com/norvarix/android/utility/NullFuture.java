package com.norvarix.android.utility;

/**
 * A future that holds no value: it is done from the start and get() returns null. Returned where
 * a load could not be started or its result was refused.
 */
public class NullFuture<T> extends InstantFuture<T> {

    public NullFuture() {
        super(null);
    }

}
