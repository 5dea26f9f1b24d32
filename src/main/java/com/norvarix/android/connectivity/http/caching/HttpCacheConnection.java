/*
 * Holds the HttpCacheService given back when the service binds, so callers can reach it through
 * the getter. The reference is null before the connection is made and after it is lost.
 */
package com.norvarix.android.connectivity.http.caching;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class HttpCacheConnection implements ServiceConnection {

    private HttpCacheService httpCacheService;

    public HttpCacheService getHttpCacheService() {
        return httpCacheService;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast expects the binder returned by HttpCacheService.onBind; any other binder type
        // would throw ClassCastException.
        httpCacheService = ((HttpCacheService.HttpCacheBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        httpCacheService = null;
    }
}
