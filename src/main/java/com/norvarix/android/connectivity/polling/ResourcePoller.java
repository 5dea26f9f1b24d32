package com.norvarix.android.connectivity.polling;

import android.os.SystemClock;

import com.norvarix.android.connectivity.ConnectionScheme;
import com.norvarix.android.connectivity.ConnectionSchemeResolver;
import com.norvarix.android.connectivity.LocatableCache;
import com.norvarix.android.connectivity.LocatableResourceHandler;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.domain.Locatable;

import java.io.InvalidClassException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Future;

/**
 * A facing point for polling resource against use of {@link LocatableResourceHandler}s.
 * This handles and decides whether to forward any requests from multiple {@link LocatableResourceHandler}s.
 */
public final class ResourcePoller {

    /**
     * Used when the cached locatable has no future expiry: 60 s, so 60000 ms.
     */
    private static final int DEFAULT_POLLING_SECONDS = 60;
    /**
     * There is one poller per resource representation, keyed by its equals and hashCode. Access is
     * guarded by locking on this map.
     */
    private static final HashMap<ResourceRepresentation, ResourcePoller> resourcePollerMap = new HashMap<ResourceRepresentation, ResourcePoller>();

    private final Handler handler = new Handler();
    private final ArrayList<LocatableResourceHandler<? extends Locatable>> pollingHandlers = new ArrayList<LocatableResourceHandler<? extends Locatable>>();
    private final PollRunnable pollRunnable = new PollRunnable(this);
    private final ResourceRepresentation resourceRepresentation;
    private final ConnectionScheme connectionScheme;
    private Locatable cachedLocatable;
    private boolean dead;
    /**
     * Non-null while a fetch is pending, so concurrent poll() calls share one fetch.
     */
    private Future<Locatable> locatableFuture;

    @SuppressWarnings("unchecked")
    private static void attemptHandlerSuccess(LocatableResourceHandler<? extends Locatable> handler, Locatable locatable) {
        try {
            handler.attemptPostSuccess(locatable);
        } catch (InvalidClassException error) {
            handler.postFailure(error);
        }
    }

    private ResourcePoller(ResourceRepresentation resourceRepresentation) throws ConnectionSchemeResolver.InvalidSchemeException {
        this.resourceRepresentation = resourceRepresentation;
        connectionScheme = ConnectionSchemeResolver.resolveScheme(this.resourceRepresentation);
    }

    /**
     * Emptiness is rechecked under the map lock. The static poll adds handlers while holding that
     * lock, so a handler cannot join between the check and the removal.
     */
    private static boolean removeDeadResourcePoller(ResourcePoller resourcePoller) {
        boolean dead = false;
        synchronized (resourcePollerMap) {
            dead = resourcePoller.isEmpty();
            if (dead) {
                resourcePollerMap.remove(resourcePoller.resourceRepresentation);
            }
        }
        return dead;
    }

    /**
     * Queues the next fetch attempt with the periodic loop.
     * The time is decided by if the last fetched {@link Locatable} has a valid expiry date.
     */
    private void queueNextPoll() {
        // Clearing the pending future lets the next poll() start a fresh fetch.
        locatableFuture = null;

        // A dead poller has been removed from the map and schedules nothing further.
        if (!dead) {
            Locatable.MetaData metaData = null;
            if (cachedLocatable != null) {
                metaData = cachedLocatable.getMetaData();
            }
            long uptime;
            // Example: an expiry 30 s ahead schedules the next poll about 30000 ms from now. A
            // missing or past expiry falls back to 60 s.
            if (metaData == null || metaData.getExpiryDate() == null || !new Date().before(metaData.getExpiryDate())) {
                uptime = SystemClock.uptimeMillis() + (DEFAULT_POLLING_SECONDS * 1000);
            } else {
                long roundTripTime = metaData.getExpiryDate().getTime() - System.currentTimeMillis();
                uptime = SystemClock.uptimeMillis() + roundTripTime;
            }
            // The time is on the SystemClock.uptimeMillis base, so the wall-clock gap to expiry is
            // added to uptime.
            handler.postAtTime(pollRunnable, uptime);
        }
    }

    /**
     * Handlers are notified before the cache is updated. A handler added meanwhile may therefore
     * still get the previous cached value first.
     */
    private void onSuccess(Locatable locatable) {
        // first disperse locatable to any interested current pollers.
        // lock on the handlers but only for a very short period of time.
        synchronized (pollingHandlers) {
            for (LocatableResourceHandler<? extends Locatable> pollingHandler : pollingHandlers) {
                attemptHandlerSuccess(pollingHandler, locatable);
            }
        }
        // and finally lock on this res poller for no longer than necessary
        // required in order to prevent concurrent calls to queueNextPoll
        synchronized (this) {
            cachedLocatable = locatable;
            queueNextPoll();
        }
    }

    private void onFailure(Exception failure) {
        // first disperse failure to any interested current pollers.
        // lock on the handlers but only for a very short period of time.
        synchronized (pollingHandlers) {
            for (LocatableResourceHandler<? extends Locatable> pollingResponder : pollingHandlers) {
                pollingResponder.postFailure(failure);
            }
        }
        // and finally lock on this res poller for no longer than necessary required in order to prevent concurrent calls to queueNextPoll
        synchronized (this) {
            queueNextPoll();
        }
    }

    private boolean isEmpty() {
        synchronized (pollingHandlers) {
            return pollingHandlers.isEmpty();
        }
    }

    private void addHandler(LocatableResourceHandler<? extends Locatable> handler) {
        synchronized (pollingHandlers) {
            // Adding the same handler twice does not cause duplicate deliveries.
            if (!pollingHandlers.contains(handler)) {
                pollingHandlers.add(handler);
            }
        }
        // The cached value is read into a local and delivered outside the handler lock, so the new
        // handler gets a result at once if one exists.
        Locatable locatable = cachedLocatable;
        if (locatable != null) {
            attemptHandlerSuccess(handler, locatable);
        }
    }

    synchronized Future<Locatable> poll() {
        if (locatableFuture == null) {
            // The poller's own handler receives the result and fans it out to every registered
            // handler.
            locatableFuture = connectionScheme.fetch(LocatableCache.POLICY_NO_CACHING, resourceRepresentation, handler);
        }

        return locatableFuture;
    }

    void removeHandler(LocatableResourceHandler<? extends Locatable> handler) {
        boolean empty = false;
        synchronized (pollingHandlers) {
            pollingHandlers.remove(handler);
            empty = pollingHandlers.isEmpty();
        }
        // Only the handler that empties the list tries to retire the poller. Removal can still
        // fail if another handler joined in the meantime.
        if (empty) {
            dead = removeDeadResourcePoller(this);
        }
    }

    /**
     * Makes a poll request for the specified resource representation and handler.
     * The request is brokered by a resource poller, which is shared by all handlers of the same resource
     * representation. A fetch is started unless one is already pending. The handler is added to receive updates and
     * it is immediately fulfilled if there is a cached result.
     *
     * @param resourceRepresentation the resource representation to be fetched
     * @param handler                the handler that should be used to receive the result
     * @return a future representing the status of the poll
     * @throws com.norvarix.android.connectivity.ConnectionSchemeResolver.InvalidSchemeException
     *          if no scheme could be resolved
     */
    public static PollingFuture poll(ResourceRepresentation resourceRepresentation, LocatableResourceHandler<? extends Locatable> handler) throws ConnectionSchemeResolver.InvalidSchemeException {
        ResourcePoller resourcePoller;
        // only lock when resolving resource poller and nothing else
        synchronized (resourcePollerMap) {
            resourcePoller = resourcePollerMap.get(resourceRepresentation);
            if (resourcePoller == null) {
                resourcePoller = new ResourcePoller(resourceRepresentation);
                resourcePollerMap.put(resourceRepresentation, resourcePoller);
            }
            resourcePoller.addHandler(handler);
        }
        // The fetch is started outside the map lock. It is skipped if one is already pending.
        resourcePoller.poll();
        return new PollingFuture(resourcePoller, handler);
    }

    private static class PollRunnable implements Runnable {

        /**
         * A weak reference, so a queued runnable does not keep a retired poller alive.
         */
        private final WeakReference<ResourcePoller> resourcePollerWeakReference;

        public PollRunnable(ResourcePoller resourcePoller) {
            resourcePollerWeakReference = new WeakReference<ResourcePoller>(resourcePoller);
        }

        @Override
        public void run() {
            ResourcePoller resourcePoller = resourcePollerWeakReference.get();
            if (resourcePoller != null) {
                resourcePoller.poll();
            }
        }
    }

    private class Handler extends LocatableResourceHandler<Locatable> {

        @Override
        protected void onSuccess(Locatable locatable) {
            ResourcePoller.this.onSuccess(locatable);
        }

        @Override
        protected void onFailure(Exception failure) {
            ResourcePoller.this.onFailure(failure);
        }
    }
}
