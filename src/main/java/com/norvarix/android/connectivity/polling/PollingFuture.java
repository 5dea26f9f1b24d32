/*
 * Wraps one handler's place in a shared ResourcePoller as a Future. Cancelling takes the handler
 * out of the poller's list, and get waits on whatever fetch the poller has pending, starting one
 * if none is pending.
 */
package com.norvarix.android.connectivity.polling;

import com.norvarix.android.connectivity.LocatableResourceHandler;
import com.norvarix.android.domain.Locatable;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Returned when a {@link LocatableResourceHandler} is added to the polling of a resource. Cancelling removes the
 * handler from the polling.
 * <p/>
 * The {@link #get()} and {@link #get(long, java.util.concurrent.TimeUnit)} methods wait on the current poll of the
 * resource.
 */
public class PollingFuture implements Future<Locatable> {

    private ResourcePoller resourcePoller;
    /**
     * A null handler is the cancelled state; volatile lets other threads see the null that cancel
     * writes.
     */
    private volatile LocatableResourceHandler<? extends Locatable> resourceHandler;

    public PollingFuture(ResourcePoller resourcePoller, LocatableResourceHandler<? extends Locatable> resourceHandler) {
        this.resourcePoller = resourcePoller;
        this.resourceHandler = resourceHandler;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // A second cancel finds the handler already null and does nothing, but it still returns
        // true.
        if (resourceHandler != null) {
            resourcePoller.removeHandler(resourceHandler);

            resourcePoller = null;
            resourceHandler = null;
        }

        return true;
    }

    @Override
    public boolean isCancelled() {
        return (resourceHandler == null);
    }

    @Override
    public boolean isDone() {
        // Done and cancelled are one state here, so a finished poll does not make this future
        // done.
        return (resourceHandler == null);
    }

    @Override
    public Locatable get() throws InterruptedException, ExecutionException {
        if (isCancelled()) {
            throw new CancellationException();
        }
        // poll() reuses the poller's pending fetch or starts a new one, so two calls can wait on
        // different fetches.
        return resourcePoller.poll().get();
    }

    @Override
    public Locatable get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (isCancelled()) {
            throw new CancellationException();
        }
        return resourcePoller.poll().get(timeout, unit);
    }
}
