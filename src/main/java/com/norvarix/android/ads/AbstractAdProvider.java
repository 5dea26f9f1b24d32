package com.norvarix.android.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvarix.android.PlayupApplication;

import java.util.Date;

/**
 * Class providing advertisement data for the current device.
 */
public class AbstractAdProvider {
    /**
     * All ad state lives in this private preferences file, and every key below is stored in it.
     */
    private static final String SHARED_PREFERENCES_ADS = "com.norvarix.android.sharedprefs.ads";
    private static final String SHARED_PREFERENCE_ADVERTISING_SUSPENSION_DATE = "com.norvarix.android.sharedprefs.ads.suspensiondate";
    private static final String SHARED_PREFERENCE_INTERSTITIAL_SUSPENSION_DATE = "com.norvarix.android.sharedprefs.ads.suspensiondate.interstitial";
    private static final String SHARED_PREFERENCE_INTERSTITIAL_COUNTER = "com.norvarix.android.sharedprefs.ads.counters.interstitial";

    /**
     * Reads a stored epoch-millisecond value, or defaultDate when the key has never been written.
     */
    private static Date getDate(String key, long defaultDate) {
        SharedPreferences sharedPreferences = PlayupApplication.getSharedInstance().getSharedPreferences(SHARED_PREFERENCES_ADS,
                Context.MODE_PRIVATE);
        return new Date(sharedPreferences.getLong(key, defaultDate));
    }

    /**
     * commit() writes synchronously, so a date stored here is already visible to the next read.
     */
    private static void setDate(String key, long epochDate) {
        SharedPreferences.Editor editor = PlayupApplication.getSharedInstance().getSharedPreferences(SHARED_PREFERENCES_ADS,
                Context.MODE_PRIVATE).edit();
        editor.putLong(key, epochDate);
        editor.commit();
    }

    private static final int ADVERTISEMENT_SUSPENSION_HOURS = 72;

    /**
     * Suspends banner advertising for a certain amount of time.
     */
    public static void suspendAdvertising() {
        // The product is computed in int: 72 hours gives 259,200,000 ms, which is below
        // Integer.MAX_VALUE. Above 596 hours it would overflow before widening to long.
        long suspensionDate = System.currentTimeMillis() + 1000 * 60 * 60 * ADVERTISEMENT_SUSPENSION_HOURS;
        setDate(SHARED_PREFERENCE_ADVERTISING_SUSPENSION_DATE, suspensionDate);
    }

    /**
     * Returns the date until which advertisement is suspended.
     *
     * @return Date object referencing the suspension date.
     */
    public static Date getAdvertisingSuspensionDate() {
        // The default of 0 is the epoch, so banners count as unsuspended until
        // suspendAdvertising() has run once.
        return getDate(SHARED_PREFERENCE_ADVERTISING_SUSPENSION_DATE, 0);
    }

    /**
     * Returns whether advertisement is currently suspended or not.
     *
     * @return true if currently suspended, false if not.
     */
    public static boolean isAdvertisingSuspended() {
        Date now = new Date();
        return now.before(getAdvertisingSuspensionDate());
    }

    private static final int INTERSTITIAL_SUSPENSION_MINUTES = 2;

    /**
     * Suspends interstitial advertising for a certain amount of time.
     */
    public static void suspendInterstitialAdvertising() {
        long suspensionDate = System.currentTimeMillis() + 1000 * 60 * INTERSTITIAL_SUSPENSION_MINUTES;
        setDate(SHARED_PREFERENCE_INTERSTITIAL_SUSPENSION_DATE, suspensionDate);
    }

    /**
     * Returns the date until which interstitial advertisement is suspended.
     *
     * @return Date object referencing the suspension date.
     */
    public static Date getInterstitialAdvertisingSuspensionDate() {
        // With nothing stored, the default is two minutes from now, so interstitials read as
        // suspended until suspendInterstitialAdvertising() writes a date.
        return getDate(SHARED_PREFERENCE_INTERSTITIAL_SUSPENSION_DATE, System.currentTimeMillis()
                + 1000 * 60 * INTERSTITIAL_SUSPENSION_MINUTES);
    }

    /**
     * Returns whether interstitial advertisement is currently suspended or not.
     *
     * @return true if currently suspended, false if not.
     */
    public static boolean isInterstitialAdvertisingSuspended() {
        Date now = new Date();
        return now.before(getInterstitialAdvertisingSuspensionDate());
    }

    /**
     * Increments and returns the stored interstitial counter.
     *
     * @return the new counter value.
     */
    public static int incrementInterstitialCounter() {
        SharedPreferences sharedPreferences = PlayupApplication.getSharedInstance().getSharedPreferences(SHARED_PREFERENCES_ADS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A missing counter starts from 0, so the first call returns 1.
        int newValue = sharedPreferences.getInt(SHARED_PREFERENCE_INTERSTITIAL_COUNTER, 0) + 1;
        editor.putInt(SHARED_PREFERENCE_INTERSTITIAL_COUNTER, newValue);
        editor.commit();
        return newValue;
    }

    /**
     * Sets the counter back to 0, so the next increment returns 1.
     */
    public static void resetInterstitialCounter() {
        SharedPreferences.Editor editor = PlayupApplication.getSharedInstance().getSharedPreferences(SHARED_PREFERENCES_ADS,
                Context.MODE_PRIVATE).edit();
        editor.putInt(SHARED_PREFERENCE_INTERSTITIAL_COUNTER, 0);
        editor.commit();
    }
}
