/*
 * A process-wide LRU cache of decoded Locatables keyed by URI, with three int cache-policy
 * constants; its capacity is counted in entries, not bytes.
 */
package com.norvarix.android.connectivity;

import android.util.LruCache;

import com.norvarix.android.domain.Locatable;

public class LocatableCache {
  public static final int POLICY_NO_CACHING = 0;
  public static final int POLICY_USE_CACHE  = 1;
  public static final int POLICY_USE_STALE  = 2;
  
  // approximate size of a locatable, in bytes
  private static final int APPROX_LOCATABLE_SIZE = 24 * 1024;
  
  private final static LruCache<String, Locatable> cache;
  static {
    final int maxMemory = (int) Runtime.getRuntime().maxMemory(); 
    // Capacity is the heap limit divided by an assumed 24 KB per entry; for example, a 64 MB heap
    // gives 67108864 / 24576 = 2730 entries.
    final int cacheMaximumLocatableCount = maxMemory / APPROX_LOCATABLE_SIZE;
    cache = new LruCache<String, Locatable>( cacheMaximumLocatableCount );
  }
  
  public static void put( String uri, Locatable locatable ) {
    cache.put( uri, locatable );
  }
  
  public static Locatable get( String uri ) {
    return cache.get( uri );
  }
  
  public static void clear() {
    cache.evictAll();
  }
}
