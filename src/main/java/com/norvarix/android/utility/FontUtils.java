/*
 * Loads typefaces from app assets, where a string resource names the file. Typefaces are cached by
 * resource id in a static map shared across threads and guarded by a read-write lock. The class
 * also reads line-spacing multipliers from fraction resources.
 */
package com.norvarix.android.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class FontUtils {

    private static HashMap<Integer, Typeface> typefaceCache = new HashMap<Integer, Typeface>();
    private static ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock(false);


    /**
     * Provides a Typeface object for the given string resource ID from the assets;
     * Typefaces are cached for improved performance
     *
     * @param fontAssetId string resource ID holding the subpath of the asset
     */
    public static Typeface getTypeface(Context context, int fontAssetId) {
        reentrantReadWriteLock.readLock().lock();
        Typeface typeface;

        try {
            typeface = typefaceCache.get(fontAssetId);
        } finally {
            reentrantReadWriteLock.readLock().unlock();
        }

        // The asset is loaded outside any lock. Two threads that miss at the same time may each
        // create a Typeface; the later put replaces the earlier, and each caller still returns the
        // one it made.
        if (typeface == null) {
            final String filename = context.getResources().getString(fontAssetId);
            typeface = Typeface.createFromAsset(context.getAssets(), filename);

            reentrantReadWriteLock.writeLock().lock();

            try {
                typefaceCache.put(fontAssetId, typeface);
            } finally {
                reentrantReadWriteLock.writeLock().unlock();
            }
        }
        return typeface;
    }


    public static float getLineSpacing(Context context, int fractionResourceId) {
        // Base and parent base of 1 return the fraction's plain value, so a resource of 120% gives
        // 1.2.
        return context.getResources().getFraction(fractionResourceId, 1, 1);
    }


    public static float getLineSpacing(Resources resources, int fractionResourceId) {
        return resources.getFraction(fractionResourceId, 1, 1);
    }

}
