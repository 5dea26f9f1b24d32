/*
 * Plain stand-in for the AWS Mobile Analytics manager, written from its caller
 * (content/queueing/PlayupActivity). It makes no network call: getOrCreateInstance returns a
 * manager whose session and event clients do nothing.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;


public class MobileAnalyticsManager {

    private final SessionClient sessionClient = new SessionClient();
    private final EventClient eventClient = new EventClient();

    private MobileAnalyticsManager() {
    }

    public static MobileAnalyticsManager getOrCreateInstance(Context context, String appId, Regions region,
            AWSCredentialsProvider credentialsProvider, AnalyticsConfig config) throws InitializationException {
        return new MobileAnalyticsManager();
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    public EventClient getEventClient() {
        return eventClient;
    }
}
