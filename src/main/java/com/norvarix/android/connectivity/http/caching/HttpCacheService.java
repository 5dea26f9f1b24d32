package com.norvarix.android.connectivity.http.caching;

import android.app.Service;
import android.content.Intent;
import android.net.http.HttpResponseCache;
import android.os.Binder;
import android.os.IBinder;

import com.norvarix.android.connectivity.http.HttpClient;

import java.io.IOException;

/**
 * Manages the {@link android.net.http.HttpResponseCache} used by
 * {@link com.norvarix.android.connectivity.http.HttpClient}. When this service is created it installs the http response
 * cache for {@link com.norvarix.android.connectivity.http.HttpClient} and deletes the installed cache; when the service
 * is destroyed the cache is flushed to disk.
 */
public class HttpCacheService extends Service {

    /**
     * One binder instance is handed to every bound client.
     */
    private final HttpCacheBinder binder = new HttpCacheBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        HttpClient.installResponseCache(getApplicationContext());
        try {
            // Deleting right after installing means each creation of this service starts with an
            // empty cache. A failed delete is only printed and does not stop the service. Delete
            // also uninstalls the cache, so it is installed again, empty.
            HttpResponseCache.getInstalled().delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpClient.installResponseCache(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Flushing here writes pending cache entries before the service goes away.
        HttpClient.flushResponseCacheToDisk();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    class HttpCacheBinder extends Binder {
        HttpCacheService getService() {
            return HttpCacheService.this;
        }
    }
}
