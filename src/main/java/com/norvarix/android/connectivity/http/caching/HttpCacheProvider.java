package com.norvarix.android.connectivity.http.caching;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

public class HttpCacheProvider {

    /**
     * Starts the {@link HttpCacheService} and binds it to the context. When the service is created it installs the
     * http response cache in {@link com.norvarix.android.connectivity.http.HttpClient}.
     *
     * @param context the context to bind the service too
     * @return the connection object
     */
    public static HttpCacheConnection bindConnection(ContextWrapper context) {
        HttpCacheConnection httpCacheConnection = new HttpCacheConnection();
        // Binding is asynchronous. The returned connection has no service until onServiceConnected
        // runs. BIND_AUTO_CREATE creates the service if it is not running, which installs the
        // cache.
        context.bindService(new Intent(context, HttpCacheService.class), httpCacheConnection, Context.BIND_AUTO_CREATE);
        return httpCacheConnection;
    }

    /**
     * This method is used for unbinding the service from the host context
     *
     * @param context the context to unbind the service from
     * @param connection the {@link HttpCacheConnection} object returned from {@link #bindConnection(android.content.ContextWrapper)}
     */
    public static void unbindConnection(ContextWrapper context, HttpCacheConnection connection) {
        // Pass the same connection object that bindConnection returned. Once the last binding is
        // released, Android may destroy the service, which flushes the cache to disk.
        context.unbindService(connection);
    }
}
