/*
 * Plain stand-in for the AWS Mobile Analytics session client, written from its caller
 * (content/queueing/PlayupActivity, through MobileAnalyticsManager.getSessionClient()).
 * The session calls do nothing: the service is not rebuilt.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class SessionClient {

    SessionClient() {
    }

    public void resumeSession() {
    }

    public void pauseSession() {
    }
}
