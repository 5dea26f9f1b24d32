/*
 * Plain stand-in for the AWS credentials provider type, written from its caller
 * (content/queueing/PlayupActivity hands a CognitoCachingCredentialsProvider to
 * MobileAnalyticsManager.getOrCreateInstance as one). The app calls no member of it.
 */
package com.amazonaws.auth;

public interface AWSCredentialsProvider {
}
