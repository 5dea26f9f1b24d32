/*
 * Plain stand-in for the AWS Mobile Analytics configuration, written from its caller
 * (content/queueing/PlayupActivity). The setting is accepted and has no effect.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class AnalyticsConfig {

    public AnalyticsConfig withAllowsWANDelivery(boolean allowsWANDelivery) {
        return this;
    }
}
