/*
 * Plain stand-in for the AWS Mobile Analytics event client, written from its caller
 * (content/queueing/PlayupActivity, through MobileAnalyticsManager.getEventClient()).
 * submitEvents sends nothing: the service is not rebuilt.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class EventClient {

    EventClient() {
    }

    public void submitEvents() {
    }
}
