/*
 * Plain stand-in for InMobi 4.x analytics, written from its caller (analytics/AnalyticsService).
 * The session calls do nothing: the InMobi service is not rebuilt.
 */
package com.inmobi.analytics;

public final class InMobiAnalytics {

    private InMobiAnalytics() {
    }

    public static void startSessionManually() {
    }

    public static void endSessionManually() {
    }
}
