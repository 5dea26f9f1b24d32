/*
 * Plain stand-in for the InMobi 4.x SDK entry point, written from its caller
 * (analytics/AnalyticsService). It does nothing: the InMobi service is not rebuilt.
 */
package com.inmobi.commons;

import android.app.Activity;

public final class InMobi {

    public enum LOG_LEVEL {
        NONE
    }

    private InMobi() {
    }

    public static void initialize(Activity activity, String appId) {
    }

    public static void setLogLevel(LOG_LEVEL logLevel) {
    }
}
